// Stand-in for the maker's native loader library: loads with System.loadLibrary, false on failure.
package com.aliyun.common;

public final class AlivcNativeLoader {
    private AlivcNativeLoader() {
    }

    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
