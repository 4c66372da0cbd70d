/*
 * Wraps an external OES texture and its SurfaceTexture so native code can receive camera or
 * decoder frames as GL textures. Helpers created with the same key share one EglHandler thread and
 * its EGL context, which is reference-counted and torn down when its last helper is released. A
 * new frame sets hasPendingTexture, tryDeliverTextureFrame latches it and hands it to the
 * listener, and returnTextureFrame frees it for the next frame. Once more than eight helpers are
 * live, each frame is copied into a two-texture pool so the OES texture can be refilled while the
 * copy is in use. Texture updates, YUV reads, deletion and native reads bracketed by
 * lockBeforeUseTexture and unlockAfterUseTexture all share one lock.
 */
package org.webrtc.ali;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.CalledByNative;

@CalledByNative
public class SharedSurfaceTextureHelper extends SurfaceTextureHelper {
    private static final String TAG = "SharedSurfaceTextureHelper";
    /**
     * Guards the lookup-and-insert in create and the removal in removeHandlerFromMap, so a key
     * cannot be handed a handler that is being removed in between.
     */
    private static final Object sLock = new Object();
    /**
     * Counts helpers built and not yet released across all keys; it is read only in the
     * constructor, so a helper's cache mode is fixed for its whole life.
     */
    private static final AtomicInteger sGlobalRefCount = new AtomicInteger(0);
    /**
     * Maps a caller-chosen key to the handler thread that all helpers with that key share.
     */
    private static ConcurrentHashMap<String, EglHandler> contextHandlerMap = new ConcurrentHashMap();
    /**
     * Always an EglHandler, which the casts below rely on.
     */
    private final Handler handler;
    /**
     * A ReentrantLock, so each lockBeforeUseTexture must be matched by unlockAfterUseTexture on
     * the same thread, or unlock throws IllegalMonitorStateException.
     */
    private ReentrantLock updateTexLock = new ReentrantLock();
    private boolean isQuitting = false;
    private boolean hasPendingTexture = false;
    /**
     * True while the OES texture itself is out with the listener; a new frame is not latched until
     * returnTextureFrame clears it.
     */
    private volatile boolean isTextureInUse = false;
    private FrameListener listener;
    private YuvConverter yuvConverter;
    /**
     * Written on the caller's thread by startListening and moved into listener on the handler
     * thread by setListenerRunnable.
     */
    private SharedSurfaceTextureHelper.FrameListener pendingListener;
    final Runnable setListenerRunnable = new Runnable() {
        public void run() {
            AlivcLog.d("SharedSurfaceTextureHelper", "Setting listener to " + SharedSurfaceTextureHelper.this.pendingListener);
            SharedSurfaceTextureHelper.this.listener = SharedSurfaceTextureHelper.this.pendingListener;
            SharedSurfaceTextureHelper.this.pendingListener = null;
            // A frame that arrived before any listener is latched and dropped, not delivered, so
            // the SurfaceTexture can produce the next one.
            if (SharedSurfaceTextureHelper.this.hasPendingTexture) {
                SharedSurfaceTextureHelper.this.updateTexImage();
                SharedSurfaceTextureHelper.this.hasPendingTexture = false;
            }

        }
    };
    private int oesTextureId;
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;
    /**
     * Last value passed as textureId to textureToYUV; 0 until the first call.
     */
    public volatile int mTextureType = 0;
    public String mBindSSRC = "";
    private SurfaceTexture surfaceTexture;
    private boolean mIsRenderCacheMode = false;
    /**
     * Pool textures handed to the listener and not yet returned, oldest first.
     */
    private ArrayList<Integer> mWaitRenderFinishedTextureList = new ArrayList<>();
    /**
     * Null unless in cache mode, and null again after release.
     */
    private TextureCachePool mTextureCachePool;

