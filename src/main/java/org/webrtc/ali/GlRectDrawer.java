package org.webrtc.ali;

import android.opengl.GLES20;

/** Draws a 2D texture as a rectangle into the bound framebuffer. Used on one GL thread. */
public class GlRectDrawer {
    private int program = 0;

    public GlRectDrawer() {
    }

    /** Releases the program. */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /** Draws texture through matrix into the viewport; the program is built on first use. */
    public void drawRgb(int texture, float[] matrix, int frameWidth, int frameHeight, int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        if (program == 0) {
            program = GlUtil.createCopyProgram(GLES20.GL_TEXTURE_2D);
        }
        GlUtil.drawTexture(program, GLES20.GL_TEXTURE_2D, texture, matrix, viewportX, viewportY, viewportWidth, viewportHeight);
    }
}
