/*
 * Drives the app's RTC plugin end to end under Robolectric: each test starts MainActivity, calls
 * plugin methods over the RTC_METHODS channel through the activity's DartExecutor, and checks the
 * replies, the event maps collected from RTC_EVENTS and the static PluginState. Remote events are
 * played by handing parcels straight to the engine's native callback through reflection. Platform
 * views are checked by reading back which view the engine's display manager holds for a uid.
 * PluginState is static and shared, so tearDown must clear it after every test.
 */
package plugin.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alivc.rtc.AliRtcEngineImpl;
import com.alivc.rtc.AliRtcEngine;
import com.hongguo.app.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import org.webrtc.sdk.IVideoRenderSink;

@RunWith(RobolectricTestRunner.class)
public class RtcPluginTest {
    // AliRtcEngineNativeCallback's RTC_EVENT_ONREMOTEUSERONLINE_TYPE and RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE.
    private static final int ONLINE = 18, TRACK = 20;
    private MainActivity activity;
    private DartExecutor dart;
    /**
     * Event maps delivered on RTC_EVENTS, in arrival order; tests clear it to drop the join result
     * before checking later events.
     */
    private List<Object> events;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        events = dart.listen(MainActivity.RTC_EVENTS, null);
    }

    @After
    public void tearDown() {
        // A test that never calls leave would otherwise hand its live engine on to the next test
        // through the static state.
        if (PluginState.engine != null) {
            PluginState.engine.destroy();
        }
        PluginState.engine = null;
        PluginState.appContext = null;
        PluginState.eventSink = null;
    }

    /**
     * Builds the argument map from alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, a repeated key keeps its later value, and no
     * pairs send an empty map rather than null.
     */
    private DartExecutor.Reply rtc(String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            args.put((String) kv[i], kv[i + 1]);
        }
        DartExecutor.Reply r = dart.invokeMethod(MainActivity.RTC_METHODS, method, args);
        // Runs what the plugin posted to the main looper, so events and PluginState are settled
        // when the test reads them.
        ShadowLooper.idleMainLooper();
        return r;
    }

    /**
     * Same alternating key/value layout as rtc; the result is compared with equals against the
     * collected events.
     */
    private static Map<String, Object> event(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * With no engine this calls Field.get on null for an instance field, which throws
     * NullPointerException, so callers must join first.
     */
    private static Object engineField(String name) throws Exception {
        Field f = AliRtcEngineImpl.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(PluginState.engine);
    }

    // Plays the native engine: hands the engine's callback an event with its parcel.
    private void fire(int event, byte[] parcel) throws Exception {
        Object cb = engineField("mNativeCallback");
        // getMethod finds public methods only; setAccessible lets the call through even if the
        // callback's class itself is not public.
        Method m = cb.getClass().getMethod("OnEventNotifyJNI2", int.class, byte[].class);
        m.setAccessible(true);
        m.invoke(cb, event, parcel);
        ShadowLooper.idleMainLooper();
    }

    // Big-endian parcel: Strings as byte count + UTF-8, Integers as 4 bytes.
    private static byte[] parcel(Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof String) {
                // For "u1" followed by 120 this writes 00 00 00 02, the two bytes of "u1", then 00
                // 00 00 78.
                byte[] s = ((String) f).getBytes(StandardCharsets.UTF_8);
                out.writeInt(s.length);
                out.write(s);
            } else {
                // Any other object is cast to Integer, so a Long or Boolean throws
                // ClassCastException.
                out.writeInt((Integer) f);
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void joinReportsResultAndCallsReachEngineUntilLeave() {
        assertEquals(true, rtc("join", "token", "t1", "mode", "audio", "name", "ann").value);
        AliRtcEngineImpl engine = PluginState.engine;
        assertNotNull(engine);
        // The join result is the only event the session ever produces.
        assertEquals(List.of(event("event", "joinResult", "code", 0)), events);
        assertEquals(true, rtc("muteMic", "mute", true).value);
        assertEquals(true, rtc("muteCamera", "mute", true).value);
        assertEquals(true, rtc("setSpeaker", "on", false).value);
        assertEquals(true, rtc("publishVideo", "on", true).value);
        // The mute, speaker and publish calls act on the joined engine rather than replacing it.
        assertSame(engine, PluginState.engine);
        assertEquals(true, rtc("leave").value);
        assertNull(PluginState.engine);
        // leave sends no event of its own.
        assertEquals(1, events.size());
        assertTrue(rtc("kick").notImplemented);
    }

    @Test
    public void missingArgumentsAndMissingEngineStillSucceed() {
        // A join with no token still builds an engine but reports a nonzero code in its joinResult
        // event.
        assertEquals(true, rtc("join").value);
        assertNotNull(PluginState.engine);
        assertEquals(1, events.size());
        assertTrue((Integer) ((Map<?, ?>) events.get(0)).get("code") != 0);
        for (String m : new String[] {"muteMic", "muteCamera", "setSpeaker", "publishVideo"}) {
            assertEquals(m, true, rtc(m).value);
        }
        assertEquals(true, rtc("leave").value);
        // After leave there is no engine, yet every call, leave included, still replies true.
        for (String m : new String[] {"muteMic", "muteCamera", "setSpeaker", "publishVideo", "leave"}) {
            assertEquals(m, true, rtc(m, "mute", true, "on", true).value);
        }
        // Without an app context join creates no engine and sends no event, but still replies
        // true.
        PluginState.appContext = null;
        assertEquals(true, rtc("join", "token", "t1").value);
        assertNull(PluginState.engine);
        assertEquals(1, events.size());
        // A null method name replies notImplemented.
        assertTrue(dart.invokeMethod(MainActivity.RTC_METHODS, null, null).notImplemented);
    }

    @Test
    public void remoteEventsReachEventSink() throws Exception {
        rtc("join", "token", "t1");
        events.clear();
        // The trailing 120 is read with the uid but does not appear in the event.
        fire(ONLINE, parcel("u1", 120));
        // The last field decides video: 2 gives true here and 0 gives false below.
        fire(TRACK, parcel("u1", 1, 2));
        fire(TRACK, parcel("u2", 1, 0));
        assertEquals(List.of(event("event", "remoteOnline", "uid", "u1"),
                event("event", "remoteTrack", "uid", "u1", "video", true),
                event("event", "remoteTrack", "uid", "u2", "video", false)), events);
    }

    @Test
    public void garbledParcelIsReportedAndStillDispatched() throws Exception {
        rtc("join", "token", "t1");
        events.clear();
        // The parcel ends after the uid, so reading the next field fails; the failure is logged
        // with the uid, and remoteOnline is still sent.
        fire(ONLINE, parcel("u9"));
        // -1 as a string's byte count can't be read, so the uid arrives as "" while the last field
        // 1 still gives video true.
        fire(TRACK, parcel(-1, 1, 1));
        assertEquals(List.of(event("event", "remoteOnline", "uid", "u9"),
                event("event", "remoteTrack", "uid", "", "video", true)), events);
        boolean reported = ShadowLog.getLogsForTag("AliRtcEngineImpl").stream()
                .anyMatch(l -> l.msg.contains("uid:u9") && l.msg.contains("onRemoteUserOnLineNotify Parcelable Exception"));
        assertTrue(reported);
    }

    // The view that the engine's DisplayViewManager holds for uid's camera ("0" is the local user).
    private static View bound(String uid) throws Exception {
        Object dvm = engineField("mDisplayViewManager");
        Method m = dvm.getClass().getMethod("getRemoteCameraCanvas", String.class);
        m.setAccessible(true);
        // A uid with no canvas gives null, which becomes a null view.
        AliRtcEngine.AliRtcVideoCanvas c = (AliRtcEngine.AliRtcVideoCanvas) m.invoke(dvm, uid);
        return c == null ? null : c.view;
    }

    /**
     * Every call creates view id 1 of type RTC_VIEW through the registry and returns its Android
     * view.
     */
    private View view(Object args) {
        return activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .createView(MainActivity.RTC_VIEW, activity, 1, args).getView();
    }

    @Test
    public void platformViewBindsLocalPreviewOrRemoteUser() throws Exception {
        // Before join there is no engine, so a local request yields a plain View instead of a
        // render sink.
        assertEquals(View.class, view(Map.of("kind", "local")).getClass());
        rtc("join", "token", "t1");
        View local = view(Map.of("kind", "local"));
        assertTrue(local instanceof IVideoRenderSink);
        // Creating the local view binds it to uid "0"; a remote uid stays unbound until its own
        // view is made.
        assertSame(local, bound("0"));
        assertNull(bound("u5"));
        View remote = view(Map.of("kind", "remote", "uid", "u5"));
        assertTrue(remote instanceof IVideoRenderSink);
        assertNotSame(local, remote);
        assertSame(remote, bound("u5"));
        // Binding the remote view leaves the local binding in place.
        assertSame(local, bound("0"));
    }

    @Test
    public void platformViewArgumentsFallBackToRemoteWithEmptyUid() throws Exception {
        rtc("join", "token", "t1");
        // Arguments that are not a map fall back to a remote view with uid "".
        View v = view("not a map");
        assertSame(v, bound(""));
        // kind is matched case-sensitively, so "LOCAL" is not local, and a non-String uid falls
        // back to "", so this view replaces v there and "0" stays empty.
        View w = view(Map.of("kind", "LOCAL", "uid", 7));
        assertSame(w, bound(""));
        assertNull(bound("0"));
    }
}
