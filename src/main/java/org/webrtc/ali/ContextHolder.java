package org.webrtc.ali;

import android.content.Context;

/** The process's application context, set when the engine is created. */
public class ContextHolder {
    private static volatile Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context;
    }

    public static Context getContext() {
        return applicationContext;
    }
}
