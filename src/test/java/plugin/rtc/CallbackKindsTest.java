/*
 * Checks three dispatch classes that choose their behaviour from an integer kind given to the
 * constructor. DispatchingHandler converts media objects to and from Bundles, builds extractors
 * and forwards callbacks. ChannelCallDispatcher forwards calls to the target it holds, and
 * DispatchRunnable does one action per kind when run. The tests also cover little-endian reads in
 * ApkSigBlockUtils and ByteFormatter. Callbacks append to the shared got list, and the static
 * ValueHolder value is cleared after each test.
 */
package plugin.rtc;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.G_2;
import androidx.media3.common.*;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;
import androidx.media3.exoplayer.source.preload.PreloadException;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleExtractor;
import androidx.media3.extractor.ts.SeiReader;

import events.EventSource;
import items.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import supply.ValueHolder;

@RunWith(RobolectricTestRunner.class)
public class CallbackKindsTest {
    final List<Object> got = new ArrayList<>();

    @After
    public void tearDown() {
        // ByteFormatter kind 1 reads this static value, so it is reset to keep one test's value
        // from leaking into another.
        ValueHolder.instance.value = null;
    }

    static Object apply(int kind, Object o) {
        return new DispatchingHandler(kind).apply(o);
    }

    @Test
    public void handlerBundleKindsRoundTrip() {
        // Kind 6 turns a Label into a form that kind 5 turns back into a Label.
        Label l = (Label) apply(5, apply(6, new Label("en", "Main")));
        assertEquals("Main", l.value);
        // Kind 7 builds a Bundle that holds the label's language under "language".
        assertEquals("en", ((Bundle) apply(7, l)).getString("language"));
        // Pairs 8 and 10, 9 and 11, 16 and 17, and 18 and 19 round-trip in the same way; each
        // check reads back one field.
        assertEquals(3, ((StreamKey) apply(10, apply(8, new StreamKey(1, 2, 3)))).streamIndex);
        Uri u = Uri.parse("http://x/s.vtt");
        assertEquals(u, ((MediaItem.SubtitleConfiguration) apply(11, apply(9, new MediaItem.SubtitleConfiguration(u, "text/vtt", "de")))).uri);
        assertArrayEquals(new int[]{4}, ((TrackSelectionOverride) apply(17, apply(16, new TrackSelectionOverride(new int[]{4})))).trackIndices);
        assertArrayEquals(new boolean[]{true}, ((Tracks.Group) apply(19, apply(18, new Tracks.Group(new int[]{4}, new boolean[]{true})))).trackSelected);
        // For Cue the pair runs the other way round: 21 first, then 20.
        assertEquals("hi", ((Cue) apply(20, apply(21, new Cue("hi", null)))).text.toString());
        Bundle b = new Bundle();
        b.putLong("durationUs", 9);
        b.putInt("windowIndex", 2);
        b.putString("id", "f");
        // Kinds 13, 14 and 15 each build an object from the same Bundle, reading the key that
        // matches their type.
        assertEquals(9, ((Timeline.Window) apply(13, b)).durationUs);
        assertEquals(2, ((Timeline.Period) apply(14, b)).windowIndex);
        assertEquals("f", ((Format) apply(15, b)).id);
        // Kind 6 casts its input to Label, so a Bundle fails.
        assertThrows(ClassCastException.class, () -> apply(6, b));
    }

    @Test
    public void handlerExtractorKinds() throws Exception {
        // The constructor's declaring class shows which extractor kinds 25 and 26 produce.
        assertEquals(FlacExtractor.class, new DispatchingHandler(25).getConstructor().getDeclaringClass());
        assertEquals(AmrExtractor.class, new DispatchingHandler(26).getConstructor().getDeclaringClass());
        // Kind 27 produces no extractors, and kind 28 produces an AmrExtractor first.
        assertEquals(0, new DispatchingHandler(27).createExtractors().length);
        assertTrue(new DispatchingHandler(28).createExtractors()[0] instanceof AmrExtractor);
        DispatchingHandler h = new DispatchingHandler(29);
        Extractor[] e = h.createExtractors(Uri.parse("file:///a"), null);
        assertTrue(e.length == 1 && e[0] instanceof FlacExtractor);
        // Both setters return the handler itself, so calls can be chained.
        assertSame(h, h.setSubtitleParserFactory(null));
        assertSame(h, h.experimentalSetTextTrackTranscodingEnabled(true));
    }

