/*
 * Exercises SharedSurfaceTextureHelper under Robolectric. Each test fires the platform's
 * frame-available event by reflection and reads what the frame listener delivers from a blocking
 * queue. Helpers created with the same name share one handler thread. The tests check how long
 * that thread lives across dispose and EGL-context reset, and post work onto it to order steps.
 * Other tests cover render-cache mode, where frames are copied into a small pool of 2D textures,
 * the pool's recycling rules, and reading a texture back into I420 planes with a given stride and
 * slice height.
 */
package org.webrtc.ali;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SharedSurfaceTextureHelperTest {
    // What the platform does when the producer queues a frame.
    static void frameArrives(SurfaceTexture st) {
        // The private static postEventFromNative takes a weak reference to the texture and runs
        // the frame-available listener that the helper registered on it.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(st)));
    }

    // Frames as texture ids, negative for 2D (pool) textures.
    static SurfaceTextureHelper.FrameListener into(LinkedBlockingQueue<Integer> frames) {
        // The intersection cast makes one lambda implement both listener interfaces. Flipping the
        // sign relies on texture ids being positive, so the sign alone tells the two texture kinds
        // apart.
        return (SurfaceTextureHelper.FrameListener & SharedSurfaceTextureHelper.FrameListener)
                (id, oes, m, ts) -> frames.add(oes ? id : -id);
    }

    static Thread thread(SharedSurfaceTextureHelper h) {
        // The looper thread behind the helper's handler, used to check when the shared worker
        // thread ends.
        return h.getHandler().getLooper().getThread();
    }

    @Test
    public void deliversOneFrameAtATime() throws Exception {
        // The first argument is the sharing key, and every test uses its own key so helpers from
        // other tests never share its thread.
        SharedSurfaceTextureHelper h = SharedSurfaceTextureHelper.create("sst-a", null);
        LinkedBlockingQueue<Integer> frames = new LinkedBlockingQueue<>();
        h.startListening(into(frames));
        frameArrives(h.getSurfaceTexture());
        Integer first = frames.poll(2, TimeUnit.SECONDS);
        assertNotNull(first);
        assertTrue(first > 0);
        frameArrives(h.getSurfaceTexture());
        // A second frame is not delivered while the first is still out with the listener.
        assertNull("held until returned", frames.poll(200, TimeUnit.MILLISECONDS));
        h.returnTextureFrame();
        // Returning the first frame releases the held one, which arrives on the same OES texture
        // id.
        assertEquals(first, frames.poll(2, TimeUnit.SECONDS));
        h.stopListening();
        // The second frame is still out after stopListening, so it is handed back before dispose.
        h.returnTextureFrame();
        h.dispose();
        // With no other helper on this key, dispose must end the handler thread within two
        // seconds.
        thread(h).join(2000);
        assertFalse(thread(h).isAlive());
    }

    @Test
    public void helpersWithOneKeyShareTheThreadUntilTheLastGoes() throws Exception {
        SharedSurfaceTextureHelper a = SharedSurfaceTextureHelper.create("sst-b", null);
        SharedSurfaceTextureHelper b = SharedSurfaceTextureHelper.create("sst-b", null);
        // Same key, same handler, so both helpers run on one thread.
        assertSame(a.getHandler(), b.getHandler());
        a.dispose();
        // The thread outlives the first dispose because the second helper still uses it.
        assertTrue(thread(b).isAlive());
        b.dispose();
        thread(b).join(2000);
        assertFalse(thread(b).isAlive());
        SharedSurfaceTextureHelper c = SharedSurfaceTextureHelper.create("sst-b", null);
        // Once the last helper is gone, the key starts a fresh thread and handler.
        assertNotSame(b.getHandler(), c.getHandler());
        c.dispose();
    }

    @Test
    public void eglContextChanges() throws Exception {
        EglBase.Context dead = new EglBase.Context() {
            public void release() {}
            public void bindCurrentContext() { throw new RuntimeException("context lost"); }
        };
        // A context whose bindCurrentContext throws makes create give back null instead of a
        // helper.
        assertNull(SharedSurfaceTextureHelper.create("sst-c", "", dead, true));
        SharedSurfaceTextureHelper h = SharedSurfaceTextureHelper.create("sst-c", null);
        assertTrue(thread(h).isAlive());
        LinkedBlockingQueue<Integer> frames = new LinkedBlockingQueue<>();
        h.startListening(into(frames));
        frameArrives(h.getSurfaceTexture());
        int before = frames.poll(2, TimeUnit.SECONDS);
        // Resetting to a null context succeeds and keeps the listener attached.
        assertTrue(h.resetEglContext(null, false));
        frameArrives(h.getSurfaceTexture());
        Integer after = frames.poll(2, TimeUnit.SECONDS);
        assertNotNull("listener kept, frame not held", after);
        // The next frame arrives without returnTextureFrame and on a different texture id, so the
        // reset rebuilt the texture and cleared the held-frame state.
        assertNotEquals("texture rebuilt", before, (int) after);
        // A reset that fails to bind the new context returns false and shuts down this key's
        // thread.
        assertFalse(h.resetEglContext(dead, true));
        thread(h).join(2000);
        assertFalse(thread(h).isAlive());
        SharedSurfaceTextureHelper n = SharedSurfaceTextureHelper.create("sst-c", null);
        assertNotSame(h.getHandler(), n.getHandler());
        n.dispose();
    }

    @Test
    public void manyHelpersCopyFramesIntoPool() throws Exception {
        List<SharedSurfaceTextureHelper> all = new ArrayList<>();
        SharedSurfaceTextureHelper h;
        do {
            // Helpers on one key are created, at most nine, until the newest reports render-cache
            // mode, so the test does not depend on the exact threshold.
            all.add(h = SharedSurfaceTextureHelper.create("sst-e", null));
        } while (!h.isRenderCacheMode() && all.size() < 9);
        assertTrue(h.isRenderCacheMode());
        LinkedBlockingQueue<Integer> frames = new LinkedBlockingQueue<>();
        h.startListening(into(frames));
        int[] got = new int[3];
        for (int i = 0; i < 3; i++) {
            frameArrives(h.getSurfaceTexture());
            got[i] = frames.poll(2, TimeUnit.SECONDS);
        }
        // In cache mode the first two frames come back as distinct 2D copies without any return in
        // between.
        assertTrue("pool copies are 2D", got[0] < 0 && got[1] < 0 && got[0] != got[1]);
        assertTrue("pool of two used up: the OES texture itself", got[2] > 0);
        frameArrives(h.getSurfaceTexture());
        // Once the pool and the OES texture are all out, the next frame is held.
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
        h.returnTextureFrame();
        // The first return frees the oldest copy, and the held frame is copied into it.
        assertEquals("oldest copy recycled", got[0], (int) frames.poll(2, TimeUnit.SECONDS));
        h.stopListening();
        // Disposed while its copy is out: the late return must not release it a second time.
        h.dispose();
        // The copy is still out when dispose runs, so the late return must be handled on the
        // thread, which stays alive for the other helpers.
        h.returnTextureFrame();
        CountDownLatch returned = new CountDownLatch(1);
        // Posting a runnable and awaiting it ensures the queued return has already run on the
        // shared thread.
        h.getHandler().post(returned::countDown);
        assertTrue(returned.await(2, TimeUnit.SECONDS));
        all.remove(h);
        all.add(h = SharedSurfaceTextureHelper.create("sst-e", null));
        // Swapping the disposed helper for a new one keeps the same live count, so the new helper
        // must still be in cache mode.
        assertTrue("the live count still reaches the pool", h.isRenderCacheMode());
        for (SharedSurfaceTextureHelper x : all) {
            x.dispose();
        }
    }

    @Test
    public void resetKeepsOtherHelpersQueuedReturns() throws Exception {
        SharedSurfaceTextureHelper a = SharedSurfaceTextureHelper.create("sst-g", null);
        SharedSurfaceTextureHelper b = SharedSurfaceTextureHelper.create("sst-g", null);
        LinkedBlockingQueue<Integer> frames = new LinkedBlockingQueue<>();
        b.startListening(into(frames));
        frameArrives(b.getSurfaceTexture());
        assertNotNull(frames.poll(2, TimeUnit.SECONDS));
        CountDownLatch running = new CountDownLatch(1);
        // The sleeping runnable keeps the shared thread busy, so b's return stays queued while a
        // resets.
        b.getHandler().post(() -> {
            running.countDown();
            try { Thread.sleep(300); } catch (InterruptedException e) { }
        });
        assertTrue(running.await(2, TimeUnit.SECONDS));
        b.returnTextureFrame();
        // a's reset runs while b's return is still waiting in the queue.
        assertTrue(a.resetEglContext(null, false));
        frameArrives(b.getSurfaceTexture());
        // b gets a new frame only if its queued return survived a's reset.
        assertNotNull("b's frame came back", frames.poll(2, TimeUnit.SECONDS));
        b.stopListening();
        b.returnTextureFrame();
        a.dispose();
        b.dispose();
    }

    @Test
    public void recycledTextureIdQueuedOnce() {
        SharedSurfaceTextureHelper h = SharedSurfaceTextureHelper.create("sst-d", null);
        // An inner-class pool of size two, bound to this helper.
        SharedSurfaceTextureHelper.TextureCachePool pool = h.new TextureCachePool(2);
        pool.recycleTexture(1000);
        // Recycling the same id twice must queue it once: the first acquire gives 1000 and the
        // next finds nothing free and gives 0.
        pool.recycleTexture(1000);
        assertEquals(1000, pool.acquireTexture());
        assertEquals(0, pool.acquireTexture());
        // With no free pool texture, renderToTexture returns its input id unchanged.
        assertEquals("no free texture: input passes through", 42, pool.renderToTexture(42, new float[16]));
        h.dispose();
    }

    // Every pixel the GL stand-in reads back is opaque red: Y 82, U 90, V 240.
    @Implements(GLES20.class)
    public static class RedPixels extends ShadowGLES20 {
        @Implementation
        protected static void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer pixels) {
            // Absolute puts set byte 0 (red) and byte 3 (alpha) of each 4-byte pixel and leave the
            // other bytes and the position unchanged.
            for (int i = 0; i < w * h; i++) {
                ((ByteBuffer) pixels).put(i * 4, (byte) 255).put(i * 4 + 3, (byte) 255);
            }
        }
    }

    static byte[] toI420(SharedSurfaceTextureHelper h, int size, int w, int ht, int stride, int slice) {
        // A direct buffer sized to the whole I420 frame, including stride and slice padding.
        ByteBuffer buf = ByteBuffer.allocateDirect(size);
        h.textureToYUV(buf, w, ht, stride, slice, 5, new float[16]);
        byte[] out = new byte[size];
        // get copies size bytes from the current position, so textureToYUV must leave the position
        // at zero.
        buf.get(out);
        return out;
    }

    @Test
    @Config(shadows = RedPixels.class)
    public void textureReadBackAsI420() {
        SharedSurfaceTextureHelper h = SharedSurfaceTextureHelper.create("sst-f", null);
        byte Y = 82, U = 90, V = (byte) 240;
        // With stride 4, each Y row carries two padding bytes. The chroma planes use half the
        // stride and hold one row each, so U sits at offset 8 and V at 10.
        assertArrayEquals("2x2 in rows of 4", new byte[]{Y, Y, 0, 0, Y, Y, 0, 0, U, 0, V, 0}, toI420(h, 12, 2, 2, 4, 2));
        // Height 3 gives two chroma rows per plane, rounding up, each one byte wide at half of
        // stride 2.
        assertArrayEquals("odd height: two chroma rows", new byte[]{Y, Y, Y, Y, Y, Y, U, U, V, V}, toI420(h, 10, 2, 3, 2, 3));
        h.dispose();
    }
}
