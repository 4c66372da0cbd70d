/*
 * Checks that ThreadHookMonitor's hooks can be enabled repeatedly without throwing, and that
 * getStack includes the calling test method but no java.lang.Thread frames.
 */
package com.alivc.rtc;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadHookMonitorTest {
    @Test
    public void hooksEnableAndStackLeavesOutThreadFrames() {
        ThreadHookMonitor.enableJavaThreadHook();
        ThreadHookMonitor.enableJavaThreadHook();
        ThreadHookMonitor.enableNativeHook(true);
        String stack = ThreadHookMonitor.getStack();
        assertTrue(stack.contains("ThreadHookMonitorTest.hooksEnableAndStackLeavesOutThreadFrames"));
        assertFalse(stack.contains("java.lang.Thread."));
    }
}
