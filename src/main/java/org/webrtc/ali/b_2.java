package org.webrtc.ali;

import android.content.Context;

public class b_2 {
    /** The application context (the Application), or null before the engine is created. */
    public static Context a() {
        return ContextHolder.getContext();
    }
}
