/*
 * Holds the state of one display window: its view, its canvas, track and user id, and whether the
 * window has been added. The view is kept through a weak reference, so holding this object does
 * not keep the view alive. The setters only assign.
 */
package org.webrtc.model;

import android.view.View;

import com.alivc.rtc.AliRtcEngine;

import java.lang.ref.WeakReference;

/** What one display window shows: its view, canvas, track and user, and whether it is added. */
public class SophonViewStatus {
    public WeakReference<View> view;
    public AliRtcEngine.AliRtcVideoCanvas videoCanvas;
    public AliRtcEngine.AliRtcVideoTrack videoTrack;
    public String uid;
    public boolean addDisplayWindow;

    public void setVideoCanvas(AliRtcEngine.AliRtcVideoCanvas videoCanvas) {
        this.videoCanvas = videoCanvas;
    }

    public void setVideoTrack(AliRtcEngine.AliRtcVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAddDisplayWindow(boolean addDisplayWindow) {
        this.addDisplayWindow = addDisplayWindow;
    }
}
