package org.webrtc.ali;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** GL helpers: textures, a texture-copy program, and a framebuffer to draw into textures. */
public class GlUtil {
    private static final String VERTEX_SHADER =
            "attribute vec4 in_pos;\n"
            + "attribute vec4 in_tc;\n"
            + "uniform mat4 tex_matrix;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  gl_Position = in_pos;\n"
            + "  tc = (tex_matrix * in_tc).xy;\n"
            + "}\n";
    // A quad covering the viewport, drawn as a triangle strip, and its texture coordinates.
    private static final FloatBuffer QUAD = floatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private static final FloatBuffer QUAD_TEX = floatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    /** A new texture of target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES), linear and edge-clamped. */
    public static int generateTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }

    /** A program that copies a texture of target through tex_matrix. Must run with a current context. */
    static int createCopyProgram(int target) {
        boolean oes = target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        String fragment = (oes ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + "precision mediump float;\n"
                + "varying vec2 tc;\n"
                + "uniform " + (oes ? "samplerExternalOES" : "sampler2D") + " tex;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(tex, tc);\n"
                + "}\n";
        int program = GLES20.glCreateProgram();
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Link failed: " + log);
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Compile failed: " + log);
        }
        return shader;
    }

    /** Draws texture with a copy program into the viewport (x, y, width, height) of the bound framebuffer. */
    static void drawTexture(int program, int target, int texture, float[] matrix, int x, int y, int width, int height) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "in_pos");
        int texCoord = GLES20.glGetAttribLocation(program, "in_tc");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, QUAD_TEX);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "tex_matrix"), 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glViewport(x, y, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(target, 0);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * A framebuffer that draws an external OES texture into 2D output textures of the set size.
     * Used on one GL thread.
     */
    public static class GlFrameBuffer {
        private int framebuffer;
        private int program;
        private int width;
        private int height;

        public void init(int width, int height) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
            program = createCopyProgram(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            resize(width, height);
        }

        public void resize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** Returns false when the output texture cannot be drawn into. */
        public boolean drawTexture(int inputTexture, int outputTexture, float[] matrix) {
            int[] previous = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outputTexture, 0);
            boolean complete = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE;
            if (complete) {
                GlUtil.drawTexture(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputTexture, matrix, 0, 0, width, height);
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
            return complete;
        }

        public void release() {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            GLES20.glDeleteProgram(program);
            framebuffer = 0;
            program = 0;
        }
    }
}
