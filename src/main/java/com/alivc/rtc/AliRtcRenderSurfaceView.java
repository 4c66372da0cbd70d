/*
 * Offers a SurfaceView as a render sink: it registers itself as its own holder callback, sets a
 * volatile flag when the surface is created and destroyed, and keeps the view status and surface
 * listener under one lock.
 */
package com.alivc.rtc;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceChange;

/**
 * The SurfaceView the engine renders into (createRenderSurfaceView). It tracks whether its surface
 * exists and keeps the display status and surface listener that DisplayViewManager binds to it.
 */
class AliRtcRenderSurfaceView extends SurfaceView implements IVideoRenderSink, SurfaceHolder.Callback {
    /**
     * This lock guards sophonViewStatus and surfaceChange, and isCreate uses volatile instead.
     */
    private final Object mLock = new Object();
    /**
     * It is written by the holder callbacks, and volatile lets a read from another thread see the
     * latest value.
     */
    private volatile boolean isCreate;
    private SophonViewStatus sophonViewStatus;
    private SophonSurfaceChange surfaceChange;

    AliRtcRenderSurfaceView(Context context) {
        super(context);
        // Without this registration, surfaceCreated and surfaceDestroyed never run and isCreate
        // stays false.
        getHolder().addCallback(this);
    }

    @Override
    public Surface getSurface() {
        // The holder returns a Surface whether or not it is valid, and isCreate() tells which is
        // the case.
        return getHolder().getSurface();
    }

    @Override
    public boolean isCreate() {
        return isCreate;
    }

    @Override
    public void setSophonViewStatus(SophonViewStatus status) {
        synchronized (mLock) {
            this.sophonViewStatus = status;
        }
    }

    @Override
    public void setListener(SophonSurfaceChange listener) {
        synchronized (mLock) {
            this.surfaceChange = listener;
        }
    }

    @Override
    public void removeListener() {
        synchronized (mLock) {
            // Clearing takes the same lock as setListener, so a set and a remove happening at the
            // same time cannot interleave.
            this.surfaceChange = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isCreate = true;
    }

    /**
     * Size and format changes are ignored, because the flag only records whether the surface
     * exists.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isCreate = false;
    }
}