    @Test
    public void handlerForwardingCallbacks() throws Exception {
        DispatchingHandler h = new DispatchingHandler(0);
        FlagSet flags = new FlagSet();
        // invoke passes the flags object on to the analytics listener, and the order in got proves
        // it ran before the player listener.
        h.invoke((androidx.media3.exoplayer.analytics.AnalyticsListener) got::add, flags);
        h.invoke((Player.Listener) () -> got.add("first"));
        assertEquals(Arrays.asList(flags, "first"), got);
        assertEquals("k", h.buildCacheKey(new DataSpec(Uri.parse("http://h/a"), "k")));
        // buildCacheKey uses the DataSpec's key when it has one and the URI string when the key is
        // null.
        assertEquals("http://h/a", h.buildCacheKey(new DataSpec(Uri.parse("http://h/a"), null)));
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        View v = new View(a);
        v.setFocusable(true);
        a.setContentView(v);
        // run reports whether the view has focus, so it is false until requestFocus succeeds on
        // the focusable view in the activity's content.
        assertFalse(h.run(v));
        v.requestFocus();
        assertTrue(h.run(v));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // decode turns the PNG bytes into a bitmap, and the width of 3 shows the image came back
        // intact.
        assertEquals(3, h.decode(png.toByteArray(), png.size()).getWidth());
    }

    @Test
    public void dispatcherKindSwitches() {
        CuesWithTiming cues = new CuesWithTiming();
        SubtitleExtractor ex = new SubtitleExtractor();
        // Kind 7 hands the cues to the SubtitleExtractor, and kind 0 hands them to a CuesListener.
        new ChannelCallDispatcher(7, ex).accept(cues);
        new ChannelCallDispatcher(0, (subtitle.CuesListener) got::add).accept(cues);
        assertEquals(Arrays.asList(cues), ex.samples);
        assertEquals(Arrays.asList(cues), got);
        // Kind 7 casts its target to SubtitleExtractor, so a list target fails.
        assertThrows(ClassCastException.class, () -> new ChannelCallDispatcher(7, got).accept(cues));
        BasePreloadManager.Listener pl = new BasePreloadManager.Listener() {
            public void onCompleted(MediaSource s) { got.add(s); }
            public void onError(PreloadException e) { got.add(e); }
        };
        MediaSource src = new MediaSource() {};
        PreloadException err = new PreloadException("x");
        // On invoke, kind 2 calls onCompleted with the held source and kind 3 calls onError with
        // the held exception.
        new ChannelCallDispatcher(2, src).invoke(pl);
        new ChannelCallDispatcher(3, err).invoke(pl);
        assertEquals(Arrays.asList(cues, src, err), got);
    }

    @Test
    public void dispatcherForwardsToTarget() {
        SeiReader sei = new SeiReader();
        ParsableByteArray buf = new ParsableByteArray();
        // The int time 42 is recorded as the long 42.
        new ChannelCallDispatcher(0, sei).consume(42, buf);
        assertEquals(Arrays.asList(42L), sei.timesUs);
        TrackGroup g = new TrackGroup();
        List infos = new ChannelCallDispatcher(0, new DefaultTrackSelector.Parameters()).create(1, g, new int[]{4, 3});
        // create builds one TrackInfo per support value, and the second entry takes 3 from index 1
        // of the array.
        assertEquals(3, ((DefaultTrackSelector.TrackInfo) infos.get(1)).formatSupport);
        RandomTrackSelection sel = (RandomTrackSelection) new ChannelCallDispatcher(0, new RandomTrackSelection.Factory())
                .createAdaptiveTrackSelection(new ExoTrackSelection.Definition(g, new int[]{1}));
        // The factory's adaptive selection keeps the group from the definition it was given.
        assertSame(g, sel.group);
        new ChannelCallDispatcher(0, (io.flutter.embedding.android.KeyboardManager.Responder.OnKeyEventHandledCallback) got::add)
                .onFrameworkResponse(true);
        assertEquals(Arrays.asList(true), got);
        ChannelCallDispatcher types = new ChannelCallDispatcher(0, new Class[]{TextView.class});
        // With a class array as target, run is true when the view is an instance of one of the
        // classes: Button extends TextView, and a plain View does not.
        assertTrue(types.run(new Button(RuntimeEnvironment.getApplication())));
        assertFalse(types.run(new View(RuntimeEnvironment.getApplication())));
        // With 44100 as the first argument, 1000 µs maps to 44; 1000 × 44100 / 1,000,000 is 44.1.
        assertEquals(44, new ChannelCallDispatcher(0, new FlacStreamMetadata(44100, 100)).timeUsToTargetTime(1000));
    }

    @Test
    public void runnableAttachesHandleBeforeNotifying() {
        // The array lets both lambdas read the item even though it is created after the handle.
        ManagedItem[] mi = new ManagedItem[1];
        ItemHandle h = new ItemHandle(1, null, () -> got.add(mi[0].handle));
        mi[0] = new ManagedItem(() -> got.add(mi[0].handle));
        new DispatchRunnable(1, mi[0], h).run();
        // One callback runs before the handle is set on the item and the other after it, so the
        // first value recorded is null and the second is the handle.
        assertEquals(Arrays.asList(null, h), got);
    }

