/*
 * Reads a GL texture into a byte array of width*height*3/2 bytes through a native converter,
 * either on the caller's own thread or on a dedicated worker thread, as chosen at construction.
 * initialize must succeed before any read. In attached mode it builds the converter on the calling
 * thread, and only that thread may read afterwards. In worker mode it starts ReadWorkerThread and
 * blocks until that thread reports success or failure. SYNC reads block until a callback answers,
 * ASYNC results go through the main looper, and mIsReleased silences callbacks that arrive after
 * release.
 */
package com.alivc.rtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.aio.keep.CalledByNative;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

 /**
 * 纹理转YUV转换器
 */
@CalledByNative
public class SimpleTextureToYUV {
    private static final String TAG = "SimpleTexture2YUV";

    private int mWidth;
    private int mHeight;

    /**
     * Zero means no converter exists; each read path checks it before touching native code.
     */
    private long mConverterHandle = 0;
    /**
     * Kept so makeContextBinded can skip rebuilding when the same context handle comes back;
     * release does not clear it.
     */
    private long mLastContextHandle = 0;
    /**
     * Volatile because the worker and main-thread callbacks read it to decide whether to deliver
     * results after release.
     */
    private volatile boolean mIsReleased = false;

    /**
     * Set only in attached mode; readTextureToYUVDirect refuses calls from any other thread.
     */
    private Thread mCurrentThread = null;

    private ReadWorkerThread mWorkerThread;

    private boolean mAttachToCurrentThread;

    /**
     * Immutable unit of work placed on the worker's queue; the callback may be null only for
     * internal SYNC use paths that ignore results.
     */
    public static class ReadRequest {
        final int texture;
        final ReadMode mode;
        final YUVCallback callback;

        public ReadRequest(int texture, ReadMode mode, YUVCallback callback) {
            this.texture = texture;
            this.mode = mode;
            this.callback = callback;
        }
    }


    // Entry point used by the main-thread poster to deliver a result
    public static void dispatchYUVReady(SimpleTextureToYUV converter, YUVCallback callback, byte[] data) {
        converter.notifyYUVReady(callback, data);
    }

    /**
     * Routes by the threading mode fixed in the constructor; the ReadMode only decides how the
     * result is delivered.
     */
    private void readTextureToYUV(int texture,
                                  ReadMode mode,
                                  YUVCallback callback) {
        if (mAttachToCurrentThread) {
            readTextureToYUVOnCurrentThread(texture, mode, callback);
        } else {
            readTextureToYUVOnWorkThread(texture, mode, callback);
        }
    }

    public byte[] readTextureToYUV(int texture) {
        return readTextureToYUV(texture, ReadMode.SYNC);
    }

