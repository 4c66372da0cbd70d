package com.alivc.rtc;

import com.alivc.rtc.AliRtcEngine.AliRtcVideoCanvas;

/** The canvases bound to one user's camera and screen tracks. */
public class RemoteParticipant {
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
}
