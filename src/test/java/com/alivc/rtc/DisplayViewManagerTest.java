/*
 * Robolectric tests that drive AliRtcEngine's view-config calls and check the DisplayViewManager
 * they land in, which is read out of the engine by reflection. Each test sets canvases through
 * setLocalViewConfig or setRemoteViewConfig. It then inspects the manager's participants map, its
 * per-track canvas getters, the SophonViewStatus bound on a recording Sink view and the
 * AliRendererConfig built from a canvas. Local canvases are kept under the uid "0". The last test
 * routes debug text into a FrameLayout through showDebugView and the static showDebugInfo, and
 * tearDown destroys the engine after each test.
 */
package com.alivc.rtc;

import static com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alivc.rtc.AliRtcEngine.AliRtcVideoCanvas;
import com.alivc.rtc.internal.AliRendererConfig;
import com.alivc.rtc.internal.DebugInfo;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceChange;

@RunWith(RobolectricTestRunner.class)
public class DisplayViewManagerTest {
    private Application app;
    private AliRtcEngineImpl engine;
    private DisplayViewManager dvm;

    /** A render view that records what the manager binds to it. */
    static class Sink extends SurfaceView implements IVideoRenderSink {
        /**
         * Last status handed to the view; the tests expect it to become null once the view is
         * unbound.
         */
        SophonViewStatus status;
        /**
         * Counts removeListener calls, which the tests use to count how often the view was
         * released from a track.
         */
        int removed;
        Sink(Context c) { super(c); }
        public Surface getSurface() { return null; }
        public boolean isCreate() { return true; }
        public void setSophonViewStatus(SophonViewStatus s) { status = s; }
        public void setListener(SophonSurfaceChange l) { }
        public void removeListener() { removed++; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        engine = AliRtcEngine.getInstance(app);
        // The manager field is private, so reflection gives the test the same instance that the
        // engine calls feed.
        Field f = AliRtcEngineImpl.class.getDeclaredField("mDisplayViewManager");
        f.setAccessible(true);
        dvm = (DisplayViewManager) f.get(engine);
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    /**
     * Only the view is set; every other canvas field keeps its default, which the remote half of
     * the first test relies on to get zero modes.
     */
    private static AliRtcVideoCanvas canvas(android.view.View v) {
        AliRtcVideoCanvas c = new AliRtcVideoCanvas();
        c.view = v;
        return c;
    }

    @Test
    public void viewConfigsReachEngineWithRendererConfig() {
        AliRtcVideoCanvas local = canvas(engine.createRenderSurfaceView(app));
        local.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
        local.mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllMirror;
        local.rotationMode = AliRtcEngine.AliRtcRotationMode.AliRtcRotationMode_270;
        local.backgroundColor = 0xff112233;
        assertEquals(0, engine.setLocalViewConfig(local, AliRtcVideoTrackCamera));
        // The local participant is keyed by the uid "0".
        assertSame(local, dvm.participants.get("0").getCameraCanvas());
        AliRendererConfig cfg = dvm.buildRendererConfig(local);
        assertSame(local.view, cfg.displayView);
        // With a view and no texture, the renderId is the view's hashCode; compare the texture
        // case in rendererConfigRules, where the textureId wins.
        assertEquals(local.view.hashCode(), cfg.renderId);
        // Fill maps to displayMode 2, AllMirror to mirrorMode 1, and rotation 270 to the plain
        // degree value 270.
        assertEquals(2, cfg.displayMode);
        assertEquals(1, cfg.mirrorMode);
        assertEquals(270, cfg.rotationMode);
        assertEquals(0xff112233, cfg.backgroundColor);
        assertFalse(cfg.renderToSurfaceTexture);

        AliRtcVideoCanvas remote = canvas(engine.createRenderSurfaceView(app));
        assertEquals(0, engine.setRemoteViewConfig(remote, "u1", AliRtcVideoTrackScreen));
        assertSame(remote, dvm.getRemoteScreenCanvas("u1"));
        // Setting only the screen track leaves the camera slot of the same user empty.
        assertNull(dvm.getRemoteCameraCanvas("u1"));
        cfg = dvm.buildRendererConfig(remote);
        assertEquals(0, cfg.rotationMode);
        assertEquals(0, cfg.displayMode);
        assertEquals(0, cfg.mirrorMode);
    }

    @Test
    public void removingViewsUnbindsThem() {
        Sink v = new Sink(app);
        AliRtcVideoCanvas c = canvas(v);
        engine.setRemoteViewConfig(c, "u1", AliRtcVideoTrackCamera);
        // Binding a Sink pushes a status carrying the uid, the track and the canvas, with
        // addDisplayWindow set.
        assertEquals("u1", v.status.uid);
        assertEquals(AliRtcVideoTrackCamera, v.status.videoTrack);
        assertSame(c, v.status.videoCanvas);
        assertTrue(v.status.addDisplayWindow);
        // The status object is kept so the test can check that it is flipped after unbinding, even
        // though the view itself drops it.
        SophonViewStatus bound = v.status;
        // An empty canvas is an unbind request: -1 on the remote path, 0 on the local one.
        assertEquals(-1, engine.setRemoteViewConfig(new AliRtcVideoCanvas(), "u1", AliRtcVideoTrackCamera));
        // Unbinding clears the status, calls removeListener once, turns off addDisplayWindow on
        // the old status, and drops u1 because it had no other track.
        assertNull(v.status);
        assertEquals(1, v.removed);
        assertFalse(bound.addDisplayWindow);
        assertFalse(dvm.hasParticipant("u1"));

        Sink l = new Sink(app);
        engine.setLocalViewConfig(canvas(l), AliRtcVideoTrackCamera);
        assertTrue(dvm.hasParticipant("0"));
        // On the local path a null canvas also unbinds, returns 0 and removes participant "0".
        assertEquals(0, engine.setLocalViewConfig(null, AliRtcVideoTrackCamera));
        assertEquals(1, l.removed);
        assertFalse(dvm.hasParticipant("0"));
    }

    @Test
    public void viewMovedToOtherTrackLeavesTheFirst() {
        Sink v = new Sink(app);
        engine.setRemoteViewConfig(canvas(v), "u2", AliRtcVideoTrackCamera);
        AliRtcVideoCanvas screen = canvas(v);
        engine.setRemoteViewConfig(screen, "u2", AliRtcVideoTrackScreen);
        // Moving the same view from camera to screen for one user releases it from the camera
        // track exactly once.
        assertEquals(1, v.removed);
        assertEquals(AliRtcVideoTrackScreen, v.status.videoTrack);
        assertSame(screen, dvm.getRemoteScreenCanvas("u2"));
        Sink other = new Sink(app);
        // Binding a different view to the camera slot does not touch v again, and the new view is
        // not released.
        engine.setRemoteViewConfig(canvas(other), "u2", AliRtcVideoTrackCamera);
        assertEquals(1, v.removed);
        assertEquals(0, other.removed);
    }

    @Test
    public void eachTrackKeepsItsOwnCanvasUntilUnbound() {
        // Texture-only canvases have no view, so they are told apart by textureId, 7 and 8.
        AliRtcVideoCanvas cam = new AliRtcVideoCanvas(), screen = new AliRtcVideoCanvas();
        cam.textureId = 7;
        screen.textureId = 8;
        engine.setRemoteViewConfig(cam, "u3", AliRtcVideoTrackCamera);
        engine.setRemoteViewConfig(screen, "u3", AliRtcVideoTrackScreen);
        assertSame("texture-only canvases share no view", cam, dvm.getRemoteCameraCanvas("u3"));
        // A null canvas clears only the camera slot; u3 stays until its screen track is cleared as
        // well.
        engine.setRemoteViewConfig(null, "u3", AliRtcVideoTrackCamera);
        assertNull(dvm.getRemoteCameraCanvas("u3"));
        engine.setRemoteViewConfig(null, "u3", AliRtcVideoTrackScreen);
        assertFalse(dvm.hasParticipant("u3"));

        Sink a = new Sink(app), b = new Sink(app);
        engine.setLocalViewConfig(canvas(a), AliRtcVideoTrackCamera);
        engine.setLocalViewConfig(canvas(b), AliRtcVideoTrackScreen);
        AliRtcVideoCanvas moved = canvas(a);
        // View a now goes to the screen slot, which already holds b, so the camera slot is emptied
        // and the screen slot takes the new canvas.
        engine.setLocalViewConfig(moved, AliRtcVideoTrackScreen);
        assertEquals("camera leaves the view", 1, a.removed);
        assertNull(dvm.participants.get("0").getCameraCanvas());
        assertSame(moved, dvm.participants.get("0").getScreenCanvas());
    }

    @Test
    public void rendererConfigRules() {
        // The canvas has both a view and a texture; the assertions show the texture taking
        // precedence.
        AliRtcVideoCanvas c = canvas(new Sink(app));
        c.textureId = 7;
        c.textureWidth = 320;
        c.textureHeight = 240;
        c.sharedContext = 99L;
        AliRendererConfig cfg = dvm.buildRendererConfig(c);
        // With a textureId set, the displayView is left null and the renderId becomes the texture
        // id, while size and sharedContext are copied over.
        assertNull(cfg.displayView);
        assertEquals(7, cfg.renderId);
        assertEquals(320, cfg.textureWidth);
        assertEquals(240, cfg.textureHeight);
        assertEquals(99L, cfg.sharedContext);
        // A null canvas still yields a config, with renderId 0.
        assertEquals(0, dvm.buildRendererConfig(null).renderId);
        // A DisplayViewManager built directly with argument 0, not the engine's own, returns null
        // for the same canvas.
        assertNull(new DisplayViewManager(0).buildRendererConfig(c));
    }

    @Test
    public void debugViewShowsNonEmptySections() {
        FrameLayout hud = new FrameLayout(app);
        // The hud is placed in a parent layout before it is registered with the engine.
        new FrameLayout(app).addView(hud);
        engine.showDebugView(hud, AliRtcEngine.AliEngineShowDebugViewType.AliEngineShowTypeAll, "0");
        DebugInfo info = new DebugInfo();
        info.audioInfo = "a1";
        info.networkInfo = "n1";
        // With 1, each non-empty section becomes one TextView, in audio, video, network order,
        // each prefixed by its label.
        DisplayViewManager.showDebugInfo(app, 1, info);
        assertEquals("AudioDebugInfo:a1|NetWorkDebugInfo:n1", texts(hud));
        // An empty audio string leaves that section out; the network text from before still shows.
        info.audioInfo = "";
        info.videoInfo = "v2";
        DisplayViewManager.showDebugInfo(app, 1, info);
        assertEquals("VideoDebugInfo:v2|NetWorkDebugInfo:n1", texts(hud));
        // Passing 0 removes all children.
        DisplayViewManager.showDebugInfo(app, 0, info);
        assertEquals(0, hud.getChildCount());
        // After the None view type, even a call with 1 adds nothing.
        engine.showDebugView(hud, AliRtcEngine.AliEngineShowDebugViewType.AliEngineShowTypeNone, "0");
        DisplayViewManager.showDebugInfo(app, 1, info);
        assertEquals(0, hud.getChildCount());
    }

    /**
     * Joins the child texts with "|" in child order; the cast assumes every child is a TextView.
     */
    private static String texts(FrameLayout g) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            b.append(i > 0 ? "|" : "").append(((TextView) g.getChildAt(i)).getText());
        }
        return b.toString();
    }
}
