package org.webrtc.ali;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a texture back as I420. The texture is drawn into an RGBA framebuffer, read with
 * glReadPixels and converted to BT.601 video-range YUV. Must be used on the thread whose GL
 * context created it.
 */
public class YuvConverter {
    private final int target;
    private final int program;
    private final int framebuffer;
    private final int outputTexture;
    private int outputWidth = 0;
    private int outputHeight = 0;
    private ByteBuffer rgba;

    /** textureTarget is GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES (any other value means OES). */
    public YuvConverter(int textureTarget) {
        target = textureTarget == GLES20.GL_TEXTURE_2D ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        program = GlUtil.createCopyProgram(target);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        outputTexture = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
    }

    /**
     * Writes the frame into buf as I420: the Y plane (rows of stride bytes) at 0, the U plane
     * (rows of stride / 2) at stride * sliceHeight, and the V plane right after the U plane's
     * (sliceHeight + 1) / 2 rows (an odd height has a last half chroma row).
     */
    public void convert(ByteBuffer buf, int width, int height, int stride, int sliceHeight, int textureId, float[] matrix) {
        // The output texture and readback buffer are reallocated only when the size changes.
        // glTexImage2D with null data gives storage with undefined contents.
        if (width != outputWidth || height != outputHeight) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // 4 bytes per RGBA pixel, so 640x480 needs 1,228,800 bytes.
            rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            outputWidth = width;
            outputHeight = height;
        }
        // The caller's framebuffer binding is restored after the readback, so drawing elsewhere is
        // not redirected.
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTexture, 0);
        GlUtil.drawTexture(program, target, textureId, matrix, 0, 0, width, height);
        rgba.clear();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);

        // glReadPixels returns the bottom row first; rows are written top first.
        int chromaStride = stride / 2;
        // buf needs stride >= width, sliceHeight >= height and at least vOffset + chromaStride *
        // ((sliceHeight + 1) / 2) bytes. Otherwise the absolute puts throw
        // IndexOutOfBoundsException.
        int uOffset = stride * sliceHeight;
        // For stride 640 and sliceHeight 480: uOffset is 307200, and vOffset is 307200 + 320 * 240
        // = 384000.
        int vOffset = uOffset + chromaStride * ((sliceHeight + 1) / 2);
        for (int y = 0; y < height; y++) {
            int row = (height - 1 - y) * width * 4;
            for (int x = 0; x < width; x++) {
                int p = row + x * 4;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                // BT.601 video range in 8.8 fixed point: +128 rounds and >> 8 divides by 256.
                // White gives ((220 * 255 + 128) >> 8) + 16 = 235, and black gives 16.
                buf.put(y * stride + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma is taken from the top-left pixel of each 2x2 block.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    // Pixel (4, 2) with chromaStride 320 lands at c = 1 * 320 + 2 = 322 in both
                    // chroma planes.
                    int c = (y / 2) * chromaStride + x / 2;
                    // Each chroma coefficient row sums to 0, so any gray pixel gives (128 >> 8) +
                    // 128 = 128.
                    buf.put(uOffset + c, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    buf.put(vOffset + c, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }

    /**
     * Frees only what the constructor created; the input texture is left alone.
     */
    public void release() {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        GLES20.glDeleteTextures(1, new int[]{outputTexture}, 0);
    }
}
