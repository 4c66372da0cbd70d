package org.webrtc.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logging. The message calls always go through android.util.Log, so they work before the native
 * library is loaded; the settings are the native logger's and need the library.
 */
public class AlivcLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * The native methods below need the native library loaded first; calling one earlier throws
     * UnsatisfiedLinkError.
     */
    public static native int setLogDirPath(String path);

    public static native void setLogEnv(int env);

    public static native void uploadLog();

    public static native void setUploadAppID(String appId);

    public static native void changeLogLevel(int level);

    public static native void setAppContext(Context context);

    public static native void enableUpload(boolean enable);
}
