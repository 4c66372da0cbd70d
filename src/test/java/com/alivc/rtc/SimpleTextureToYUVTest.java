/*
 * Tests for SimpleTextureToYUV, which reads a texture into I420-sized bytes either synchronously
 * or through a callback. With a false constructor flag, reads go to a worker thread; with true,
 * only the thread that initialized it may read. Async callbacks are checked to arrive on the main
 * looper, so the tests idle that looper to deliver them. The tests cover release while a read is
 * still queued, dropping callbacks after release, re-initializing, and rebinding to a new context
 * and size. @Before loads the native library and requires that to succeed.
 */
package com.alivc.rtc;

import static org.junit.Assert.*;

import android.os.Looper;

import com.alivc.rtc.loader.NativeLibraryLoader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SimpleTextureToYUVTest {
    @Before
    public void load() {
        assertTrue(NativeLibraryLoader.load(RuntimeEnvironment.getApplication(), ""));
    }

    // A 4x2 blank frame from the stand-in: 8 Y bytes of 16, then 4 chroma bytes of 128.
    static void assertBlank(byte[] yuv) {
        assertEquals(12, yuv.length);
        // For 4x2, 4*2*3/2 = 12 bytes; index 7 is the last luma byte and index 8 the first chroma
        // byte.
        assertEquals(16, yuv[7]);
        assertEquals((byte) 128, yuv[8]);
    }

    /**
     * Polls up to 200 times at 10 ms, about 2 s, idling the main looper each time so that the
     * posted callback runs; a failure yields an empty array and a timeout yields null.
     */
    static byte[] awaitAsync(SimpleTextureToYUV s, int texture) throws InterruptedException {
        AtomicReference<byte[]> got = new AtomicReference<>();
        s.readTextureToYUVAsync(texture, (data, ok) -> {
            // The callback must run on the main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            got.set(ok ? data : new byte[0]);
        });
        for (int i = 0; i < 200 && got.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return got.get();
    }

    @Test
    public void readsTextureOnWorkerThread() throws Exception {
        SimpleTextureToYUV s = new SimpleTextureToYUV(false);
        assertTrue(s.initialize(0x1234, 4, 2));
        assertBlank(s.readTextureToYUV(5));
        assertBlank(awaitAsync(s, 5));
        // Texture 0 gives null, after release reads give null, and a second initialize makes the
        // object usable again.
        assertNull("invalid texture", s.readTextureToYUV(0));
        s.release();
        assertNull("released", s.readTextureToYUV(5));
        assertTrue("usable again", s.initialize(0x1234, 4, 2));
        assertBlank(s.readTextureToYUV(5));
        s.release();
    }

    @Test
    public void syncReadStillQueuedAtReleaseFails() throws Exception {
        SimpleTextureToYUV s = new SimpleTextureToYUV(false);
        assertTrue(s.initialize(0x1234, 4, 2));
        CountDownLatch busy = new CountDownLatch(1), go = new CountDownLatch(1);
        // A sync request whose callback keeps the worker busy, so the next one stays queued.
        ReflectionHelpers.callInstanceMethod(s, "readTextureToYUV", ClassParameter.from(int.class, 5),
                ClassParameter.from(SimpleTextureToYUV.ReadMode.class, SimpleTextureToYUV.ReadMode.SYNC),
                ClassParameter.from(SimpleTextureToYUV.YUVCallback.class, (SimpleTextureToYUV.YUVCallback) (d, ok) -> {
                    busy.countDown();
                    try { go.await(); } catch (InterruptedException e) { }
                }));
        // Waits until the worker is inside the blocking callback.
        assertTrue(busy.await(2, TimeUnit.SECONDS));
        byte[][] got = {new byte[1]};
        // This read queues behind the blocked one; got starts non-null, so a null result proves
        // that the read was answered.
        Thread reader = new Thread(() -> got[0] = s.readTextureToYUV(5));
        reader.setDaemon(true);
        reader.start();
        // Gives the reader time to enqueue before release.
        Thread.sleep(100);
        // Opens the gate 100 ms later, so release() starts while the worker is still blocked.
        new Thread(() -> { try { Thread.sleep(100); } catch (InterruptedException e) { } go.countDown(); }).start();
        s.release();
        reader.join(2000);
        assertFalse("queued read answered", reader.isAlive());
        // The queued read finishes with null instead of hanging.
        assertNull(got[0]);
    }

    @Test
    public void readsTextureOnAttachedThreadOnly() throws Exception {
        SimpleTextureToYUV s = new SimpleTextureToYUV(true);
        assertTrue(s.initialize(0x1234, 4, 2));
        assertBlank(s.readTextureToYUV(5));
        assertBlank(awaitAsync(s, 5));
        byte[][] other = {new byte[1]};
        Thread t = new Thread(() -> other[0] = s.readTextureToYUV(5));
        t.start();
        t.join();
        // With the attached flag, a read from any other thread returns null.
        assertNull("wrong thread", other[0]);
        s.release();
        assertNull(s.readTextureToYUV(5));
    }

    @Test
    public void initializeAndRebindRules() {
        SimpleTextureToYUV s = new SimpleTextureToYUV(true);
        // A zero context or a zero width makes initialize fail.
        assertFalse(s.initialize(0, 4, 2));
        assertFalse(s.initialize(0x1234, 0, 2));
        assertTrue(s.initialize(0x1234, 4, 2));
        // Rebinding to the same context returns true but keeps the old 4-wide size.
        assertTrue(s.makeContextBinded(0x1234, 8, 8));
        assertEquals("same context keeps the size", 4, s.getWidth());
        // A new context takes the new size, so a read returns 8*8*3/2 = 96 bytes.
        assertTrue(s.makeContextBinded(0x5678, 8, 8));
        assertEquals(8 * 8 * 3 / 2, s.readTextureToYUV(5).length);
        try {
            // ASYNC is refused by the two-argument overload with IllegalArgumentException.
            s.readTextureToYUV(5, SimpleTextureToYUV.ReadMode.ASYNC);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        s.release();
    }

    @Test
    public void asyncResultAfterReleaseIsDropped() throws Exception {
        SimpleTextureToYUV s = new SimpleTextureToYUV(true);
        assertTrue(s.initialize(0x1234, 4, 2));
        boolean[] called = {false};
        s.readTextureToYUVAsync(5, (data, ok) -> called[0] = true);
        // Release happens before the main looper runs, and the pending callback is never
        // delivered.
        s.release();
        ShadowLooper.idleMainLooper();
        assertFalse(called[0]);
    }
}
