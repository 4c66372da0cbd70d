/*
 * Exercises MediaCodecAudioDemuxer and MediaCodecAudioDecoder on Robolectric's extractor and codec
 * shadows. The demuxer picks the audio track from a faked file and publishes its format under a
 * numeric id, and a decoder initialised with that id configures from that format. The tests also
 * check the numeric error codes for bad inputs and that MediaCodecDeviceInfo lists hardware AVC
 * codecs only on the first call. An engine instance is created before each test and destroyed
 * after it.
 */
package org.webrtc.ali;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineImpl;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaCodecAudioTest.Extractor.class)
public class MediaCodecAudioTest {
    // Robolectric's extractor refuses to unselect a track that isn't selected; Android ignores it.
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        /**
         * Replaces the shadow's unselectTrack so unselecting a track that is not selected is
         * ignored instead of throwing.
         */
        @Implementation
        protected void unselectTrack(int index) {
            try {
                super.unselectTrack(index);
            } catch (IllegalStateException notSelected) {
            }
        }
    }

    static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private AliRtcEngineImpl engine;

    @Before
    public void setUp() {
        // Gets the engine singleton for the application; tearDown destroys it.
        engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    static MediaFormat audio(int rate) {
        MediaFormat f = MediaFormat.createAudioFormat(AAC, rate, 1);
        // Two seconds, given in microseconds.
        f.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        return f;
    }

    static void file(String path, MediaFormat... tracks) {
        for (MediaFormat f : tracks) {
            // Registers each format as a track of the path, each with 300 zero bytes of sample
            // data.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), f, new byte[300]);
        }
    }

    @Test
    public void demuxedAudioIsDecoded() {
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 64, 64);
        file("/sdcard/song.m4a", video, audio(44100));
        MediaCodecAudioDemuxer dmx = new MediaCodecAudioDemuxer();
        // The file holds video first and audio second; the demuxer picks the audio and stores its
        // format under id 7.
        assertEquals(0, dmx.initDemuxer("/sdcard/song.m4a", 0, 7));
        assertEquals(44100, MediaCodecAudioDemuxer.getMediaFormat(7).getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(0, dmx.readNextPacket());
        // The single packet is read once, then the end of the data gives -1.
        assertEquals(-1, dmx.readNextPacket());

        List<Integer> queued = new ArrayList<>();
        MediaFormat[] configured = new MediaFormat[1];
        // Registers an AAC decoder with 1024-byte input and output buffers that copies input to
        // output and records each input size.
        ShadowMediaCodec.addDecoder(AAC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        queued.add(in.remaining());
                        out.put(in);
                    }

                    public void onConfigured(MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                        configured[0] = f;
                    }
                }));
        MediaCodecAudioDecoder dec = new MediaCodecAudioDecoder();
        // Although it is asked for 48000 Hz, the decoder configures with the format stored under
        // id 7.
        assertEquals(0, dec.initDecoder(AAC, 48000, 2, 7));
        assertEquals("the demuxer's format wins", 44100, configured[0].getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(0, dec.decodeDataInputOutput(new byte[200], 1000, 0, true));
        // The 200-byte packet is queued whole, in one buffer.
        assertEquals(List.of(200), queued);
        int ret = 0;
        // Calls with no input drain output, at most 10 times, until the end-of-stream buffer
        // yields -1.
        for (int i = 0; i < 10 && ret == 0; i++) {
            ret = dec.decodeDataInputOutput(null, 0, 0, false);
        }
        assertEquals("ends after the end-of-stream buffer", -1, ret);
        dec.releaseDecoder();
        dmx.releaseDemuxer();
        // Releasing the demuxer removes the format stored under id 7.
        assertNull(MediaCodecAudioDemuxer.getMediaFormat(7));
    }

    @Test
    public void openAndDecodeErrors() {
        file("/sdcard/video.mp4", MediaFormat.createVideoFormat("video/avc", 64, 64));
        // A file with only video gives -6.
        assertEquals("no audio track", -6, new MediaCodecAudioDemuxer().initDemuxer("/sdcard/video.mp4", 0, 8));
        MediaFormat bare = new MediaFormat();
        bare.setString(MediaFormat.KEY_MIME, AAC);
        file("/sdcard/bare.aac", bare);
        // An audio track without a sample rate gives -7.
        assertEquals("no sample rate", -7, new MediaCodecAudioDemuxer().initDemuxer("/sdcard/bare.aac", 0, 9));
        // A path that cannot be opened gives -2.
        assertEquals("missing asset", -2, new MediaCodecAudioDemuxer().initDemuxer("/assets/none.mp3", 0, 10));
        MediaCodecAudioDecoder dec = new MediaCodecAudioDecoder();
        assertEquals(0, dec.initDecoder(AAC, 48000, 2, 0));
        // A 1 MiB packet cannot fit the codec's input buffer, so the call returns -1.
        assertEquals("packet larger than the input buffer", -1, dec.decodeDataInputOutput(new byte[1 << 20], 0, 0, true));
        dec.releaseDecoder();
        ShadowBuild.setBrand("Meizu");
        ShadowBuild.setModel("MX4");
        // The track is AAC; only the path ends in .mp3, and with this brand and model the demuxer
        // refuses it with -8.
        file("/sdcard/a.mp3", audio(44100));
        assertEquals("no mp3 on Meizu MX4", -8, new MediaCodecAudioDemuxer().initDemuxer("/sdcard/a.mp3", 0, 11));
    }

    static MediaCodecInfo hwCodec(String name, boolean encoder) {
        // Describes a hardware AVC codec with one High profile, level 4 entry, flexible YUV420
        // colour and a 1920x1080 format.
        CodecProfileLevel pl = new CodecProfileLevel();
        pl.profile = CodecProfileLevel.AVCProfileHigh;
        pl.level = CodecProfileLevel.AVCLevel4;
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).setIsHardwareAccelerated(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setIsEncoder(encoder).setProfileLevels(new CodecProfileLevel[]{pl})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build();
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> info(String method) throws Exception {
        // The two info methods are private and static and take a Context, so they are called
        // through reflection.
        Method m = MediaCodecDeviceInfo.class.getDeclaredMethod(method, Context.class);
        m.setAccessible(true);
        return (Map<String, String>) m.invoke(null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void codecInfoListsHardwareCodecsOncePerInstall() throws Exception {
        ShadowMediaCodecList.addCodec(hwCodec("c2.hw.avc.decoder", false));
        ShadowMediaCodecList.addCodec(hwCodec("c2.hw.avc.encoder", true));
        Map<String, String> dec = info("getDecoderDeviceInfo");
        Map<String, String> enc = info("getEncoderDeviceInfo");
        // Each codec's name appears under its own key in the decoder and encoder maps.
        assertEquals("c2.hw.avc.decoder", dec.get("davcdn"));
        assertEquals("c2.hw.avc.encoder", enc.get("eavcdn"));
        String d = dec.get("ddil");
        String e = enc.get("edil");
        // The list is a single-quoted JSON-like string that starts with the decoder's mime type
        // and name.
        assertTrue(d, d.startsWith("[{'dmt':'video/avc','dn':'c2.hw.avc.decoder'"));
        assertTrue(d, d.contains("','dvcsw':'") && d.contains("','dvcsh':'"));
        assertTrue(e, e.contains("','evcsw':'") && e.contains("','evcsh':'"));
        // Second calls return null, so the lists are produced only the first time.
        assertNull(info("getDecoderDeviceInfo"));
        assertNull(info("getEncoderDeviceInfo"));
    }
}
