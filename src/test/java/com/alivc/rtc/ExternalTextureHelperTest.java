/*
 * Robolectric tests for the engine's external video source path. setExternalVideoSource enables a
 * track, pushExternalVideoFrame feeds byte or texture frames into it, and the engine's private
 * ExternalTextureHelper, read by reflection, is inspected for per-track statistics and for the
 * EGLContext it keeps for camera and screen. Texture frames carry an EGLContext built reflectively
 * from a native handle. One test shadows GLES20 so that the framebuffer check reports an
 * incomplete framebuffer. Each test calls engineHelper first, and tearDown destroys the engine
 * only when one was obtained.
 */
package com.alivc.rtc;

import static com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;
import static com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen;
import static org.junit.Assert.*;

import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.alivc.rtc.AliRtcEngine.AliRtcRawDataFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoFormat;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.webrtc.ali.SurfaceTextureHelper;

@RunWith(RobolectricTestRunner.class)
public class ExternalTextureHelperTest {
    private AliRtcEngineImpl engine;
    private ExternalTextureHelper eth;

    @Implements(GLES20.class)
    public static class IncompleteFramebuffer {
        @Implementation
        protected static int glCheckFramebufferStatus(int target) {
            return 0x8CD6; // GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT
        }
    }

    /**
     * getDeclaredField does not search superclasses, so the name must be declared on the object's
     * exact runtime class.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // The engine and its own helper, whose state no engine call shows.
    private ExternalTextureHelper engineHelper() throws Exception {
        engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
        return eth = (ExternalTextureHelper) field(engine, "mExternalTextureHelper");
    }

    /**
     * Calls EGLContext's long-handle constructor reflectively; two calls with the same handle give
     * distinct objects, which one test relies on.
     */
    static EGLContext ctx(long handle) {
        return ReflectionHelpers.callConstructor(EGLContext.class, ClassParameter.from(long.class, handle));
    }

    /**
     * A 32x16 Texture2D frame with the given texture id and context and a 16-float matrix of
     * zeros.
     */
    static AliRtcRawDataFrame tex(int id, EGLContext c) {
        return new AliRtcRawDataFrame(id, AliRtcVideoFormat.AliRtcVideoFormatTexture2D, 32, 16, new float[16], 0, 0, 32, 16, c);
    }

    @After
    public void tearDown() {
        if (engine != null) engine.destroy();
    }

    @Test
    public void byteFramePushedToEngine() throws Exception {
        engineHelper();
        engine.setExternalVideoSource(true, false, AliRtcVideoTrackCamera);
        // An I420 frame of 32x16 needs 32*16*3/2 = 768 bytes: 512 luma bytes plus two 128-byte
        // chroma planes, with strides 32, 16 and 16.
        byte[] i420 = new byte[32 * 16 * 3 / 2];
        AliRtcRawDataFrame f = new AliRtcRawDataFrame(i420, AliRtcVideoFormat.AliRtcVideoFormatI420, 32, 16,
                new int[]{32, 16, 16}, 0, i420.length);
        assertEquals(0, engine.pushExternalVideoFrame(f, AliRtcVideoTrackCamera));
        assertEquals(0, engine.pushExternalVideoFrame(f, AliRtcVideoTrackCamera));
        // The stats map is keyed by the track's getValue(); two pushes give a frameCount of 2 and
        // clear the firstFrame flag.
        Object stats = ((Map<?, ?>) field(eth, "trackStats")).get(AliRtcVideoTrackCamera.getValue());
        assertEquals(2L, field(stats, "frameCount"));
        assertEquals(false, field(stats, "firstFrame"));
        engine.setExternalVideoSource(false, false, AliRtcVideoTrackCamera);
        // Disabling the source empties the statistics map.
        assertTrue(((Map<?, ?>) field(eth, "trackStats")).isEmpty());
    }

