/*
 * Tests the engine's audio frame dispatcher by playing native code's part: each test fills a
 * source's buffer, calls a dispatch method and checks what the observer saw. The observer records
 * each call's name, keeps the frame and writes 9 into its first byte. The dispatcher is read from
 * the engine's private field by reflection, and the engine is destroyed after each test.
 */
package com.alivc.rtc;

import static com.alivc.rtc.AliRtcEngine.AliRtcAudioSource.*;
import static org.junit.Assert.*;

import com.alivc.rtc.AliRtcEngine.AliRtcAudioFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioSource;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFrameDispatcherTest {
    private AliRtcEngineImpl engine;
    private AudioFrameDispatcher afd;
    private final List<String> calls = new ArrayList<>();
    private AliRtcAudioFrame last;

    private final AliRtcEngine.AliRtcAudioFrameObserver obs = new AliRtcEngine.AliRtcAudioFrameObserver() {
        private void take(String call, AliRtcAudioFrame f) {
            calls.add(call);
            last = f;
            // Marking the first byte lets the tests see whether the change is copied back into the
            // source buffer.
            f.data[0] = 9;
        }
        public void onRemoteUserAudioFrame(String u, AliRtcAudioFrame f) { take("remote " + u, f); }
        public void onCapturedAudioFrame(AliRtcAudioFrame f) { take("captured", f); }
        public void onPlaybackAudioFrame(AliRtcAudioFrame f) { take("playback", f); }
        public void onPublishAudioFrame(AliRtcAudioFrame f) { take("publish", f); }
        public void onProcessCapturedAudioFrame(AliRtcAudioFrame f) { take("processCaptured", f); }
        public void onMixedAllAudioFrame(AliRtcAudioFrame f) { take("mixedAll", f); }
    };

    // The engine's own dispatcher, where the native engine hands it frames.
    @Before
    public void setUp() throws Exception {
        engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
        Field f = AliRtcEngineImpl.class.getDeclaredField("mAudioFrameDispatcher");
        f.setAccessible(true);
        afd = (AudioFrameDispatcher) f.get(engine);
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    /** Native code's part: takes the source's cleared buffer and writes 1..4 at its address. */
    private ByteBuffer fill(AliRtcAudioSource src) {
        // Passing true asks for the buffer cleared, so its position is 0 and its limit is the
        // capacity. The bytes are then written by absolute index, which leaves the position
        // unchanged.
        ByteBuffer b = afd.acquireSourceBuffer(true, src);
        for (int i = 0; i < 4; i++) b.put(i, (byte) (i + 1));
        return b;
    }

    @Test
    public void capturedFrameIsBuiltAndWrittenBack() {
        engine.registerAudioFrameObserver(obs);
        ByteBuffer b = fill(AliRtcAudioSourceCaptured);
        afd.dispatchCapturedAudio(55L, 2, 2, 1, 48000, 4, true);
        assertEquals(List.of("captured"), calls);
        assertArrayEquals(new byte[] {9, 2, 3, 4}, last.data);
        assertEquals("55 2 2 1 48000 true", last.dataPtr + " " + last.numSamples + " " + last.bytesPerSample + " "
                + last.numChannels + " " + last.samplesPerSec + " " + last.generatedMuteFrame);
        assertEquals(9, b.get(0));
        assertEquals(0, b.position());
        assertEquals(4, b.limit());
    }

    @Test
    public void eachSourceHasItsOwnBufferClearedOnlyWhenAsked() {
        IdentityHashMap<ByteBuffer, AliRtcAudioSource> seen = new IdentityHashMap<>();
        for (AliRtcAudioSource src : AliRtcAudioSource.values()) {
            ByteBuffer b = afd.acquireSourceBuffer(false, src);
            assertTrue(b.isDirect());
            assertEquals(2048, b.capacity());
            assertNull(seen.put(b, src));
            b.limit(100).position(5);
            assertSame(b, afd.acquireSourceBuffer(false, src));
            assertEquals(5, b.position());
            assertEquals(100, b.limit());
            assertSame(b, afd.acquireSourceBuffer(true, src));
            assertEquals(0, b.position());
            assertEquals(2048, b.limit());
        }
    }

    @Test
    public void everyDispatchBuildsItsFrame() {
        engine.registerAudioFrameObserver(obs);
        AliRtcAudioSource[] order = {AliRtcAudioSourceRemoteUser, AliRtcAudioSourcePlayback, AliRtcAudioSourcePub,
                AliRtcAudioSourceProcessCaptured, AliRtcAudioSourceMixedAll};
        for (int i = 0; i < order.length; i++) {
            ByteBuffer b = fill(order[i]);
            switch (i) {
                case 0: afd.dispatchRemoteUserAudio("u1", 1, 2, 2, 2, 16000, 3, 4, false); break;
                case 1: afd.dispatchPlaybackAudio(1, 2, 2, 2, 16000, 4, false); break;
                case 2: afd.dispatchPublishAudio(1, 2, 2, 2, 16000, 4, false); break;
                case 3: afd.dispatchProcessCapturedAudio(1, 2, 2, 2, 16000, 4, false); break;
                default: afd.dispatchMixedAllAudio(1, 2, 2, 2, 16000, 4, false);
            }
            assertArrayEquals(order[i].name(), new byte[] {9, 2, 3, 4}, last.data);
            assertEquals(2, last.numChannels);
            assertEquals(16000, last.samplesPerSec);
            assertEquals(9, b.get(0));
            assertEquals(i == 0 ? 3 : 0, last.streamIndex);
        }
        assertEquals(List.of("remote u1", "playback", "publish", "processCaptured", "mixedAll"), calls);
    }

    @Test
    public void emptyFramesAndMissingObserverLeaveBuffersAlone() {
        ByteBuffer b = fill(AliRtcAudioSourcePlayback);
        afd.dispatchPlaybackAudio(1, 2, 2, 2, 16000, 4, false);
        engine.registerAudioFrameObserver(obs);
        afd.dispatchPlaybackAudio(1, 2, 2, 2, 16000, 0, false);
        assertEquals(List.of(), calls);
        assertEquals(1, b.get(0));
        assertEquals(0, b.position());
        assertEquals(2048, b.limit());
        engine.registerAudioFrameObserver(null);
        afd.dispatchRemoteUserAudio("u1", 1, 2, 2, 2, 16000, 3, 4, false);
        assertEquals(List.of(), calls);
    }
}
