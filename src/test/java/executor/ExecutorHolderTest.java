/*
 * Checks that ExecutorHolder.getInstance returns one shared instance even when eight threads call
 * it at once. It also checks that the instance's lock field holds another ExecutorHolder whose own
 * lock is a plain Object.
 */
package executor;

import static org.junit.Assert.*;

import java.util.concurrent.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutorHolderTest {
    @After
    public void tearDown() {
        ExecutorHolder.instance = null;
    }

    @Test
    public void oneSharedInstanceWrappingKindOne() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(8);
        CountDownLatch go = new CountDownLatch(1);
        // Each task waits on the latch, so all eight call getInstance at nearly the same moment
        // once go is released.
        Callable<ExecutorHolder> get = () -> { go.await(); return ExecutorHolder.getInstance(); };
        java.util.List<Future<ExecutorHolder>> fs = new java.util.ArrayList<>();
        for (int i = 0; i < 8; i++) fs.add(pool.submit(get));
        go.countDown();
        ExecutorHolder h = ExecutorHolder.getInstance();
        for (Future<ExecutorHolder> f : fs) assertSame(h, f.get(5, TimeUnit.SECONDS));
        pool.shutdown();
        // The outer lock is itself an ExecutorHolder, and that inner holder's lock is exactly of
        // class Object.
        assertTrue(h.lock instanceof ExecutorHolder);
        assertEquals(Object.class, ((ExecutorHolder) h.lock).lock.getClass());
    }
}
