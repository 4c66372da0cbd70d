/*
 * Loads the native libraries and exposes switches for native thread hooks, plus a helper that
 * turns the current Java stack into text. Load failures are ignored, so a missing library only
 * shows up when a native method is called.
 */
package com.alivc.rtc;

import com.aliyun.aio.keep.CalledByNative;
import com.aliyun.aio.keep.Visible;

@CalledByNative
@Visible
public class ThreadHookMonitor {
    static {
        try{
            System.loadLibrary("rtc_core");
        }catch (Throwable th) {
             
        }

        try{
            System.loadLibrary("all_in_one");
        }catch (Throwable th) {
             
        }
    }

    private static native void enableJavaThreadHookNative();
    private static native void enableNativeThreadHookNative(boolean is_hook);

    private static boolean sHasHook = false;
    public static void enableJavaThreadHook(){
        // The flag is set before the native call, so a failed attempt is not retried.
        if(sHasHook)
            return;
        
        sHasHook = true;
        try{
            enableJavaThreadHookNative();
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    public static void enableNativeHook(boolean enable){
        try{
            enableNativeThreadHookNative(enable);
        }catch(Throwable th){
            th.printStackTrace();
        }
    }

    /**
     * The output includes this method's own frame and each frame ends with a newline.
     */
    public static String getStack() {
        return stackTraceToString(new Throwable().getStackTrace());
    }

    private static String stackTraceToString(StackTraceElement[] caller) {
        if (caller == null) {
            return "";
        }
        StringBuffer callStack = new StringBuffer();
        for (StackTraceElement ste : caller) {
            // A substring test, so any class whose name contains this text is also dropped.
            if (!ste.getClassName().contains("java.lang.Thread")) {
                callStack.append(ste);
                callStack.append('\n');
            }
        }
        return callStack.toString();
    }
}
