/*
 * Routes logging and log configuration either to Android's Log or to the native AlivcLog,
 * depending on NativeLibraryLoader.loaded. Before loading, level, env, directory and upload
 * settings are kept in public static fields. Log messages are echoed to Log and appended to
 * pendingLogs, which the loader replays once loading succeeds. Every method is synchronized on the
 * class, so appends to pendingLogs and stored settings are serialized between callers.
 */
package com.alivc.rtc.log;

import android.content.Context;
import android.util.Log;

import org.webrtc.utils.AlivcLog;

import com.alivc.rtc.loader.NativeLibraryLoader;

public class LogWrapper {

    /**
     * These defaults are what gets replayed if nothing is set before loading: level 3, env 0,
     * upload enabled, no directory.
     */
    public static int logLevel = 3;
    public static String logDirPath = "";

    public static boolean uploadEnabled = true;
    public static int logEnv = 0;

    // Messages logged before the native library is loaded
    public static StringBuffer pendingLogs = new StringBuffer();;

    public static synchronized int setLogDirPath(String logDirPath) {
        // The path is stored only while unloaded; after loading it goes straight to AlivcLog and
        // the stored field is left as it was. Returns 0 while deferred.
        if (!NativeLibraryLoader.loaded) {
            LogWrapper.logDirPath = logDirPath;
            Log.i("AlivcLog","setLogDirPath,waiting LoadLibrary");
            return 0;
        }

        int isOK = AlivcLog.setLogDirPath(logDirPath);
        return isOK;
    }

    public static synchronized void setLogLevel(int logEnv) {
        // The value is stored before the check, so it survives both paths; the parameter is
        // forwarded as the log env, not as the level that changeLogLevel sets.
        LogWrapper.logEnv = logEnv;

        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog","setLogLevel,waiting LoadLibrary");
            return;
        }

        AlivcLog.setLogEnv(logEnv);
    }

    public static synchronized void uploadLog() {
        // Upload requests, app IDs and contexts given before loading are dropped, not stored for
        // replay.
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog","uploadLog,waiting LoadLibrary");
            return;
        }

        AlivcLog.uploadLog();
    }

    public static synchronized void setUploadAppId(String appId) {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog","setUploadAppID,waiting LoadLibrary");
            return;
        }
        AlivcLog.setUploadAppID(appId);
    }

    /**
     * The level is always stored in the static logLevel field, which is replayed after loading.
     */
    public static synchronized void changeLogLevel(int logLevel) {
        LogWrapper.logLevel = logLevel;

        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog","changeLogLevel,waiting LoadLibrary");
            return;
        }
        AlivcLog.changeLogLevel(logLevel);
    }

    public static synchronized void logError(String tag, String errorMsg) {
        if (!NativeLibraryLoader.loaded) {
            Log.e(tag,errorMsg);
            // Only the message text is buffered; tag and severity are lost, and the replay logs
            // everything at info level.
            pendingLogs.append(errorMsg).append("\n");
            return;
        }

        AlivcLog.e(tag,errorMsg);
    }

    public static synchronized void setAppContext(Context context) {
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog","setAppContext,waiting LoadLibrary");
            return;
        }
        AlivcLog.setAppContext(context);
    }

    public static synchronized void logDebug(String tag, String debugMsg) {
        if (!NativeLibraryLoader.loaded) {
            Log.d(tag,debugMsg);
            pendingLogs.append(debugMsg).append("\n");
            return;
        }

        AlivcLog.d(tag,debugMsg);
    }

    public static synchronized void enableUpload(boolean enable) {
        uploadEnabled = enable;
        if (!NativeLibraryLoader.loaded) {
            Log.i("AlivcLog","uploadLog,waiting LoadLibrary");
            return;
        }

        AlivcLog.enableUpload(enable);
    }

    public static synchronized void logInfo(String tag, String infoMsg) {
        if (!NativeLibraryLoader.loaded) {
            Log.i(tag,infoMsg);
            pendingLogs.append(infoMsg).append("\n");
            return;
        }

        AlivcLog.i(tag,infoMsg);
    }

    public static synchronized void logWarn(String tag, String warnMsg) {
        if (!NativeLibraryLoader.loaded) {
            Log.w(tag,warnMsg);
            pendingLogs.append(warnMsg).append("\n");
            return;
        }

        AlivcLog.w(tag,warnMsg);
    }
}
