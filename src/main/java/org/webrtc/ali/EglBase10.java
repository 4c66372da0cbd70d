package org.webrtc.ali;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglBase10 extends EglBase {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private final EGL10 egl = (EGL10) EGLContext.getEGL();
    private final EGLDisplay eglDisplay;
    private final EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

    /** An EGL10 context made elsewhere. */
    public static class Context implements EglBase.Context {
        private final EGLContext eglContext;

        public Context(EGLContext eglContext) {
            this.eglContext = eglContext;
        }

        public void bindCurrentContext() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            makeCurrent(egl, initDisplay(egl), EGL10.EGL_NO_SURFACE, eglContext);
        }

        public void release() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            egl.eglMakeCurrent(initDisplay(egl), EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        }
    }

    EglBase10(Context sharedContext, int[] configAttributes) {
        eglDisplay = initDisplay(egl);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(eglDisplay, configAttributes, configs, 1, count) || count[0] <= 0) {
            throw new RuntimeException("eglChooseConfig failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
        eglConfig = configs[0];
        int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, sharedContext.eglContext, attributes);
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
    }

    private static EGLDisplay initDisplay(EGL10 egl) {
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
            throw new RuntimeException("eglInitialize failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
        return display;
    }

    private static void makeCurrent(EGL10 egl, EGLDisplay display, EGLSurface surface, EGLContext context) {
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    @Override
    public void createDummyPbufferSurface() {
        int[] attributes = {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, attributes);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed: 0x" + Integer.toHexString(egl.eglGetError()));
        }
    }

    @Override
    public void makeCurrent() {
        makeCurrent(egl, eglDisplay, eglSurface, eglContext);
    }

    @Override
    public void makeCurrentWithNOSurface() {
        makeCurrent(egl, eglDisplay, EGL10.EGL_NO_SURFACE, eglContext);
    }

    @Override
    public void release() {
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (eglSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL10.EGL_NO_SURFACE;
        }
        egl.eglDestroyContext(eglDisplay, eglContext);
        eglContext = EGL10.EGL_NO_CONTEXT;
    }
}