    /**
     * Kind 2 moves the item from pending to attached. It keeps the id in byId only when the holder
     * reports persistent, and notifies the item before the item that was already attached.
     */
    void attach(boolean persistent) {
        // got is shared by both calls, so it is cleared first.
        got.clear();
        SelectionRegistry r = new SelectionRegistry();
        ManagedItem old = new ManagedItem(() -> got.add("old"));
        ManagedItem item = new ManagedItem(() -> got.add("item"));
        item.handle = new ItemHandle(5, new ItemHolder(() -> persistent), null);
        r.attachedItems.add(old);
        r.pendingItems.add(item);
        r.byId.put(5, item);
        new DispatchRunnable(2, r, item).run();
        assertTrue(r.pendingItems.isEmpty() && r.attachedItems.contains(item));
        assertEquals(persistent, r.byId.containsKey(5));
        assertEquals(Arrays.asList("item", "old"), got);
    }

    @Test
    public void runnableMovesPendingItemAndDropsIdUnlessPersistent() {
        attach(false);
        attach(true);
    }

    @Test
    public void runnableForwardingKinds() {
        // Kind 0 sends the value to an event sink.
        new DispatchRunnable(0, (io.flutter.plugin.common.EventChannel.EventSink) got::add, "ev").run();
        SimpleBasePlayer p = new SimpleBasePlayer();
        p.listeners.listeners.add("L");
        // Kinds 3 and 5 pass each listener of the player or event source to the event, and kind 4
        // passes the observer's network type to the listener.
        new DispatchRunnable(3, p, (events.ListenerEvent) got::add).run();
        EventSource es = new EventSource();
        es.listeners.add("M");
        new DispatchRunnable(5, es, (events.ListenerEvent) got::add).run();
        NetworkTypeObserver o = new NetworkTypeObserver();
        o.networkType = 2;
        new DispatchRunnable(4, o, (NetworkTypeObserver.Listener) got::add).run();
        // Kind 6 passes the value to the dispatcher, kind 7 the track config to the audio sink
        // listener, and kind 10 the typeface to the callback.
        new DispatchRunnable(6, new AudioRendererEventListener.EventDispatcher(got::add), "dec").run();
        AudioSink.AudioTrackConfig cfg = new AudioSink.AudioTrackConfig();
        new DispatchRunnable(7, (AudioSink.Listener) got::add, cfg).run();
        new DispatchRunnable(10, (widget.TypefaceCallback) got::add, Typeface.DEFAULT).run();
        assertEquals(Arrays.asList("ev", "L", "M", 2, "dec", cfg, Typeface.DEFAULT), got);
        SphericalGLSurfaceView sv = new SphericalGLSurfaceView();
        SurfaceTexture st = new SurfaceTexture(0);
        // Kind 8 stores the surface texture on the spherical view.
        new DispatchRunnable(8, sv, st).run();
        assertSame(st, sv.surfaceTexture);
        G_2 d = new G_2();
        activity.BackPressedCallback cb = new activity.BackPressedCallback() {};
        // Kind 9 adds the callback to the callbacks list of its first argument.
        new DispatchRunnable(9, d, cb).run();
        assertEquals(Arrays.asList(cb), d.callbacks);
        // Kind 0 casts its target to an event sink, so a String fails.
        assertThrows(ClassCastException.class, () -> new DispatchRunnable(0, "no sink", "ev").run());
    }

    @Test
    public void signingBlockHelpers() {
        assertEquals("APK Sig Block 42", new String(ApkSigBlockUtils.apkSigBlockMagic));
        byte[] b = {9, 1, 0, 0, (byte) 0x80, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        // Bytes 1 to 4 are 01 00 00 80, which read little-endian give 0x80000001.
        assertEquals(0x80000001, ApkSigBlockUtils.readIntLe(b, 1));
        // The long read at the same offset takes eight bytes, and the four ff bytes fill the high
        // half.
        assertEquals(0xffffffff80000001L, ApkSigBlockUtils.readLongLe(b, 1));
        // The lone 0x80 byte is not sign-extended, so each byte is taken as unsigned.
        assertEquals(0x80L, ApkSigBlockUtils.readLongLe(new byte[]{(byte) 0x80, 0, 0, 0, 0, 0, 0, 0}, 0));
        // An int read at offset 6 needs bytes 6 to 9, and index 9 is past the end of the nine-byte
        // array.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ApkSigBlockUtils.readIntLe(b, 6));
        ByteFormatter f = new ByteFormatter(0);
        // Kind 0 gives two lowercase hex digits per byte: -1 is taken unsigned as ff, and 10 is
        // zero-padded to 0a.
        assertEquals("ff", f.invoke((byte) -1));
        assertEquals("0a", f.invoke((byte) 10));
        ValueHolder.instance.value = "v";
        // Kind 1 ignores its argument and returns the static ValueHolder value.
        assertEquals("v", new ByteFormatter(1).invoke(null));
    }
}
