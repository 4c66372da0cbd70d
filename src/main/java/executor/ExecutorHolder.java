package executor;

import base.BaseExecutor;

import java.util.concurrent.Executors;

public final class ExecutorHolder extends BaseExecutor {
    public static volatile ExecutorHolder instance;
    public final Object lock;

    public ExecutorHolder(int i) {
        super();
        if (i == 1) {
            // Kind 1 owns a plain lock object and starts a four-thread pool.
            this.lock = new Object();
            Executors.newFixedThreadPool(4, new WorkerThreadFactory());
        } else {
            // Any other kind wraps a kind-1 instance.
            this.lock = new ExecutorHolder(1);
        }
    }

    /**
     * The volatile field plus the second check under the lock mean only one kind-0 instance is
     * ever built, and other threads see it fully constructed.
     */
    public static ExecutorHolder getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ExecutorHolder.class) {
            if (instance == null) {
                instance = new ExecutorHolder(0);
            }
        }
        return instance;
    }
}
