package org.webrtc.utils;

import com.alivc.rtc.loader.NativeLibraryLoader;

public class a_2 {
    /** Whether native methods can be called: the native library is loaded. */
    public static boolean b() {
        return NativeLibraryLoader.loaded;
    }
}
