package com.alivc.rtc;

/** Posted to the main looper to deliver a read-back YUV frame; kind 8 is that delivery. */
public final class MainThreadYUVPoster implements Runnable {
    public final SimpleTextureToYUV converter;
    public final SimpleTextureToYUV.YUVCallback callback;
    /**
     * Kept as passed in; the poster holds this array, not a copy.
     */
    public final byte[] data;
    public final int kind;

    public MainThreadYUVPoster(SimpleTextureToYUV converter, SimpleTextureToYUV.YUVCallback callback, byte[] data, int kind) {
        this.converter = converter;
        this.callback = callback;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A poster built with any other kind runs without effect and never reaches the callback.
        if (kind == 8) {
            SimpleTextureToYUV.dispatchYUVReady(converter, callback, data);
        }
    }
}
