/*
 * Checks that AliRtcEGLContext.createEGLContext depends on the reported SDK level. Below API 30 it
 * wraps the given native handle, and from API 30 on it returns null. The level is faked through
 * reflection and put back after each test.
 */
package com.alivc.rtc.internal;

import static org.junit.Assert.*;

import android.opengl.EGLContext;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AliRtcEGLContextTest {
    /**
     * Read when the test instance is built, before any test changes SDK_INT, so restoreSdk can put
     * back the runner's own level.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void wrapsNativeHandleBelowApi30() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        EGLContext c = AliRtcEGLContext.createEGLContext(0x5150L);
        assertEquals(0x5150L, c.getNativeHandle());
    }

    @Test
    public void returnsNullFromApi30() {
        // Makes no override and relies on the runner's default level being 30 or higher; the
        // assertion fails the test otherwise.
        assertTrue(sdk >= 30);
        assertNull(AliRtcEGLContext.createEGLContext(0x5150L));
    }
}
