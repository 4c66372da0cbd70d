/*
 * Checks HardwareEarbackManager on a device whose brand is set to vivo: getInstance gives one
 * shared instance whatever context it is given, init finds no engine, and both control calls
 * return -1. The same instance is still returned after destroy.
 */
package org.webrtc.ali.voiceengine.earback;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HardwareEarbackManagerTest {
    @Test
    public void noEngineForAnyBrandSoEveryCallDeclines() {
        ShadowBuild.setBrand("vivo");
        Application app = RuntimeEnvironment.getApplication();
        HardwareEarbackManager m = HardwareEarbackManager.getInstance(app);
        // The base context yields the same instance as the application.
        assertSame(m, HardwareEarbackManager.getInstance(app.getBaseContext()));
        m.init();
        assertFalse(m.isSupported());
        // Both enabling earback and setting the volume return -1 when no engine is supported.
        assertEquals(-1, m.enableEarback(true));
        assertEquals(-1, m.setVolume(80));
        m.destroy();
        assertSame(m, HardwareEarbackManager.getInstance(app));
    }
}
