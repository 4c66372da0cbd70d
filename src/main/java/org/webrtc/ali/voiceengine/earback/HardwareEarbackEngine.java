/*
 * Operations a device-specific earback engine supplies: lifecycle, support check, toggling and
 * volume.
 */
package org.webrtc.ali.voiceengine.earback;

public interface HardwareEarbackEngine {
    void init();
    boolean isSupported();
    int enableEarback(boolean enable);
    int setVolume(int volume);
    void destroy();
}
