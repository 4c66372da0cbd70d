package org.webrtc.ali;

/**
 * A texture that native code reads frames from. Users lock it around each use, so the image in it
 * does not change meanwhile.
 */
public abstract class SurfaceTextureHelper {
    protected volatile boolean isTextureReleased = false;

    /**
     * Every call must be paired with unlockAfterUseTexture, even when the use fails.
     */
    public abstract void lockBeforeUseTexture();

    public abstract void unlockAfterUseTexture();

    public interface FrameListener {
    }
}
