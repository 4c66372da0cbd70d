package org.webrtc.ali;

import android.opengl.EGL14;

/**
 * An EGL display, config and context, and at most one surface. EglBase14 wraps android.opengl
 * (EGL 1.4), EglBase10 wraps javax.microedition.khronos.egl.
 */
public abstract class EglBase {
    // RGB888, OpenGL ES 2, pbuffer surfaces.
    public static final int[] CONFIG_PIXEL_BUFFER = {
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};

    /** A context made elsewhere: it can be bound on this thread and unbound, never destroyed. */
    public interface Context {
        void release();

        void bindCurrentContext();
    }

    public static EglBase create(Context sharedContext) {
        return create(sharedContext, CONFIG_PIXEL_BUFFER);
    }

    /** The new context shares with sharedContext; its kind decides the EGL flavour (EGL14 if null). */
    public static EglBase create(Context sharedContext, int[] configAttributes) {
        if (sharedContext instanceof EglBase10.Context) {
            return new EglBase10((EglBase10.Context) sharedContext, configAttributes);
        }
        return new EglBase14((EglBase14.Context) sharedContext, configAttributes);
    }

    public abstract void createDummyPbufferSurface();

    public abstract void makeCurrent();

    /** Throws RuntimeException when the context cannot be made current. */
    public abstract void makeCurrentWithNOSurface();

    public abstract void release();
}
