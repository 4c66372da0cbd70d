package org.webrtc.ali;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Thread helpers. */
public class j_2 {
    // One background thread, so tasks handed to a(Runnable) run in order.
    private static final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AlivcBackground");
        t.setDaemon(true);
        return t;
    });

    public static <V> V a(Handler handler, Callable<V> callable) {
        return ThreadUtils.invokeAtFrontUninterruptibly(handler, callable);
    }

    public static void a(Handler handler, Runnable runnable) {
        ThreadUtils.invokeAtFrontUninterruptibly(handler, runnable);
    }

    /** Runs the task later, on the background thread. */
    public static void a(Runnable runnable) {
        background.execute(runnable);
    }
}