    /**
     * Returns null instead of throwing when EGL setup or texture creation fails on the handler
     * thread.
     */
    @CalledByNative
    public static SharedSurfaceTextureHelper create(final String key, final String bindSSRC, final EglBase.Context sharedContext, final boolean shareContext) {
        EglHandler eglHandler;
        synchronized (sLock) {
            eglHandler = contextHandlerMap.containsKey(key) ? contextHandlerMap.get(key) : null;
            // A handler whose count has already dropped to zero is being torn down, so it is not
            // reused and a fresh thread replaces it under the same key.
            if (eglHandler != null && !eglHandler.tryRetain()) {
                eglHandler = null;
            }
            if (eglHandler == null) {
                HandlerThread thread = new HandlerThread(key, -10);
                thread.start();
                // The new handler's count starts at 1, which belongs to the helper built next.
                eglHandler = new EglHandler(thread.getLooper());
                contextHandlerMap.put(key, eglHandler);
            }
        }
        EglHandler eglHandler2 = eglHandler;
        // The constructor runs on the handler thread so the texture and SurfaceTexture are made
        // while that thread's EGL context is current.
        return ThreadUtils.invokeAtFrontUninterruptibly(eglHandler2, new Callable<SharedSurfaceTextureHelper>() {
            public SharedSurfaceTextureHelper call() {
                try {
                    return new SharedSurfaceTextureHelper(sharedContext, eglHandler2, shareContext, bindSSRC);
                } catch (RuntimeException e) {
                    AlivcLog.e("SharedSurfaceTextureHelper", key + " create failure:" + e.getMessage());
                    return null;
                }
            }
        });
    }

    public static SharedSurfaceTextureHelper create(String key, EglBase.Context eglContext) {
        return create(key, "", eglContext, false);
    }

