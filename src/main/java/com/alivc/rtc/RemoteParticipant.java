package com.alivc.rtc;

import com.alivc.rtc.AliRtcEngine.AliRtcVideoCanvas;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;

/** The canvases bound to one user's camera and screen tracks. */
public class RemoteParticipant {
    /**
     * Null until set, and null again after clearCanvas for the matching track.
     */
    private AliRtcVideoCanvas cameraCanvas;
    private AliRtcVideoCanvas screenCanvas;

    public AliRtcVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    public void setCameraCanvas(AliRtcVideoCanvas cameraCanvas) {
        this.cameraCanvas = cameraCanvas;
    }

    public AliRtcVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }

    public void setScreenCanvas(AliRtcVideoCanvas screenCanvas) {
        this.screenCanvas = screenCanvas;
    }

    /** Forgets the canvas of an unbound camera or screen track; other tracks keep none. */
    public void clearCanvas(AliRtcVideoTrack track) {
        // Enum constants compare by identity. Any other track, or null, leaves both canvases in
        // place.
        if (track == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            cameraCanvas = null;
        } else if (track == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            screenCanvas = null;
        }
    }
}
