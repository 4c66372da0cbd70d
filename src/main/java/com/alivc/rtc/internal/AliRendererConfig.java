package com.alivc.rtc.internal;

import android.view.View;

/** How the native renderer draws one canvas: into a texture, or into a view. */
public class AliRendererConfig {
    /**
     * Plain public fields with no checks. Each canvas fills in the set that matches how it
     * renders.
     */
    public int textureId;
    public int textureWidth;
    public int textureHeight;
    // Native handle of the GL context that shares the texture.
    public long sharedContext;
    public int renderId;
    public View displayView;
    public int width;
    public int height;
    public boolean renderToSurfaceTexture;
    public int displayMode;
    public int backgroundColor;
    public int mirrorMode;
    public int rotationMode;
}
