/*
 * Resolves and memoizes the directory for on-disk files: external app storage when storage is
 * mounted or not removable, otherwise internal app files. After each resolution a new background
 * thread creates an Ali_RTC_INFO subdirectory under the cached path, and those threads are
 * serialized on the class lock.
 */
package com.alivc.rtc.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils  {
    private static String cachedDir = "";

    public static String getCachedDir() {
        return cachedDir;
    }

    private static String getFilesDirPath(Context context) {
        File filesDir = context.getFilesDir();
        String filesDirPath = "";
        if (filesDir != null) {
            filesDirPath = filesDir.getPath();
        }
        return filesDirPath;
    }

    public static String getDiskFileDir(Context context) {
        String filesDirPath = "";
        if (context == null) {
            return filesDirPath;
        }
        // Only a non-empty result is reused, so an empty resolution is computed again on the next
        // call.
        if (!cachedDir.isEmpty()) {
            return cachedDir;
        }
        if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File file = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null; the path then stays empty and the directory
            // thread has nothing to create.
            if (file != null) {
                filesDirPath = file.getPath();
            }
        } else {
            filesDirPath = getFilesDirPath(context);

        }
        LogWrapper.logInfo("AlivcFileUtils","getDiskFileDir : " +filesDirPath);
        cachedDir = filesDirPath;
        new Thread(new Runnable()  {
            @Override
            public void run()
            {
                synchronized (FileUtils.class) {
                    boolean result = ensureInfoDir(getCachedDir());
                }
            }
        }).start();
        return cachedDir;
    }

    private static boolean createInfoDir(String baseDir) {
        boolean result = false;
        // An empty base returns false. Otherwise, for base /data/files the target is
        // /data/files/Ali_RTC_INFO, and an existing directory counts as success.
        if (baseDir.isEmpty()) {
            return result;
        }
        File file = new File(baseDir.concat("/Ali_RTC_INFO"));
        if (file.exists()) {
            LogWrapper.logInfo("AlivcFileUtils","Ali_RTC_INFO exist: " + file.getPath());
            return true;
        }
        result = file.mkdirs();

        LogWrapper.logInfo("AlivcFileUtils","Ali_RTC_INFO create in " + file.getPath() + " with result: " + result);
        return result;
    }

    public static boolean ensureInfoDir(String baseDir) {
        boolean result = false;
        result = createInfoDir(baseDir);

        return result;
    }

}