    /**
     * Only SYNC is accepted because there is no callback to receive an ASYNC result.
     */
    public byte[] readTextureToYUV(int texture, ReadMode mode) {
        if (mode != ReadMode.SYNC) {
            throw new IllegalArgumentException("Async mode requires callback");
        }

        // Attached mode reads inline, skipping the callback and lock machinery below.
        if(mAttachToCurrentThread) {
            return readTextureToYUVDirect(texture);
        }

        // One-element arrays act as mutable holders the anonymous callback can write, since
        // captured locals must be effectively final.
        final Object lock = new Object();
        final byte[][] result = new byte[1][];
        final boolean[] done = new boolean[]{false};

        // If the converter is not ready, the callback fires before this call returns, so done is
        // already true and the wait loop never blocks.
        readTextureToYUV(texture, mode, new YUVCallback() {
            @Override
            public void onYUVReady(byte[] data, boolean success) {
                synchronized (lock) {
                    result[0] = success ? data : null;
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            while (!done[0]) {
                try {
                    // The 5 second timeout only re-checks the flag, so the loop keeps waiting
                    // until the callback runs. If the worker stops with the request still queued,
                    // it fails the request on its way out.
                    lock.wait(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "Sync read interrupted", e);
                    return null;
                }
            }
        }

        return result[0];
    }

    public SimpleTextureToYUV(boolean attachToCurrentThread) {
        mAttachToCurrentThread = attachToCurrentThread;
    }

    /**
     * Prefers the GL context already current on this thread and falls back to the handle the
     * caller passed, so the native converter shares textures with whichever context applies.
     */
    private boolean initializeOnCurrentThread(long egl10SharedContextHandle) {
        mCurrentThread = Thread.currentThread();
        Log.i(TAG, "Initializing on current thread: " + mCurrentThread.getName());

        boolean hasCurrentGLContext = nativeHasCurrentGLContext();
        Log.i(TAG, "Current thread has GL context: " + hasCurrentGLContext);
        
        long contextHandle;
        if (hasCurrentGLContext) {
            contextHandle = nativeGetCurrentGLContext();
            Log.i(TAG, "Using current GL context: 0x" + Long.toHexString(contextHandle));
        } else {
            contextHandle = egl10SharedContextHandle;
            Log.i(TAG, "Creating shared GL context from handle: 0x" + Long.toHexString(contextHandle));
        }

        mConverterHandle = nativeCreateConverter(contextHandle, mWidth, mHeight);
        if (mConverterHandle != 0) {
            Log.i(TAG, String.format("Converter initialized on current thread: %dx%d, handle: 0x%x",
                    mWidth, mHeight, mConverterHandle));
            return true;
        } else {
            Log.e(TAG, "Failed to create converter on current thread");
            return false;
        }
    }

    /**
     * Blocks the caller until the worker has tried to create its converter; the worker holds lock
     * while creating, then sets a flag and notifies, so the flags are settled when this loop
     * exits.
     */
    private boolean initializeOnNewThread(long egl10SharedContextHandle) {
        mWorkerThread = new ReadWorkerThread(egl10SharedContextHandle, mWidth, mHeight);
        mWorkerThread.start();

        synchronized (mWorkerThread.lock) {
            while (!mWorkerThread.initialized && !mWorkerThread.initFailed) {
                try {
                    mWorkerThread.lock.wait(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "Initialization interrupted", e);
                    return false;
                }
            }
        }

        // On failure the worker's run has already returned, so stop and join only make sure it has
        // finished before the reference is dropped.
        if (mWorkerThread.initFailed) {
            mWorkerThread.requestStop();
            try {
                mWorkerThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            mWorkerThread = null;
            return false;
        }

        mConverterHandle = mWorkerThread.converterHandle;
        Log.i(TAG, String.format("Converter initialized on worker thread: %dx%d, handle: 0x%x",
                mWidth, mHeight, mConverterHandle));
        // initialized is set only with a nonzero handle, so this is true whenever the loop ended
        // on success.
        return mConverterHandle != 0;
    }

    /**
     * The success flag is derived from the data, so a null array always reports failure.
     */
    private void notifyYUVReady(YUVCallback callback, byte[] data) {
        if (!mIsReleased && callback != null) {
            callback.onYUVReady(data, data != null);
        }
    }

    private native long nativeCreateConverter(long eglContext, int width, int height);

    private native boolean nativeReadTextureToYUV(long converterHandle, int texture, byte[] yuvBuffer);

    private native void nativeReleaseConverter(long converterHandle);

    private native boolean nativeHasCurrentGLContext();

    private native long nativeGetCurrentGLContext();

    /**
     * All three guards return null instead of throwing, which the SYNC wrapper passes straight
     * back to the caller.
     */
    private byte[] readTextureToYUVDirect(int texture) {
        if (mIsReleased || mConverterHandle == 0) {
            Log.w(TAG, "Converter not ready or released");
            return null;
        }

        if (texture <= 0) {
            Log.e(TAG, "Invalid texture ID: " + texture);
            return null;
        }

        Thread currentThread = Thread.currentThread();
        if (currentThread != mCurrentThread) {
            Log.e(TAG, "readTextureToYUVDirect called from wrong thread");
            return null;
        }

        try {
            // A fresh buffer per call, so returned arrays are never overwritten by later reads.
            byte[] yuvBuffer = new byte[getYUVBufferSize()];
            boolean success = nativeReadTextureToYUV(mConverterHandle, texture, yuvBuffer);
            if (!success) {
                Log.e(TAG, "Direct YUV conversion failed");
                return null;
            }
            return yuvBuffer;
        } catch (Exception e) {
            Log.e(TAG, "Exception in direct YUV conversion", e);
            return null;
        }
    }

    /**
     * SYNC with a callback answers on the calling thread; ASYNC defers delivery to the main looper
     * even though the read itself has already finished here.
     */
    private void readTextureToYUVOnCurrentThread(int texture,
                                                 ReadMode mode,
                                                 YUVCallback callback) {
        byte[] data = readTextureToYUVDirect(texture);
        
        if (mode == ReadMode.SYNC) {
            if (callback != null) {
                callback.onYUVReady(data, data != null);
            }
        } else {
            new Handler(Looper.getMainLooper())
                    .post(new MainThreadYUVPoster(this, callback, data,8));
        }
    }

    /**
     * Failures found here call the callback on the caller's thread, not the main thread, even for
     * ASYNC requests.
     */
    private void readTextureToYUVOnWorkThread(int texture,
                                              ReadMode mode,
                                              YUVCallback callback) {
        if (mIsReleased || mWorkerThread == null || mConverterHandle == 0) {
            Log.w(TAG, "Converter not ready or released");
            if (callback != null) {
                callback.onYUVReady(null, false);
            }
            return;
        }

        if (texture <= 0) {
            Log.e(TAG, "Invalid texture ID: " + texture);
            if (callback != null) {
                callback.onYUVReady(null, false);
            }
            return;
        }

        ReadRequest request = new ReadRequest(texture, mode, callback);

        // Once the worker is stopping, submit drops the request and answers only SYNC callers.
        mWorkerThread.submit(request);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (!mIsReleased && mConverterHandle != 0) {
                Log.w(TAG, "SimpleTextureToYUV was not properly released, cleaning up in finalize");

                if (mAttachToCurrentThread) {
                    nativeReleaseConverter(mConverterHandle);
                } else {
                    if (mWorkerThread != null) {
                        mWorkerThread.requestStop();
                    }
                }

                mConverterHandle = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in finalize", e);
        } finally {
            super.finalize();
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * 1.5 bytes per pixel, multiplied before dividing: 640x480 gives 307200*3/2 = 460800, and an
     * odd product such as 3x3 gives 27/2 = 13.
     */
    public int getYUVBufferSize() {
        return mWidth * mHeight * 3 / 2;
    }

    /**
     * A zero handle or non-positive size fails before any state changes; otherwise the size and
     * handle are stored first, because both init paths read mWidth and mHeight.
     */
    public boolean initialize(long eglContextHandle, int width, int height){
        if (eglContextHandle == 0 || width <= 0 || height <= 0) {
            Log.e(TAG, "Invalid parameters for initialization");
            return false;
        }

        mWidth = width;
        mHeight = height;
        mLastContextHandle = eglContextHandle;
        mIsReleased = false;

        if (mAttachToCurrentThread) {
            return initializeOnCurrentThread(eglContextHandle);
        } else {
            return initializeOnNewThread(eglContextHandle);
        }
    }

    public boolean isAttachedToCurrentThread() {
        return mAttachToCurrentThread;
    }

    /**
     * A handle equal to the last one returns true at once without checking width or height, so new
     * dimensions only take effect with a different handle.
     */
    public boolean makeContextBinded(long eglContextHandle, int width, int height) {
        if(eglContextHandle == mLastContextHandle) {
            return true;
        }

        release();
        return initialize(eglContextHandle, width, height);
    }

    public void readTextureToYUVAsync(int texture,
                                      YUVCallback callback) {
        if (callback == null) {
            Log.e(TAG, "Callback cannot be null for async mode");
            return;
        }
        readTextureToYUV(texture, ReadMode.ASYNC, callback);
    }

    /**
     * mIsReleased is set first so callbacks already posted to the main looper see it and stay
     * silent.
     */
    public void release() {
        Log.i(TAG, "Releasing converter");
        mIsReleased = true;

        if (mAttachToCurrentThread) {
            if (mConverterHandle != 0) {
                try {
                    nativeReleaseConverter(mConverterHandle);
                } catch (Exception e) {
                    Log.e(TAG, "Exception during converter release", e);
                }
                mConverterHandle = 0;
            }
            mCurrentThread = null;
        } else {
            if (mWorkerThread != null) {
                // The worker frees the native converter in its own finally block; this side only
                // waits up to 3 seconds for it and zeroes its copy of the handle.
                mWorkerThread.requestStop();
                
                try {
                    mWorkerThread.join(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.w(TAG, "Release interrupted", e);
                }
                
                mWorkerThread = null;
            }
            mConverterHandle = 0;
        }

        Log.i(TAG, "Converter released");
    }

    @com.aliyun.aio.keep.Visible
    public enum ReadMode {
        SYNC,
        ASYNC
    }
    
    @com.aliyun.aio.keep.Visible
    public interface YUVCallback {
        void onYUVReady(byte[] yuvData, boolean success);
    }

    /**
     * Owns the native converter for worker mode: it creates it, serves queued reads one at a time
     * in FIFO order, and frees it when the loop ends.
     */
    public class ReadWorkerThread extends Thread {
        /**
         * Holds ReadRequest objects and the STOP_TOKEN sentinel, hence the Object element type.
         */
        private final BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<>();

        final Object lock = new Object();

        volatile boolean initialized = false;
        volatile boolean initFailed = false;
        volatile boolean stopRequested = false;
        volatile long converterHandle = 0;

        private final long contextHandle;
        private final int width;
        private final int height;

        /**
         * Compared by identity, so no ReadRequest can be mistaken for it.
         */
        private final Object STOP_TOKEN = new Object();

        public ReadWorkerThread(long contextHandle, int width, int height) {
            super("TextureYUVWorker");
            this.contextHandle = contextHandle;
            this.width = width;
            this.height = height;
        }

        // Entry point used by the error poster to report a failed request
        public static void dispatchCancelled(ReadWorkerThread worker, ReadRequest request) {
            worker.notifyCancelled(request);
        }

        /**
         * The flag alone would be seen within one 100 ms poll; the token wakes a waiting poll at
         * once.
         */
        public void requestStop() {
            stopRequested = true;
            taskQueue.offer(STOP_TOKEN);
        }

        /**
         * Requests submitted after requestStop are dropped; only a SYNC one is told it failed.
         */
        public void submit(ReadRequest request) {
            if (!stopRequested) {
                taskQueue.offer(request);
            } else {
                failSync(request);
            }
        }

        @Override
        public void run() {
            Log.i(TAG, "Worker thread started");

            // Creating the converter while holding lock means the initializing caller cannot read
            // the flags until creation has finished.
            synchronized (lock) {
                try {
                    converterHandle = nativeCreateConverter(contextHandle, width, height);
                    if (converterHandle != 0) {
                        initialized = true;
                        Log.i(TAG, "Converter initialized in worker thread");
                    } else {
                        initFailed = true;
                        Log.e(TAG, "Failed to initialize converter");
                    }
                } catch (Exception e) {
                    initFailed = true;
                    Log.e(TAG, "Exception during converter initialization", e);
                }
                lock.notifyAll();
            }

            // Nothing was created, so there is nothing to release and no loop to run.
            if (initFailed) {
                return;
            }

            try {
                // The 100 ms poll timeout lets the loop notice stopRequested even without the
                // token. Requests still queued at stop are discarded; SYNC ones fail below.
                while (!stopRequested) {
                    try {
                        Object task = taskQueue.poll(100, TimeUnit.MILLISECONDS);

                        if (task == null) {
                            continue;
                        }

                        if (task instanceof ReadRequest) {
                            processRead((ReadRequest) task);
                        } else if (task == STOP_TOKEN) {
                            break;
                        }

                    } catch (InterruptedException e) {
                        Log.i(TAG, "Worker thread interrupted");
                        break;
                    } catch (Exception e) {
                        Log.e(TAG, "Exception in worker thread", e);
                    }
                }
            } finally {
                // The converter is released here, on the same thread that created it.
                if (converterHandle != 0) {
                    try {
                        nativeReleaseConverter(converterHandle);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception during converter release", e);
                    }
                    converterHandle = 0;
                }
                // Drains whatever is left, including the STOP_TOKEN, which the instanceof check
                // skips.
                for (Object task; (task = taskQueue.poll()) != null; ) {
                    if (task instanceof ReadRequest) {
                        failSync((ReadRequest) task);
                    }
                }
            }

            Log.i(TAG, "Worker thread finished");
        }

        /**
         * Buffer size repeats getYUVBufferSize using the sizes captured at construction.
         */
        private void processRead(ReadRequest request) {
            try {
                byte[] yuvBuffer = new byte[width * height * 3 / 2];
                
                boolean success = nativeReadTextureToYUV(converterHandle, request.texture, yuvBuffer);

                // ASYNC results go through deliverResult so mIsReleased is checked on the main
                // thread at delivery time; SYNC callbacks run right here on the worker thread.
                if (request.mode == ReadMode.ASYNC) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        deliverResult(request, success, yuvBuffer);
                    });
                } else {
                    if (request.callback != null) {
                        request.callback.onYUVReady(success ? yuvBuffer : null, success);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Read task failed", e);
                if (request.mode == ReadMode.ASYNC) {
                    // Type 0 routes through dispatchCancelled to notifyCancelled on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new ReadErrorPoster(0, this, request));
                } else {
                    if (request.callback != null) {
                        request.callback.onYUVReady(null, false);
                    }
                }
            }
        }
        private static class ReadErrorPoster implements java.lang.Runnable {
            private int type;
            private ReadWorkerThread owner;
            private ReadRequest request;
            
            ReadErrorPoster(int type, ReadWorkerThread owner, ReadRequest request) {
                this.type = type;
                this.owner = owner;
                this.request = request;
            }

            public void run() {
                // Only type 0 has an action; any other type makes the post do nothing.
                if (type == 0) {
                    ReadWorkerThread.dispatchCancelled(owner, request);
                }
            }
        }
        private void deliverResult(ReadRequest request, boolean success, byte[] data) {
            if (!mIsReleased && request.callback != null) {
                request.callback.onYUVReady(success ? data : null, success);
            }
        }

        // A SYNC caller blocks until its callback runs, so a dropped request must still answer.
        private void failSync(ReadRequest request) {
            if (request.mode == ReadMode.SYNC && request.callback != null) {
                request.callback.onYUVReady(null, false);
            }
        }

        private void notifyCancelled(ReadRequest request) {
            if (!mIsReleased && request.callback != null) {
                request.callback.onYUVReady(null, false);
            }
        }

    }
}