    /**
     * Must run on the handler thread, as create arranges.
     */
    public SharedSurfaceTextureHelper(EglBase.Context sharedContext, Handler eglHandler, boolean shareContext, String bindSSRC) {
        this.mFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                SharedSurfaceTextureHelper.this.hasPendingTexture = true;
                SharedSurfaceTextureHelper.this.tryDeliverTextureFrame();
            }
        };
        this.mBindSSRC = bindSSRC;
        this.handler = (EglHandler) eglHandler;
        ((EglHandler) this.handler).addReference(this);
        // Only the first helper on a handler sets up EGL; later ones use the current context and
        // ignore their sharedContext and shareContext arguments.
        if (!((EglHandler) this.handler).isInitialized()) {
            try {
                ((EglHandler) this.handler).initEgl(sharedContext, shareContext);
            } catch (Exception e) {
                ((EglHandler) this.handler).removeReference(this);
                throw e;
            }
        }

        // With more than 8 live helpers, frames are copied into a small pool of cached textures.
        int liveCount = sGlobalRefCount.incrementAndGet();
        // For example, the ninth live helper sees 9 > 8 and copies frames into the pool, while the
        // eighth sees 8 and hands out the OES texture directly.
        this.mIsRenderCacheMode = liveCount > 8;
        this.oesTextureId = GlUtil.generateTexture(36197);
        this.surfaceTexture = new SurfaceTexture(this.oesTextureId);
        this.surfaceTexture.setOnFrameAvailableListener(this.mFrameAvailableListener);
        if (this.isRenderCacheMode()) {
            // Two pooled 2D textures, which lets at most two copies be outstanding at once.
            this.mTextureCachePool = new TextureCachePool(2);
            this.mTextureCachePool.fillPool();
        }

    }

    /**
     * Matches by identity, so if create has already put a new handler under the same key, that new
     * entry stays.
     */
    private static void removeHandlerFromMap(EglHandler eglHandler) {
        synchronized (sLock) {
            String keyToBeRemove = null;
            Iterator iterator = contextHandlerMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, EglHandler> entry = (Map.Entry) iterator.next();
                if (entry.getValue() == eglHandler) {
                    keyToBeRemove = entry.getKey();
                    break;
                }
            }

            if (keyToBeRemove != null) {
                contextHandlerMap.remove(keyToBeRemove);
            }

        }
    }

    /**
     * Errors are logged and swallowed; holding the lock keeps native readers and YUV conversion
     * from seeing the texture change mid-read.
     */
    private void updateTexImage() {
        try {
            this.updateTexLock.lock();

            try {
                this.surfaceTexture.updateTexImage();
            } catch (Exception e) {
                AlivcLog.i("SharedSurfaceTextureHelper", "update texture ex:" + e.toString());
            }
        } finally {
            this.updateTexLock.unlock();
        }

    }

    @CalledByNative
    public boolean checkTextureIsReleased() {
        return this.isTextureReleased;
    }

    /**
     * Runs at the front of the handler queue; if a frame is still out, release is left to
     * returnTextureFrame.
     */
    @CalledByNative
    public void dispose() {
        ThreadUtils.invokeAtFrontUninterruptibly(this.handler, new Runnable() {
            public void run() {
                SharedSurfaceTextureHelper.this.isQuitting = true;
                if (!SharedSurfaceTextureHelper.this.isTextureInUse) {
                    SharedSurfaceTextureHelper.this.release();
                }

            }
        });
    }

    public Handler getHandler() {
        return this.handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    /**
     * True when there is no pool; otherwise whether a pool texture is free, which can wait up to 3
     * ms when the pool is empty.
     */
    public boolean isNeedUpdateTexture() {
        return this.mTextureCachePool != null ? this.mTextureCachePool.hasFreeTexture() : true;
    }

    public boolean isRenderCacheMode() {
        return this.mIsRenderCacheMode;
    }

    @CalledByNative
    public void lockBeforeUseTexture() {
        this.updateTexLock.lock();
    }

    /**
     * Callers must be on the handler thread, after dispose, with no OES frame outstanding; any
     * other state throws.
     */
    public void release() {
        if (this.handler.getLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Wrong thread.");
        } else if (!this.isTextureInUse && this.isQuitting) {
            if (this.yuvConverter != null) {
                this.yuvConverter.release();
            }

            // Lowers the live count only for helpers created later; existing helpers keep their
            // mode.
            sGlobalRefCount.decrementAndGet();

            try {
                // The texture is deleted under the lock so it cannot vanish while native code
                // holds the lock.
                this.updateTexLock.lock();
                this.isTextureReleased = true;
                GLES20.glDeleteTextures(1, new int[]{this.oesTextureId}, 0);
                this.surfaceTexture.release();
                if (this.mTextureCachePool != null) {
                    this.mTextureCachePool.release();
                    this.mTextureCachePool = null;
                }
            } finally {
                this.updateTexLock.unlock();
            }

            ((EglHandler) this.handler).removeReference(this);
        } else {
            throw new IllegalStateException("Unexpected release.");
        }
    }

    /**
     * First drops this helper's queued messages on the shared handler: pending frame returns, size
     * updates and a not-yet-run setListenerRunnable. It then rebuilds the texture and
     * SurfaceTexture on the new context and keeps the current listener. Returns false if initEgl
     * fails; by then the old texture has already been deleted.
     */
    @CalledByNative
    public boolean resetEglContext(final EglBase.Context eglContext, final boolean shareContext) {
        AlivcLog.i("SharedSurfaceTextureHelper", "reset eglcontext to:" + eglContext);
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(this);
        }

        return ThreadUtils.invokeAtFrontUninterruptibly(this.handler, new Callable<Boolean>() {
            public Boolean call() {
                if (SharedSurfaceTextureHelper.this.yuvConverter != null) {
                    SharedSurfaceTextureHelper.this.yuvConverter.release();
                    SharedSurfaceTextureHelper.this.yuvConverter = null;
                }

                GLES20.glDeleteTextures(1, new int[]{SharedSurfaceTextureHelper.this.oesTextureId}, 0);
                SharedSurfaceTextureHelper.this.surfaceTexture.release();

                try {
                    ((EglHandler) SharedSurfaceTextureHelper.this.handler).initEgl(eglContext, shareContext);
                } catch (RuntimeException e) {
                    ((EglHandler) SharedSurfaceTextureHelper.this.handler).removeReference(SharedSurfaceTextureHelper.this);
                    AlivcLog.i("SharedSurfaceTextureHelper", "reset eglcontext failed:" + e.getMessage());
                    return false;
                }
                // Clears any dispose and in-use state so the new SurfaceTexture starts without a
                // frame outstanding.
                SharedSurfaceTextureHelper.this.hasPendingTexture = false;
                SharedSurfaceTextureHelper.this.isTextureInUse = false;
                SharedSurfaceTextureHelper.this.isQuitting = false;
                SharedSurfaceTextureHelper.this.oesTextureId = GlUtil.generateTexture(36197);
                SharedSurfaceTextureHelper.this.surfaceTexture = new SurfaceTexture(SharedSurfaceTextureHelper.this.oesTextureId);
                SharedSurfaceTextureHelper.this.surfaceTexture.setOnFrameAvailableListener(SharedSurfaceTextureHelper.this.mFrameAvailableListener);
                AlivcLog.i("SharedSurfaceTextureHelper", "reset eglcontext success!");
                return true;
            }
        });
    }

    /**
     * Posted with this helper as token so resetEglContext can drop it if it has not run yet.
     */
    @CalledByNative
    public void returnTextureFrame() {
        this.handler.postAtTime(new Runnable() {
            public void run() {
                SharedSurfaceTextureHelper.this.isTextureInUse = false;
                if (SharedSurfaceTextureHelper.this.isQuitting) {
                    // dispose() has already released a helper whose last frame was a pool copy.
                    if (!SharedSurfaceTextureHelper.this.isTextureReleased) {
                        SharedSurfaceTextureHelper.this.release();
                    }
                } else {
                    if (SharedSurfaceTextureHelper.this.mWaitRenderFinishedTextureList.size() > 0 && SharedSurfaceTextureHelper.this.mTextureCachePool != null) {
                        // Recycles the oldest outstanding copy; with frames A and B copied to pool
                        // textures 1 and 2, the first return frees 1 and the next frees 2.
                        int recycle = SharedSurfaceTextureHelper.this.mWaitRenderFinishedTextureList.remove(0);
                        SharedSurfaceTextureHelper.this.mTextureCachePool.recycleTexture(recycle);
                    }

                    // Delivers any frame that arrived while the previous one was out.
                    SharedSurfaceTextureHelper.this.tryDeliverTextureFrame();
                }
            }
        }, this, SystemClock.uptimeMillis());
    }

    /**
     * The listener must also implement this class's FrameListener, or the cast throws
     * ClassCastException; it takes effect only when the posted runnable runs on the handler
     * thread.
     */
    public void startListening(SurfaceTextureHelper.FrameListener listener) {
        if (this.listener != null || this.pendingListener != null) {
            this.stopListening();
        }

        this.pendingListener = (SharedSurfaceTextureHelper.FrameListener)listener;
        this.handler.postAtTime(this.setListenerRunnable, this, SystemClock.uptimeMillis());
    }

    /**
     * Removes a queued listener change, then clears both listeners on the handler thread and
     * waits, so no new delivery can start once this returns.
     */
    public void stopListening() {
        AlivcLog.d("SharedSurfaceTextureHelper", "stopListening()");
        this.handler.removeCallbacks(this.setListenerRunnable);
        ThreadUtils.invokeAtFrontUninterruptibly(this.handler, new Runnable() {
            public void run() {
                SharedSurfaceTextureHelper.this.listener = null;
                SharedSurfaceTextureHelper.this.pendingListener = null;
            }
        });
    }

    /**
     * The textureId argument is also passed to YuvConverter as its kind; a value differing from
     * the last call rebuilds the converter, e.g. 5 then 5 reuses it, then 7 rebuilds it.
     */
    @CalledByNative
    public void textureToYUV(final ByteBuffer buf, final int width, final int height, final int stride, final int sliceHeight, final int textureId, final float[] transformMatrix) {
        ThreadUtils.invokeAtFrontUninterruptibly(this.handler, new Runnable() {
            public void run() {
                if (textureId != SharedSurfaceTextureHelper.this.mTextureType) {
                    if (SharedSurfaceTextureHelper.this.yuvConverter != null) {
                        SharedSurfaceTextureHelper.this.yuvConverter.release();
                        SharedSurfaceTextureHelper.this.yuvConverter = null;
                    }

                    SharedSurfaceTextureHelper.this.mTextureType = textureId;
                }

                if (SharedSurfaceTextureHelper.this.yuvConverter == null) {
                    SharedSurfaceTextureHelper.this.yuvConverter = new YuvConverter(textureId);
                }

                try {
                    SharedSurfaceTextureHelper.this.updateTexLock.lock();
                    SharedSurfaceTextureHelper.this.yuvConverter.convert(buf, width, height, stride, sliceHeight, textureId, transformMatrix);
                } finally {
                    SharedSurfaceTextureHelper.this.updateTexLock.unlock();
                }

            }
        });
    }

    /**
     * Delivers at most one frame per call, only when a frame is pending, a listener is set and the
     * OES texture is not out.
     */
    public void tryDeliverTextureFrame() {
        if (this.handler.getLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Wrong thread.");
        } else if (!this.isQuitting && this.hasPendingTexture && this.listener != null && !this.isTextureInUse) {
            this.isTextureInUse = true;
            this.hasPendingTexture = false;
            this.updateTexImage();
            float[] transformMatrix = new float[16];
            this.surfaceTexture.getTransformMatrix(transformMatrix);
            int textureId = this.oesTextureId;
            if (this.isRenderCacheMode() && this.mTextureCachePool != null) {
                // The OES texture is free again while its content is copied, so the next frame can
                // be latched while the listener reads the copy.
                this.isTextureInUse = false;
                // The copy is drawn without the SurfaceTexture transform; the listener still gets
                // that transform either way.
                float[] identityMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
                int outputTextureId = this.mTextureCachePool.renderToTexture(this.oesTextureId, identityMatrix);
                if (outputTextureId != this.oesTextureId) {
                    this.mWaitRenderFinishedTextureList.add(outputTextureId);
                } else {
                    // No free pool texture or a failed draw falls back to the OES texture itself,
                    // which stays reserved until returnTextureFrame.
                    this.isTextureInUse = true;
                }

                textureId = outputTextureId;
            }

            // Tells the listener whether it got the OES texture or a 2D pool copy.
            boolean isOesTexture = textureId == this.oesTextureId;
            long timestampNS = this.surfaceTexture.getTimestamp();
            this.listener.onTextureFrame(textureId, isOesTexture, transformMatrix, timestampNS);
        }
    }

    @CalledByNative
    public void unlockAfterUseTexture() {
        this.updateTexLock.unlock();
    }

    /**
     * Posted with this helper as token; the pool only records the size, and textures are resized
     * on their next render.
     */
    public void updateTextureSize(final int width, final int height) {
        this.handler.postAtTime(new Runnable() {
            public void run() {
                SharedSurfaceTextureHelper.this.surfaceTexture.setDefaultBufferSize(width, height);
                if (SharedSurfaceTextureHelper.this.mTextureCachePool != null) {
                    SharedSurfaceTextureHelper.this.mTextureCachePool.setSize(width, height);
                }

            }
        }, this, SystemClock.uptimeMillis());
    }

    /**
     * Receives either the OES texture or a pooled copy; the receiver must call returnTextureFrame
     * when done.
     */
    public interface FrameListener {
        void onTextureFrame(int textureId, boolean isOesTexture, float[] transformMatrix, long timestampNs);
    }

    /**
     * One thread and EGL context shared by every helper created under one key.
     */
    public static final class EglHandler extends Handler {
        /**
         * Helpers holding a share, so a second removeReference from the same helper, as after a
         * failed reset and a later release, does not lower the count again.
         */
        private final HashSet<Object> referees = new HashSet();
        /**
         * Starts at 1 for the helper that caused this handler to be built; tryRetain adds one for
         * each later helper.
         */
        private final AtomicInteger refCount = new AtomicInteger(1);
        private boolean initialized = false;
        private EglBase eglBase;
        private EglBase.Context eglContext;

        public EglHandler(Looper looper) {
            super(looper);
        }

        public void addReference(Object referee) {
            this.referees.add(referee);
        }

        public void removeReference(Object referee) {
            if (this.referees.contains(referee)) {
                this.referees.remove(referee);
                this.releaseReference();
            }

        }

        /**
         * With shareContext, it binds the caller's context on this thread and keeps it until the
         * next init or releaseAll. Otherwise it creates a pixel-buffer EglBase sharing
         * sharedContext and makes it current without a surface. Any earlier object of the same
         * kind is released first. On failure, eglBase and eglContext are null and initialized is
         * left unchanged.
         */
        public void initEgl(EglBase.Context sharedContext, boolean shareContext) {
            if (shareContext) {
                if (this.eglContext != null) {
                    this.eglContext.release();
                    this.eglContext = null;
                }

                sharedContext.bindCurrentContext();
                this.eglContext = sharedContext;
            } else {
                if (this.eglBase != null) {
                    this.eglBase.release();
                    this.eglBase = null;
                }

                this.eglBase = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);

                try {
                    this.eglBase.makeCurrentWithNOSurface();
                } catch (RuntimeException e) {
                    if (this.eglBase != null) {
                        this.eglBase.release();
                        this.eglBase = null;
                    }

                    throw e;
                }
            }

            this.initialized = true;
        }

        public boolean isInitialized() {
            return this.initialized;
        }

        /**
         * Runs when the count reaches zero; Looper.quit drops any messages still queued, so later
         * posts to this handler do not run.
         */
        private void releaseAll() {
            if (this.eglBase != null) {
                this.eglBase.release();
                this.eglBase = null;
            }

            if (this.eglContext != null) {
                this.eglContext.release();
                this.eglContext = null;
            }

            this.initialized = false;
            SharedSurfaceTextureHelper.removeHandlerFromMap(this);
            this.getLooper().quit();
        }

        /**
         * Each holder must lower the count exactly once; removeReference ensures that per helper.
         */
        private void releaseReference() {
            if (this.refCount.decrementAndGet() == 0) {
                this.releaseAll();
            }

        }

        // Takes another reference while the count is positive; fails once it has dropped to zero.
        public boolean tryRetain() {
            int count;
            do {
                count = this.refCount.get();
            } while (count > 0 && !this.refCount.compareAndSet(count, count + 1));

            return count != 0;
        }
    }

    /**
     * Reused target textures for frame copies; a texture is either in freeTextures or out with the
     * listener until recycled.
     */
    public class TextureCachePool {
        private BoundedQueue<Integer> freeTextures;
        private ArrayList<Integer> textures = new ArrayList<>();
        private int capacity = 0;
        /**
         * Storage size last allocated for each pool texture, so storage is reallocated only when
         * the target size changes.
         */
        private ConcurrentHashMap<Integer, Size> textureSizes = new ConcurrentHashMap<>();
        int width;
        int height;
        GlUtil.GlFrameBuffer frameBuffer = null;

        /**
         * Returns the input id when no texture is free or the draw fails, which callers compare
         * against to tell a copy from a fallback.
         */
        public int renderToTexture(int inputTextureId, float[] matrix) {
            int texture = 0;
            // acquireTexture returns 0 for an empty pool; GL never names a generated texture 0, so
            // 0 always means empty.
            if ((texture = acquireTexture()) <= 0) {
                return inputTextureId;
            } else {
                resizeTexture(texture);
                boolean drawSucc = frameBuffer.drawTexture(inputTextureId, texture, matrix);
                if (!drawSucc) {
                    recycleTexture(texture);
                }

                return drawSucc ? texture : inputTextureId;
            }
        }

        /**
         * Deletes every pool texture, including those still listed as outstanding.
         */
        public void release() {
            Iterator iterator = this.textures.iterator();

            while (iterator.hasNext()) {
                int textureID = ((Integer) iterator.next()).intValue();
                GLES20.glDeleteTextures(1, new int[]{textureID}, 0);
            }

            this.textures.clear();
            this.freeTextures.clear();
            if (frameBuffer != null) {
                this.frameBuffer.release();
                frameBuffer = null;
            }

        }

        /**
         * The frame buffer is made on first use; e.g. after setSize(1280, 720) a texture with no
         * recorded size gets 1280x720 RGBA storage, a later use at the same size skips allocation,
         * and setSize(640, 360) reallocates it.
         */
        private void resizeTexture(int textureId) {
            int outputWidth = this.width;
            int outputHeight = this.height;
            if (frameBuffer == null) {
                frameBuffer = new GlUtil.GlFrameBuffer();
                frameBuffer.init(outputWidth, outputHeight);
            }

            Size cacheSize = this.textureSizes.get(textureId);
            if (cacheSize == null || cacheSize.getWidth() != outputWidth || cacheSize.getHeight() != outputHeight) {
                this.frameBuffer.resize(outputWidth, outputHeight);
                GLES20.glBindTexture(3553, textureId);
                GLES20.glTexImage2D(3553, 0, 6408, outputWidth, outputHeight, 0, 6408, 5121, null);
                this.textureSizes.remove(textureId);
                this.textureSizes.put(textureId, new Size(outputWidth, outputHeight));
            }

        }

        /**
         * Textures get no storage until resizeTexture first runs for them.
         */
        public void fillPool() {
            for (int i = 0; i < capacity; ++i) {
                int id = GlUtil.generateTexture(3553);
                textures.add(id);
                freeTextures.offer(id);
            }
        }

        /**
         * Recycling an id already free is a no-op because offer rejects duplicates.
         */
        public void recycleTexture(int recycle) {
            this.freeTextures.offer(recycle);
        }

        public void setSize(int iWidth, int iHeight) {
            width = iWidth;
            height = iHeight;
        }

        public TextureCachePool(int capacity) {
            this.capacity = capacity;
            this.freeTextures = new BoundedQueue(capacity);
        }

        public int acquireTexture() {
            Integer result = this.freeTextures.poll();
            return result != null ? result.intValue() : 0;
        }

        public boolean hasFreeTexture() {
            return this.freeTextures.hasElement();
        }
    }

    /**
     * Wraps a fixed-capacity LinkedBlockingQueue that refuses duplicate elements.
     */
    public class BoundedQueue<T> {
        private final LinkedBlockingQueue<T> queue;

        public BoundedQueue(int size) {
            this.queue = new LinkedBlockingQueue(size);
        }

        public T poll() {
            // Returns null at once on an empty queue rather than waiting.
            return queue.size() <= 0 ? null : this.queue.poll();
        }

        public void clear() {
            queue.clear();
        }

        /**
         * Linear scan using equals, so duplicates are detected by value.
         */
        private boolean contains(T element) {
            Iterator iterator = this.queue.iterator();

            Object elementInQueue;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                elementInQueue = iterator.next();
            } while (!elementInQueue.equals(element));

            return true;
        }

        /**
         * Waits up to 2 ms for room; returns false on a duplicate, a full queue after the wait, or
         * an interrupt.
         */
        public boolean offer(T element) {
            if (this.contains(element)) {
                return false;
            } else {
                try {
                    return this.queue.offer(element, 2L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }

        // Peeks by taking an element and putting it back.
        public boolean hasElement() {
            try {
                // The element taken is put back at the tail, so a queue holding 1 then 2 holds 2
                // then 1 afterwards.
                T entry = this.queue.poll(3L, TimeUnit.MILLISECONDS);
                if (entry != null) {
                    this.queue.put(entry);
                    return true;
                }
            } catch (InterruptedException e) {
                ;
            }

            return false;
        }
    }
}
