package org.webrtc.ali;

import android.opengl.GLES20;

/** Draws a 2D texture as a rectangle into the bound framebuffer. Used on one GL thread. */
public class c_2 {
    private int program = 0;

    public c_2() {
    }

    /** Releases the program. */
    public void a() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Readback path: the same draw; the caller then reads the pixels of the bound framebuffer.
     */
    public void c(int texture, float[] matrix, int frameWidth, int frameHeight, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        d(texture, matrix, frameWidth, frameHeight, viewportX, viewportY, viewportWidth, viewportHeight);
    }

    /** Draws texture through matrix into the viewport; the program is built on first use. */
    public void d(int texture, float[] matrix, int frameWidth, int frameHeight, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (program == 0) {
            program = GlUtil.createCopyProgram(GLES20.GL_TEXTURE_2D);
        }
        GlUtil.drawTexture(program, GLES20.GL_TEXTURE_2D, texture, matrix, viewportX, viewportY, viewportWidth, viewportHeight);
    }
}
