package org.webrtc.sdk;

import android.view.Surface;

import org.webrtc.model.SophonViewStatus;

/** A view the engine renders into through a Surface. */
public interface IVideoRenderSink {
    Surface getSurface();

    boolean isCreate();

    void setSophonViewStatus(SophonViewStatus sophonViewStatus);

    void setListener(SophonSurfaceChange surfaceChange);

    /**
     * Clears the listener passed to setListener.
     */
    void removeListener();
}