    @Test
    public void textureFrameSharedThroughOwnEglContext() throws Exception {
        engineHelper();
        engine.setUseEglRendering(true);
        engine.setExternalVideoSource(true, true, AliRtcVideoTrackCamera);
        EGLContext c = ctx(7);
        assertEquals(0, engine.pushExternalVideoFrame(tex(5, c), AliRtcVideoTrackCamera));
        // The helper keeps the exact context object carried by the frame.
        assertSame(c, eth.cameraEglContext14);
        assertEquals(0, engine.pushExternalVideoFrame(tex(5, ctx(7)), AliRtcVideoTrackCamera));
        assertSame("same native handle keeps the context", c, eth.cameraEglContext14);
        // Disabling the texture source drops the stored context.
        engine.setExternalVideoSource(false, true, AliRtcVideoTrackCamera);
        assertNull(eth.cameraEglContext14);
    }

    @Test
    public void textureFrameReadBackWithoutEglRendering() throws Exception {
        engineHelper();
        engine.setExternalVideoSource(true, true, AliRtcVideoTrackCamera);
        EGLContext c = ctx(7);
        // Even without EGL rendering enabled, the push succeeds and the frame's context is stored.
        assertEquals(0, engine.pushExternalVideoFrame(tex(5, c), AliRtcVideoTrackCamera));
        assertSame(c, eth.cameraEglContext14);
        engine.setExternalVideoSource(false, true, AliRtcVideoTrackCamera);
        assertNull(eth.cameraEglContext14);
    }

    @Test
    public void screenFrameComparesScreensOwnContext() throws Exception {
        engineHelper();
        engine.setUseEglRendering(true);
        engine.setExternalVideoSource(true, true, AliRtcVideoTrackCamera);
        engine.setExternalVideoSource(true, true, AliRtcVideoTrackScreen);
        EGLContext c = ctx(9);
        assertEquals(0, engine.pushExternalVideoFrame(tex(5, c), AliRtcVideoTrackCamera));
        // The same context is pushed on both tracks; the screen field is set on its own.
        assertEquals(0, engine.pushExternalVideoFrame(tex(6, c), AliRtcVideoTrackScreen));
        assertSame(c, eth.screenEglContext14);
        engine.destroy();
        // Destroying the engine clears both stored contexts.
        assertNull(eth.cameraEglContext14);
        assertNull(eth.screenEglContext14);
    }

    @Test
    public void badTextureFramesFail() throws Exception {
        engineHelper();
        engine.setUseEglRendering(true);
        engine.setExternalVideoSource(true, true, AliRtcVideoTrackCamera);
        // A texture id of -1 and a null context are each rejected with -1.
        assertEquals(-1, engine.pushExternalVideoFrame(tex(-1, ctx(7)), AliRtcVideoTrackCamera));
        assertEquals(-1, engine.pushExternalVideoFrame(tex(5, null), AliRtcVideoTrackCamera));
        // No push thread for the screen track.
        assertEquals(-1, engine.pushExternalVideoFrame(tex(5, ctx(7)), AliRtcVideoTrackScreen));
        // The failed screen push leaves the screen context unset.
        assertNull(eth.screenEglContext14);
    }

    @Test
    @Config(shadows = IncompleteFramebuffer.class)
    public void incompleteFramebufferUnlocksSurfaceHelper() throws Exception {
        engineHelper();
        engine.setUseEglRendering(true);
        engine.setExternalVideoSource(true, true, AliRtcVideoTrackCamera);
        EGLContext c = ctx(7);
        // With the shadowed check the first push fails; the helper is swapped in afterwards.
        assertEquals(-1, engine.pushExternalVideoFrame(tex(5, c), AliRtcVideoTrackCamera));
        // Counts locks minus unlocks made by the replacement helper.
        int[] held = {0};
        Field f = ExternalTextureHelper.class.getDeclaredField("cameraSurfaceHelper");
        f.setAccessible(true);
        // Replaces the private cameraSurfaceHelper with a subclass that only counts its lock and
        // unlock calls.
        f.set(eth, new SurfaceTextureHelper() {
            public void lockBeforeUseTexture() { held[0]++; }
            public void unlockAfterUseTexture() { held[0]--; }
        });
        assertEquals(-1, engine.pushExternalVideoFrame(tex(5, c), AliRtcVideoTrackCamera));
        // A net count of zero shows that the failing push unlocked as often as it locked.
        assertEquals(0, held[0]);
    }
}
