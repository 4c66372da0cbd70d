/*
 * Checks that SophonSurfaceTextureFakeView loads the native library when it is built and wraps the
 * caller's SurfaceTexture in a Surface. The engine must accept the view as a remote video canvas,
 * and Release must clear the surface and tolerate being called twice.
 */
package org.webrtc.sdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.SurfaceTexture;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoCanvas;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngineImpl;
import com.alivc.rtc.loader.NativeLibraryLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SophonSurfaceTextureFakeViewTest {
    @Test
    public void rendersRemoteVideoIntoCallersSurfaceTexture() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static flag first lets the next assertion prove that the constructor sets
        // it.
        NativeLibraryLoader.loaded = false;
        SophonSurfaceTextureFakeView view = new SophonSurfaceTextureFakeView(app, new SurfaceTexture(3));
        assertTrue("the view loads the library", NativeLibraryLoader.loaded);
        assertNotNull(view.getSurface());
        AliRtcEngineImpl engine = AliRtcEngine.getInstance(app);
        try {
            AliRtcVideoCanvas canvas = new AliRtcVideoCanvas();
            canvas.view = view;
            canvas.textureWidth = 320;
            canvas.textureHeight = 240;
            // A canvas with the view and texture size returns 0, and a null canvas returns -1.
            assertEquals(0, engine.setRemoteViewConfig(canvas, "u1", AliRtcVideoTrack.AliRtcVideoTrackCamera));
            assertEquals(-1, engine.setRemoteViewConfig(null, "u1", AliRtcVideoTrack.AliRtcVideoTrackCamera));
        } finally {
            // The engine is destroyed even when an assertion fails, so no engine instance outlives
            // the test.
            engine.destroy();
        }
        view.Release();
        assertNull(view.getSurface());
        // A second Release on an already released view must not throw.
        view.Release();
    }
}
