package org.webrtc.ali;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    // One background thread, so tasks handed to executeInBackground run in order.
    private static final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        // Daemon, so a queued background task never keeps the process from exiting.
        Thread t = new Thread(r, "AlivcBackground");
        t.setDaemon(true);
        return t;
    });

    /** Runs the task later, on the background thread. */
    public static void executeInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    /**
     * Runs callable on the handler's thread, ahead of queued messages, and waits for its result
     * without giving up on interrupts (the interrupt flag is restored afterwards). On the handler's
     * own thread it runs inline. Exceptions are rethrown unchecked.
     */
    public static <V> V invokeAtFrontUninterruptibly(Handler handler, Callable<V> callable) {
        // Posting and then waiting from the handler's own thread would deadlock, because the task
        // could only run after this call returned.
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw unchecked(e);
            }
        }
        // The one-element arrays let the posted task hand back its result or error. The latch's
        // countDown makes those writes visible to the waiting thread.
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = handler.postAtFrontOfQueue(new Runnable() {
            public void run() {
                try {
                    result[0] = callable.call();
                } catch (Throwable t) {
                    error[0] = t;
                }
                // Always reached, because every Throwable is caught above, so the waiter is always
                // released.
                done.countDown();
            }
        });
        // A quit looper would never run the task.
        if (!posted) {
            throw new IllegalStateException("Handler thread is not running");
        }
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw unchecked(error[0]);
        }
        @SuppressWarnings("unchecked")
        V value = (V) result[0];
        return value;
    }

    /**
     * Runnable form of the call above; the null result is discarded.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable runnable) {
        invokeAtFrontUninterruptibly(handler, new Callable<Void>() {
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * Errors are thrown from here as they are. Other checked exceptions are wrapped in a
     * RuntimeException with the original as its cause.
     */
    private static RuntimeException unchecked(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }
}
