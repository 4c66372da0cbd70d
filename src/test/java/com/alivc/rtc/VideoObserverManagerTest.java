/*
 * Tests for the engine's VideoObserverManager, read by reflection, which wraps native frame data
 * (a ByteBuffer plus scalar fields) into samples for a registered AliRtcVideoObserver and returns
 * whether the result is to be used. Obs records each call and changes the first data byte, and
 * optionally the texture id, so the tests can see what is copied back into the caller's buffer,
 * texture buffer or help array. Observers are set with registerVideoSampleObserver and removed by
 * passing null or by unRegisterVideoSampleObserver. Without an observer, pre-encode dispatch
 * returns true and the other dispatches return false, leaving the buffer's position and limit
 * untouched.
 */
package com.alivc.rtc;

import static org.junit.Assert.*;

import com.alivc.rtc.AliRtcEngine.AliRtcVideoEncodedData;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoFormat;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoSample;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoSourceType;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoObserverManagerTest {
    private AliRtcEngineImpl engine;
    private VideoObserverManager vom;
    private final Obs obs = new Obs();

    /** Records each call; answers with `answer`, and may change the sample it is given. */
    static class Obs implements AliRtcEngine.AliRtcVideoObserver {
        final List<String> calls = new ArrayList<>();
        boolean answer = true;
        long newTexture = -1;
        AliRtcVideoSample sample;
        AliRtcVideoEncodedData encoded;
        /**
         * 1|4 = 5, which the manager reports back unchanged as the observed position.
         */
        public int onGetObservedFramePosition() { return 1 | 4; }
        public int onGetVideoAlignment() { return 16; }
        public boolean onGetObserverDataMirrorApplied() { return false; }
        public boolean onGetSmoothRenderingEnabled() { return false; }
        public boolean onGetIfUserFetchObserverData() { return false; }
        /**
         * The manager reports this NV21 preference as 3.
         */
        public AliRtcVideoFormat onGetVideoFormatPreference() { return AliRtcVideoFormat.AliRtcVideoFormatNV21; }
        private boolean take(String call, AliRtcVideoSample s) {
            calls.add(call);
            sample = s;
            // Marks the first byte so that a copy back into the caller's buffer can be detected.
            if (s.data != null) s.data[0] = 9;
            // The default of -1 leaves the sample's texture id alone.
            if (newTexture >= 0) s.textureid = newTexture;
            return answer;
        }
        public boolean onPreEncodeVideoSample(AliRtcVideoSourceType t, AliRtcVideoSample s) { return take("pre " + t.ordinal(), s); }
        public boolean onLocalVideoSample(AliRtcVideoSourceType t, AliRtcVideoSample s) { return take("local " + t.ordinal(), s); }
        public boolean onRemoteVideoSample(String u, AliRtcVideoSourceType t, AliRtcVideoSample s) { return take("remote " + u + " " + t.ordinal(), s); }
        public boolean onPostEncodeVideoSample(AliRtcVideoSourceType t, AliRtcVideoEncodedData d) {
            calls.add("post " + t.ordinal());
            encoded = d;
            return answer;
        }
        public boolean onPreDecodeRemoteVideoSample(String u, AliRtcVideoSourceType t, AliRtcVideoEncodedData d) {
            calls.add("decode " + u + " " + t.ordinal());
            encoded = d;
            return answer;
        }
    }

    // The engine's own manager, where the native engine hands it frames.
    @Before
    public void setUp() throws Exception {
        engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
        Field f = AliRtcEngineImpl.class.getDeclaredField("mVideoObserverManager");
        f.setAccessible(true);
        vom = (VideoObserverManager) f.get(engine);
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    /**
     * A 64-byte direct buffer holding bytes 1 to 8 at indexes 0 to 7; absolute puts leave the
     * position at 0.
     */
    private static ByteBuffer frame() {
        ByteBuffer b = ByteBuffer.allocateDirect(64);
        for (int i = 0; i < 8; i++) b.put(i, (byte) (i + 1));
        return b;
    }

    @Test
    public void registeredObserverGetsLocalSample() {
        engine.registerVideoSampleObserver(obs);
        assertEquals(5, vom.getObservedFramePosition());
        assertEquals(3, vom.getVideoFormatPreference());

        ByteBuffer b = frame();
        int[] help = new int[2];
        // Arguments, traced by the assertions below: type 1, size 8, format code 2 (arriving as
        // I420), 4x2, plane offsets 11/12/13, strides 4/2/2, rotate 90, extraData 77, texture 5, a
        // 4-float matrix and glContext 66.
        assertTrue(vom.dispatchLocalVideoSample(b, help, 1, 8, 2, 4, 2, 11, 12, 13, 4, 2, 2, 90, 77, 5, new float[4], 66));
        assertEquals(List.of("local 1"), obs.calls);
        AliRtcVideoSample s = obs.sample;
        assertArrayEquals(new byte[] {9, 2, 3, 4, 5, 6, 7, 8}, s.data);
        assertEquals(AliRtcVideoFormat.AliRtcVideoFormatI420, s.format);
        assertEquals("4x2 11/12/13 4/2/2 90 77 5 66", s.width + "x" + s.height + " " + s.dataFrameY + "/" + s.dataFrameU + "/"
                + s.dataFrameV + " " + s.strideY + "/" + s.strideU + "/" + s.strideV + " " + s.rotate + " " + s.extraData + " "
                + s.textureid + " " + s.glContex);
        // The 4-float matrix reaches the observer as a 16-element array.
        assertEquals(16, s.matrix.length);
        // The observer's change to data[0] is written back into the caller's buffer.
        assertEquals(9, b.get(0));
        // For this byte frame, with the texture id unchanged, help stays zero.
        assertArrayEquals(new int[2], help);

        engine.registerVideoSampleObserver(null);
        assertFalse(vom.hasObserver());
        assertEquals(-1, vom.getObservedFramePosition());
        // With the observer removed, dispatch returns false and the observer is not called again.
        assertFalse(vom.dispatchLocalVideoSample(frame(), help, 0, 8, 2, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0, 0, null, 0));
        assertEquals(1, obs.calls.size());
    }

    @Test
    public void eachDispatchReturnsObserversAnswer() {
        engine.registerVideoSampleObserver(obs);
        obs.answer = false;
        ByteBuffer b = frame();
        // Pre-encode dispatch returns true even though the observer answered false, and nothing is
        // copied back.
        assertTrue(vom.dispatchPreEncodeSample(b, 0, 8, 2, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0, 0, null, 0));
        assertEquals(1, b.get(0));
        assertFalse(vom.dispatchLocalVideoSample(b, new int[2], 0, 8, 2, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0, 0, null, 0));
        assertFalse(vom.dispatchRemoteVideoSample(b, null, "u1", 0, 8, 2, 3, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0, 0, null, 0));
        assertFalse(vom.postEncodedVideoSample(0, b, 8, 1, 2, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0));
        assertFalse(vom.preDecodeRemoteVideoSample("u1", 0, b, 8, 1, 0, 3, 4, 2));
        // None of the false answers wrote into the buffer.
        assertEquals(1, b.get(0));
        obs.answer = true;
        assertTrue(vom.dispatchPreEncodeSample(b, 1, 8, 2, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0, 0, null, 0));
        // A true answer copies the changed byte back.
        assertEquals(9, b.get(0));
        assertTrue(vom.postEncodedVideoSample(1, b, 8, 1, 2, 4, 2, 90, 1234, 15, 1, 0.5f, 0.25f, 0.125f, 2f));
        AliRtcVideoEncodedData e = obs.encoded;
        assertEquals("1 2 4x2 90 1234 15 1 0.5 0.25 0.125 2.0", e.format + " " + e.type + " " + e.width + "x" + e.height + " "
                + e.rotate + " " + e.timeStamp + " " + e.encodeCostMs + " " + e.frameType + " " + e.scoreTotal + " " + e.scoreQP
                + " " + e.scoreLight + " " + e.scoreMotion);
        // The encoded data is the 8 bytes read from the buffer.
        assertEquals(8, e.data.length);
        // A null uid and a null buffer still reach the observer; data stays null and pictureId
        // comes from the argument, 3.
        assertTrue(vom.preDecodeRemoteVideoSample(null, 1, null, 0, 1, 0, 3, 4, 2));
        assertNull(obs.encoded.data);
        assertEquals(3, obs.encoded.pictureId);
        assertEquals(List.of("pre 0", "local 0", "remote u1 0", "post 0", "decode u1 0", "pre 1", "post 1", "decode null 1"), obs.calls);
    }

    @Test
    public void remoteAndLocalReportOnlyWhatWasWrittenBack() {
        engine.registerVideoSampleObserver(obs);
        ByteBuffer tex = ByteBuffer.allocateDirect(4);
        // Texture-only frame, observer says yes but changes nothing: nothing written back.
        assertFalse(vom.dispatchRemoteVideoSample(null, tex, "u1", 0, 0, 6, 3, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 5, null, 8));
        // glContext 8 passes through, and a null matrix stays null.
        assertEquals(8, obs.sample.glContex);
        assertNull(obs.sample.matrix);
        obs.newTexture = 42;
        // Once the observer sets texture 42, the call returns true and writes 42 as a native-order
        // int at index 0 of tex.
        assertTrue(vom.dispatchRemoteVideoSample(null, tex, "u1", 0, 0, 6, 3, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 5, null, 8));
        assertEquals(ByteOrder.nativeOrder(), tex.order());
        assertEquals(42, tex.clear().getInt(0));
        ByteBuffer b = frame();
        assertTrue(vom.dispatchRemoteVideoSample(b, tex, "u1", 0, 8, 2, 3, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0, 42, null, 0));
        assertEquals(9, b.get(0));
        // The remote byte frame copies data back and carries pictureId 3.
        assertEquals(3, obs.sample.pictureId);
        int[] help = new int[2];
        assertTrue(vom.dispatchLocalVideoSample(b, help, 0, 0, 6, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0, 5, null, 0));
        // For a local texture frame, help receives the observer's new texture id, 42, and the
        // frame's format code, 6.
        assertArrayEquals(new int[] {42, 6}, help);
    }

    @Test
    public void withoutObserverDispatchesFallBack() {
        ByteBuffer b = frame();
        assertTrue(vom.dispatchPreEncodeSample(b, 0, 8, 2, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0, 0, null, 0));
        assertFalse(vom.dispatchRemoteVideoSample(b, null, "u1", 0, 8, 2, 3, 4, 2, 0, 0, 0, 4, 2, 2, 0, 0, 0, null, 0));
        assertFalse(vom.postEncodedVideoSample(0, b, 8, 1, 2, 4, 2, 0, 0, 0, 0, 0, 0, 0, 0));
        assertFalse(vom.preDecodeRemoteVideoSample("u1", 0, b, 8, 1, 0, 3, 4, 2));
        // Fallback dispatches leave the buffer's position and limit as they were.
        assertEquals(0, b.position());
        assertEquals(64, b.limit());
        assertEquals(-1, vom.getVideoFormatPreference());
        engine.registerVideoSampleObserver(obs);
        // unRegisterVideoSampleObserver removes the observer just as registering null does.
        engine.unRegisterVideoSampleObserver();
        assertFalse(vom.hasObserver());
    }
}
