/*
 * Loads the single native library once per process. On success it replays into the native logger
 * the settings and messages that LogWrapper buffered before loading. The public loaded flag both
 * guards against repeat loads and is the switch LogWrapper checks to choose between buffering and
 * forwarding, so it must already be true when the replay runs.
 */
package com.alivc.rtc.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.common.AlivcNativeLoader;

import com.alivc.rtc.log.LogWrapper;
import com.alivc.rtc.log.TraceSection;

import org.webrtc.ali.ThreadUtils;

public class NativeLibraryLoader {

    private static final TraceSection LOG = new TraceSection("AbstractNativeLoader");

    public static boolean loaded = false;

    // Replays the log settings and buffered messages collected before the native library was loaded.
    private static void postLoadSetup(Context context) {
        LOG.begin("loadSuccessSave");

        // The replay is handed to ThreadUtils.executeInBackground, so it may run after load() has
        // already returned.
        ThreadUtils.executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Each setter below now sees loaded as true, so it forwards to the native logger
                // instead of storing the value again.
                LogWrapper.setAppContext(context);
                LogWrapper.setLogLevel(LogWrapper.logEnv);

                if (!TextUtils.isEmpty(LogWrapper.logDirPath)) {
                    LogWrapper.setLogDirPath(LogWrapper.logDirPath);
                }

                LogWrapper.changeLogLevel(LogWrapper.logLevel);
                LogWrapper.enableUpload(LogWrapper.uploadEnabled);

                // Buffered messages are sent as one info entry, joined by newlines, under this
                // loader's tag.
                String pendingMsg = LogWrapper.pendingLogs.toString();
                LogWrapper.logInfo("AbstractNativeLoader", pendingMsg);
            }
        });

        LOG.end();
    }

    public static boolean load(Context context, String appID) {
        // A second call skips both loading and the replay and returns true at once.
        if (loaded) {
            return true;
        }
        // The application context is used for both steps; a failed load leaves loaded false, so a
        // later call tries again.
        loaded = NativeLibraryLoader.tryLoad(context.getApplicationContext(), "all_in_one");
        if (loaded) {
            postLoadSetup(context.getApplicationContext());
        }
        return loaded;
    }

    private static boolean loadInternalLibrary(String libraryName) {
        boolean isOK = false;
        LOG.begin("loadInternalLibrary");
        isOK = AlivcNativeLoader.loadLibrary(libraryName);
        LOG.end();
        if (isOK) {
            Log.d("AbstractNativeLoader", "[loadLocalLibrary]Load Internal System.loadLibrary success. ");
        } else {
            Log.e("AbstractNativeLoader", "[loadLocalLibrary]Load Internal System.loadLibrary failed. ");
        }
        return isOK;
    }

    private static boolean tryLoad(Context app, String sharedObjectName) {
        boolean result = loadInternalLibrary(sharedObjectName);
        return result;
    }
}
