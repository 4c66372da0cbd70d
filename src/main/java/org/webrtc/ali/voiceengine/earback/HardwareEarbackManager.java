/*
 * Process-wide singleton that forwards earback calls to a HardwareEarbackEngine chosen in the
 * constructor from the device brand. Each method logs its name, calls the engine only when one is
 * set, and passes any Exception with a message to h.l instead of throwing. With no engine, or on
 * failure, callers get fallbacks: false from isSupported, -1 from enableEarback and setVolume, and
 * no effect from init and destroy.
 */
package org.webrtc.ali.voiceengine.earback;

import W0.h;

import android.content.Context;
import android.os.Build;

import org.webrtc.utils.AlivcLog;

public class HardwareEarbackManager {
    /**
     * Set once by getInstance and never cleared here.
     */
    private static HardwareEarbackManager instance;

    private final String tag = "HardwareEarbackManager";
    private HardwareEarbackEngine engine = null;

    private HardwareEarbackManager(Context context) {
        // Trimmed and lower-cased so the matching below ignores case and surrounding spaces.
        String brand = Build.BRAND.trim().toLowerCase();
        AlivcLog.i(tag, "HardwareEarbackManager, brand: " + brand);

        // No engine is created for any brand, so the engine stays null.
        if (brand.contains("vivo")) {
        } else if (brand.contains("oppo")) {
        } else if (brand.contains("xiaomi")) {
        } else if (brand.contains("huawei")) {
        } else if (brand.contains("honor")) {
        }
    }

    public static HardwareEarbackManager getInstance(Context context) {
        // Later calls return the first instance, whatever context they pass.
        if (instance == null) {
            synchronized (HardwareEarbackManager.class) {
                // Checked again inside the lock, so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new HardwareEarbackManager(context);
                }
            }
        }

        return instance;
    }

    public void init() {
        AlivcLog.i(tag, "HardwareEarbackManager, init ");
        try {
            if (this.engine != null) {
                this.engine.init();
            }
        } catch (Exception e) {
            h.l(e, new StringBuilder("HardwareEarbackManager, init error: "), tag);
        }
    }

    public boolean isSupported() {
        AlivcLog.i(tag, "HardwareEarbackManager, isHardwareEarbackSupported");
        boolean isSupported = false;
        try {
            if (this.engine != null) {
                isSupported = this.engine.isSupported();
            }
        } catch (Exception e) {
            h.l(e, new StringBuilder("HardwareEarbackManager, isHardwareEarbackSupported error: "), tag);
        }
        // Stays false when there is no engine or its isSupported threw.
        return isSupported;
    }

    public int enableEarback(boolean enable) {
        AlivcLog.i(tag, "HardwareEarbackManager, enableHardwareEarback");
        int ret = -1;
        try {
            if (this.engine != null) {
                ret = this.engine.enableEarback(enable);
            }
        } catch (Exception e) {
            h.l(e, new StringBuilder("HardwareEarbackManager, enableHardwareEarback error: "), tag);
        }
        // -1 means no engine or an exception; any other value comes from the engine unchanged.
        return ret;
    }

    public int setVolume(int volume) {
        AlivcLog.i(tag, "HardwareEarbackManager, setHardwareEarbackVolume");
        int ret = -1;
        try {
            if (this.engine != null) {
                ret = this.engine.setVolume(volume);
            }
        } catch (Exception e) {
            h.l(e, new StringBuilder("HardwareEarbackManager, setHardwareEarbackVolume error: "), tag);
        }

        return ret;
    }

    public void destroy() {
        AlivcLog.i(tag, "HardwareEarbackManager, destroy");
        try {
            if (this.engine != null) {
                this.engine.destroy();
            }
        } catch (Exception e) {
            h.l(e, new StringBuilder("HardwareEarbackManager, destroy error: "), tag);
        }
    }
}
