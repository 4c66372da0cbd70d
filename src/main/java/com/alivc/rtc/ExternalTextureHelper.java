/*
 * Bridges externally produced video frames into the native RTC engine for two tracks, camera and
 * screen, each with its own push thread and GL objects. pushVideoFrame keeps per-track frame
 * statistics and then picks one of three routes: a raw frame goes straight to native code; a
 * texture frame is either copied into an owned texture and pushed as a texture (EGL rendering
 * mode) or read back into an RGBA byte buffer and pushed as pixels. setExternalVideoSource must
 * enable a track before its frames can reach a push thread. release2 or a disable call tears down
 * that track's GL state on its own thread before the thread quits, and setUseEglRendering decides
 * which setup and teardown are used.
 */
package com.alivc.rtc;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.alivc.rtc.AliRtcEngine.AliRtcRawDataFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoFormat;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.log.LogWrapper;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLContext;

import org.webrtc.ali.EglBase;
import org.webrtc.ali.EglBase10;
import org.webrtc.ali.EglBase14;
import org.webrtc.ali.GlRectDrawer;
import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.ali.ThreadUtils;

/**
 * Calls for one track are serialized by blocking on that track's push thread. GL objects, drawers
 * and EglBase instances for a track are created, used and released only inside tasks run on that
 * thread.
 */
public class ExternalTextureHelper {
    /**
     * Native engine handle passed to every native call. The readback task refuses to push when it
     * is 0.
     */
    private long engineHandle = 0;
    /**
     * Selects the texture routes in pushVideoFrame. When false, frames are handed to native code
     * unchanged. It is written only by the two update methods.
     */
    private boolean useTexture = false;
    /**
     * Last EGL contexts seen from the caller, one pair per track. Each texture frame's context is
     * compared with these to decide whether the drawer and EglBase must be rebuilt. Null forces a
     * rebuild on the next frame.
     */
    public EGLContext cameraEglContext10 = null;
    public android.opengl.EGLContext cameraEglContext14 = null;
    public EGLContext screenEglContext10 = null;
    public android.opengl.EGLContext screenEglContext14 = null;
    /**
     * EglBase for the screen track, created from the caller's context on the screen push thread
     * and current there. Null means no GL setup exists for the track.
     */
    private EglBase screenEglBase = null;
    /**
     * Track value passed to the native context-removal call when the screen EglBase is torn down.
     */
    private int screenTrackValue = AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue();
    private EglBase cameraEglBase = null;
    private int cameraTrackValue = AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue();
    /**
     * Drawers that render the caller's texture, with its transform matrix, into whatever
     * framebuffer is bound. Each is only valid on its track's push thread.
     */
    private GlRectDrawer screenDrawer = null;
    private GlRectDrawer cameraDrawer = null;
    /**
     * Dedicated looper threads, one per track, created on enable and quit on disable or release.
     * Every GL task for a track is posted to its handler.
     */
    private HandlerThread cameraThread = null;
    private Handler cameraHandler = null;
    private HandlerThread screenThread = null;
    private Handler screenHandler = null;
    private final boolean initialFlag;
    /**
     * Set when an EGL-mode texture frame carried only an EGL10 context and fell back to the
     * readback route. It makes the EGL teardown run the readback teardown first, then it is
     * cleared.
     */
    private boolean needsReset;
    private final boolean enabled;
    /**
     * Counts readback frames currently in flight per track. The count is reset to 0 whenever the
     * track is enabled or disabled in texture mode.
     */
    private AtomicInteger cameraPendingFrames;
    private AtomicInteger screenPendingFrames;
    /**
     * Intermediate texture and framebuffer the EGL route renders into. 0 means not yet allocated.
     * They are allocated lazily by the push task and deleted on a context change or teardown.
     */
    private int cameraTextureId;
    private int cameraFramebufferId;
    private int screenTextureId;
    private int screenFramebufferId;
    /**
     * Surface texture helpers obtained from the engine. They are locked around each GL use in the
     * EGL route and unlocked before the native push.
     */
    private SurfaceTextureHelper screenSurfaceHelper;
    private SurfaceTextureHelper cameraSurfaceHelper;
    /**
     * Per-track statistics keyed by track value. It holds entries only while an external source is
     * enabled. All reads and writes of the map itself happen under statsLock.
     */
    private HashMap<Integer, FrameStats> trackStats;
    /**
     * Guards trackStats, because pushVideoFrame and setExternalVideoSource can run on different
     * threads.
     */
    private final Object statsLock;
    /**
     * Chooses between the EGL texture route (true) and the readback route (false) for texture
     * frames, and the matching setup and teardown.
     */
    private boolean useEglRendering;
    /**
     * Counters for one track, reset at the end of each logging interval. The fields themselves are
     * updated outside statsLock by pushVideoFrame.
     */
    public class FrameStats {
        public boolean firstFrame = true;        // 是否是第一帧
        public long frameCount = 0;              // 帧计数
        public int logIntervalMs = 10000;       // ms日志打印间隔
        public long lastLogTime = -1;            // 上次日志时间
        public long slowFrameCount = 0;         // 慢帧计数
        public long totalCostMs = 0;             // 总耗时
        public long maxCostMs = 0;               // 最大耗时

        /**
         * Only the outer class creates instances, in setExternalVideoSource.
         */
        private FrameStats() {}
    }
    /**
     * Held weakly so the helper does not keep the engine alive. Each native call checks for null
     * and is skipped if the engine is gone, which leaves results at -1 where a result is returned.
     */
    private final WeakReference<AliRtcEngineImpl> engineRef;

    /**
     * Only records the engine and its native handle. No threads or GL objects exist until a track
     * is enabled in texture mode.
     */
    public ExternalTextureHelper(AliRtcEngineImpl engineImpl, long engineHandle) {
        this.initialFlag = false;
        this.needsReset = false;
        this.enabled = true;
        this.cameraPendingFrames = new AtomicInteger(0);
        this.screenPendingFrames = new AtomicInteger(0);
        this.cameraTextureId = 0;
        this.cameraFramebufferId = 0;
        this.screenTextureId = 0;
        this.screenFramebufferId = 0;
        this.screenSurfaceHelper = null;
        this.cameraSurfaceHelper = null;
        this.trackStats = new HashMap<Integer, FrameStats>();
        this.statsLock = new Object();
        this.useEglRendering = false;
        this.engineRef = new WeakReference<AliRtcEngineImpl>(engineImpl);
        this.engineHandle = engineHandle;
    }

    /**
     * Must be set before a track is enabled and left unchanged until release.
     * setExternalVideoSource and release2 both read it, so a change in between pairs one mode's
     * setup with the other mode's teardown.
     */
    public void setUseEglRendering(boolean use) {
        this.useEglRendering = use;
    }

    /**
     * Tears down both tracks with the teardown matching the current rendering mode. In EGL mode
     * this also deletes the intermediate textures and unlocks the surface helpers.
     */
    public void release2() {
        if (this.useEglRendering) {
            this.releaseEglExternalEnv();
            return;
        }
        this.releaseExternalEnv();
    }

    /**
     * Updates the statistics map first, then sets up or tears down the push thread for a camera or
     * screen track. Nothing beyond the statistics happens when useTexture is false.
     */
    public void setExternalVideoSource(boolean enable, boolean useTexture, AliRtcVideoTrack stream) {
        synchronized (this.statsLock) {
            if (enable) {
                // Entries are created only when the map is empty, so enabling a second track, or
                // enabling again, keeps existing counters and their firstFrame flags.
                if (this.trackStats.isEmpty()) {
                    this.trackStats.put(AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue(), new FrameStats());
                    this.trackStats.put(AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue(), new FrameStats());
                    this.trackStats.put(AliRtcVideoTrack.AliRtcVideoTrackBoth.getValue(), new FrameStats());
                }
            } else {
                // Disabling any track clears the statistics of all three track values, so
                // pushVideoFrame stops keeping stats for the other track too.
                this.trackStats.clear();
            }
        }
        // Only camera and screen have push threads. AliRtcVideoTrackBoth or any other value is
        // logged and ignored here, after the statistics map has already been changed.
        if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera || stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            if (useTexture) {
                if (this.useEglRendering) {
                    this.updateExternalTrackEgl(enable, useTexture, stream);
                } else {
                    this.updateExternalTrack(enable, useTexture, stream);
                }
            }
        } else {
            LogWrapper.logInfo("AliRtcTextureHelper", "setExternalVideoSource error stream type : " + stream);
        }
    }

    /**
     * Readback-mode setup and teardown for one track. Start creates the track's push thread; stop
     * releases its drawer and EglBase on that thread, then quits the thread and forgets the stored
     * source contexts.
     */
    private void updateExternalTrack(boolean start, boolean useTexture, AliRtcVideoTrack stream) {
        this.useTexture = useTexture;
        // The pending-frame counter is reset on both enable and disable, so a counter left high by
        // an earlier session cannot make the next session drop frames.
        if (useTexture) {
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                this.cameraPendingFrames.set(0);
                LogWrapper.logInfo("AliRtcTextureHelper", "setExternalVideoSource reset camera count ");
            }
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                this.screenPendingFrames.set(0);
                LogWrapper.logInfo("AliRtcTextureHelper", "setExternalVideoSource reset screen count ");
            }
        }
        if (start) {
            if (this.useTexture) {
                // The null check makes repeated enables reuse the running thread instead of
                // starting a second one.
                if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera && this.cameraThread == null) {
                    this.cameraThread = new HandlerThread("AliRTC_PUSH_CAMERA");
                    this.cameraThread.start();
                    this.cameraHandler = new Handler(this.cameraThread.getLooper());
                    LogWrapper.logInfo("AliRtcTextureHelper", "create camera push thread");
                } else if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen && this.screenThread == null) {
                    this.screenThread = new HandlerThread("AliRTC_PUSH_SCREEN");
                    this.screenThread.start();
                    this.screenHandler = new Handler(this.screenThread.getLooper());
                    LogWrapper.logInfo("AliRtcTextureHelper", "create screen push thread");
                }
            }
        } else {
            // Teardown runs only for the track named by stream. The other track's thread and GL
            // state are left running.
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                if (this.cameraHandler != null && this.cameraThread != null) {
                    // GL objects must be released on the thread where their EglBase was made
                    // current, so the release runs there and the caller waits for it. A
                    // RuntimeException is logged and teardown continues.
                    ThreadUtils.invokeAtFrontUninterruptibly(this.cameraHandler, new Callable<Void>(){

                        @Override
                        public Void call() {
                            try {
                                if (ExternalTextureHelper.this.cameraDrawer != null) {
                                    ExternalTextureHelper.this.cameraDrawer.release();
                                    ExternalTextureHelper.this.cameraDrawer = null;
                                }
                                if (ExternalTextureHelper.this.cameraEglBase != null) {
                                    ExternalTextureHelper.this.cameraEglBase.release();
                                    ExternalTextureHelper.this.cameraEglBase = null;
                                }
                                LogWrapper.logInfo("AliRtcTextureHelper", "delete  GlRectDrawer");
                            }
                            catch (RuntimeException e2) {
                                LogWrapper.logError("AliRtcTextureHelper", "camera release failure:" + e2.getMessage());
                            }
                            return null;
                        }
                    });
                }
                // Pending messages are dropped after the synchronous release, so no queued frame
                // can run against the released drawer.
                if (this.cameraHandler != null) {
                    this.cameraHandler.removeCallbacksAndMessages(null);
                    this.cameraHandler = null;
                }
                if (this.cameraThread != null) {
                    // quitSafely lets messages already due finish before the looper stops.
                    this.cameraThread.quitSafely();
                    this.cameraThread = null;
                    LogWrapper.logInfo("AliRtcTextureHelper", "destroy camera push thread");
                }
                // Clearing both stored contexts makes the next frame after re-enable see a null
                // context and rebuild the GL setup.
                this.cameraEglContext10 = null;
                this.cameraEglContext14 = null;
            }
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                if (this.screenHandler != null && this.screenThread != null) {
                    ThreadUtils.invokeAtFrontUninterruptibly(this.screenHandler, new Callable<Void>(){

                        @Override
                        public Void call() {
                            try {
                                if (ExternalTextureHelper.this.screenDrawer != null) {
                                    ExternalTextureHelper.this.screenDrawer.release();
                                    ExternalTextureHelper.this.screenDrawer = null;
                                }
                                if (ExternalTextureHelper.this.screenEglBase != null) {
                                    ExternalTextureHelper.this.screenEglBase.release();
                                    ExternalTextureHelper.this.screenEglBase = null;
                                }
                                LogWrapper.logInfo("AliRtcTextureHelper", "delete  GlRectDrawer");
                            }
                            catch (RuntimeException e2) {
                                LogWrapper.logError("AliRtcTextureHelper", "screen release failure:" + e2.getMessage());
                            }
                            return null;
                        }
                    });
                }
                if (this.screenHandler != null) {
                    this.screenHandler.removeCallbacksAndMessages(null);
                    this.screenHandler = null;
                }
                if (this.screenThread != null) {
                    this.screenThread.quitSafely();
                    this.screenThread = null;
                }
                this.screenEglContext10 = null;
                this.screenEglContext14 = null;
            }
        }
    }

    /**
     * EGL-mode setup and teardown for one track. Start matches updateExternalTrack, except that
     * the pending counter is not reset. Stop additionally deletes the intermediate texture and
     * framebuffer, tells native code to drop the context and unlocks the surface helper.
     */
    private void updateExternalTrackEgl(boolean start, boolean useTexture, AliRtcVideoTrack stream) {
        if (start) {
            // Unlike updateExternalTrack, the mode flag is written only on enable.
            this.useTexture = useTexture;
            if (this.useTexture) {
                if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera && this.cameraThread == null) {
                    this.cameraThread = new HandlerThread("AliRTC_PUSH_CAMERA");
                    this.cameraThread.start();
                    this.cameraHandler = new Handler(this.cameraThread.getLooper());
                    LogWrapper.logInfo("AliRtcTextureHelper", "create camera push thread");
                } else if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen && this.screenThread == null) {
                    this.screenThread = new HandlerThread("AliRTC_PUSH_SCREEN");
                    this.screenThread.start();
                    this.screenHandler = new Handler(this.screenThread.getLooper());
                    LogWrapper.logInfo("AliRtcTextureHelper", "create screen push thread");
                }
            }
        } else {
            // When frames fell back to readback, the readback teardown runs first for this track.
            // It nulls the track's handler and thread, so the GL task below is posted only if they
            // are still set.
            if (this.needsReset) {
                this.updateExternalTrack(start, useTexture, stream);
                this.needsReset = false;
            }
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                // Stores the track value used in the native context-removal call inside the task
                // below.
                this.cameraTrackValue = stream.getValue();
                if (this.cameraHandler != null && this.cameraThread != null) {
                    ThreadUtils.invokeAtFrontUninterruptibly(this.cameraHandler, new Callable<Void>(){

                        @Override
                        public Void call() {
                            // GL_COLOR_BUFFER_BIT (16384) clears the currently bound color buffer
                            // to opaque black before the track's own framebuffer and texture are
                            // deleted.
                            if (ExternalTextureHelper.this.cameraTextureId != 0) {
                                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                                GLES20.glClear(16384);
                                GLES20.glDeleteFramebuffers(1, new int[]{ExternalTextureHelper.this.cameraFramebufferId}, 0);
                                GLES20.glDeleteTextures(1, new int[]{ExternalTextureHelper.this.cameraTextureId}, 0);
                            }
                            ExternalTextureHelper.this.cameraTextureId = 0;
                            ExternalTextureHelper.this.cameraFramebufferId = 0;
                            if (ExternalTextureHelper.this.cameraDrawer != null) {
                                ExternalTextureHelper.this.cameraDrawer.release();
                                ExternalTextureHelper.this.cameraDrawer = null;
                            }
                            if (ExternalTextureHelper.this.cameraEglBase != null) {
                                // Native code is told to drop the context before the EglBase is
                                // released, so it no longer refers to a context that is about to
                                // be destroyed.
                                AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                                if (engineImpl != null) {
                                    engineImpl.nativePushExternalRemoveEGLContext(ExternalTextureHelper.this.engineHandle, ExternalTextureHelper.this.cameraTrackValue, true);
                                }
                                ExternalTextureHelper.this.cameraEglBase.release();
                                ExternalTextureHelper.this.cameraEglBase = null;
                            }
                            // The helper is unlocked so it is not left held after teardown. Errors
                            // are ignored, and the reference is dropped so the next session
                            // fetches a fresh one from the engine.
                            if (ExternalTextureHelper.this.cameraSurfaceHelper != null) {
                                try {
                                    ExternalTextureHelper.this.cameraSurfaceHelper.unlockAfterUseTexture();
                                }
                                catch (Exception exception) {
                                }
                                ExternalTextureHelper.this.cameraSurfaceHelper = null;
                            }
                            LogWrapper.logInfo("AliRtcTextureHelper", "delete  GlRectDrawer");
                            return null;
                        }
                    });
                }
                if (this.cameraHandler != null) {
                    this.cameraHandler.removeCallbacksAndMessages(null);
                    this.cameraHandler = null;
                }
                if (this.cameraThread != null) {
                    this.cameraThread.quitSafely();
                    this.cameraThread = null;
                    LogWrapper.logInfo("AliRtcTextureHelper", "destroy camera push thread");
                }
                // Only the EGL14 context is cleared here, because the EGL route stores only EGL14
                // contexts. EGL10 frames go through the readback route.
                this.cameraEglContext14 = null;
            }
            // Screen teardown mirrors the camera steps above, using the screen fields and the
            // screen track value.
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                this.screenTrackValue = stream.getValue();
                if (this.screenHandler != null && this.screenThread != null) {
                    ThreadUtils.invokeAtFrontUninterruptibly(this.screenHandler, new Callable<Void>(){

                        @Override
                        public Void call() {
                            if (ExternalTextureHelper.this.screenTextureId != 0) {
                                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                                GLES20.glClear(16384);
                                GLES20.glDeleteFramebuffers(1, new int[]{ExternalTextureHelper.this.screenFramebufferId}, 0);
                                GLES20.glDeleteTextures(1, new int[]{ExternalTextureHelper.this.screenTextureId}, 0);
                            }
                            ExternalTextureHelper.this.screenTextureId = 0;
                            ExternalTextureHelper.this.screenFramebufferId = 0;
                            if (ExternalTextureHelper.this.screenDrawer != null) {
                                ExternalTextureHelper.this.screenDrawer.release();
                                ExternalTextureHelper.this.screenDrawer = null;
                            }
                            if (ExternalTextureHelper.this.screenEglBase != null) {
                                AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                                if (engineImpl != null) {
                                    engineImpl.nativePushExternalRemoveEGLContext(ExternalTextureHelper.this.engineHandle, ExternalTextureHelper.this.screenTrackValue, true);
                                }
                                ExternalTextureHelper.this.screenEglBase.release();
                                ExternalTextureHelper.this.screenEglBase = null;
                            }
                            if (ExternalTextureHelper.this.screenSurfaceHelper != null) {
                                try {
                                    ExternalTextureHelper.this.screenSurfaceHelper.unlockAfterUseTexture();
                                }
                                catch (Exception exception) {
                                }
                                ExternalTextureHelper.this.screenSurfaceHelper = null;
                            }
                            LogWrapper.logInfo("AliRtcTextureHelper", "delete  GlRectDrawer");
                            return null;
                        }
                    });
                }
                if (this.screenHandler != null) {
                    this.screenHandler.removeCallbacksAndMessages(null);
                    this.screenHandler = null;
                }
                if (this.screenThread != null) {
                    this.screenThread.quitSafely();
                    this.screenThread = null;
                    LogWrapper.logInfo("AliRtcTextureHelper", "destroy screen push thread");
                }
                this.screenEglContext14 = null;
            }
        }
    }

    /**
     * Readback-mode teardown for both tracks, camera first, then screen. Each track's drawer and
     * EglBase are released on its push thread before the thread is quit.
     */
    private void releaseExternalEnv() {
        LogWrapper.logInfo("AliRtcTextureHelper", "destroyExternalEnv");
        // Skipped when the thread was never started. Without a looper there is no thread on which
        // GL objects could be released.
        if (this.cameraHandler != null && this.cameraThread != null) {
            ThreadUtils.invokeAtFrontUninterruptibly(this.cameraHandler, new Callable<Void>(){

                @Override
                public Void call() {
                    try {
                        if (ExternalTextureHelper.this.cameraDrawer != null) {
                            ExternalTextureHelper.this.cameraDrawer.release();
                            ExternalTextureHelper.this.cameraDrawer = null;
                            LogWrapper.logInfo("AliRtcTextureHelper", "destroy camera drawer");
                        }
                        if (ExternalTextureHelper.this.cameraEglBase != null) {
                            // Native code drops the context before the EglBase is released. The
                            // call is skipped if the engine has been collected.
                            AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                            if (engineImpl != null) {
                                engineImpl.nativePushExternalRemoveEGLContext(ExternalTextureHelper.this.engineHandle, ExternalTextureHelper.this.cameraTrackValue, true);
                            }
                            ExternalTextureHelper.this.cameraEglBase.release();
                            ExternalTextureHelper.this.cameraEglBase = null;
                            LogWrapper.logInfo("AliRtcTextureHelper", "destroy camera egl");
                        }
                    }
                    catch (RuntimeException e2) {
                        LogWrapper.logError("AliRtcTextureHelper", "camera release failure:" + e2.getMessage());
                    }
                    return null;
                }
            });
        }
        // Pending messages are dropped after the synchronous release so no queued frame runs on
        // released objects.
        if (this.cameraHandler != null) {
            this.cameraHandler.removeCallbacksAndMessages(null);
            this.cameraHandler = null;
        }
        if (this.cameraThread != null) {
            this.cameraThread.quitSafely();
            this.cameraThread = null;
            LogWrapper.logInfo("AliRtcTextureHelper", "destroy camera push thread");
        }
        // Clearing the stored contexts forces a rebuild if the track is used again.
        this.cameraEglContext10 = null;
        this.cameraEglContext14 = null;
        // Screen teardown repeats the same sequence with the screen fields.
        if (this.screenHandler != null && this.screenThread != null) {
            ThreadUtils.invokeAtFrontUninterruptibly(this.screenHandler, new Callable<Void>(){

                @Override
                public Void call() {
                    try {
                        if (ExternalTextureHelper.this.screenDrawer != null) {
                            ExternalTextureHelper.this.screenDrawer.release();
                            ExternalTextureHelper.this.screenDrawer = null;
                            LogWrapper.logInfo("AliRtcTextureHelper", "destroy screen drawer");
                        }
                        if (ExternalTextureHelper.this.screenEglBase != null) {
                            AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                            if (engineImpl != null) {
                                engineImpl.nativePushExternalRemoveEGLContext(ExternalTextureHelper.this.engineHandle, ExternalTextureHelper.this.screenTrackValue, true);
                            }
                            ExternalTextureHelper.this.screenEglBase.release();
                            ExternalTextureHelper.this.screenEglBase = null;
                            LogWrapper.logInfo("AliRtcTextureHelper", "destroy screen egl");
                        }
                    }
                    catch (RuntimeException e2) {
                        LogWrapper.logError("AliRtcTextureHelper", "screen release failure:" + e2.getMessage());
                    }
                    return null;
                }
            });
        }
        if (this.screenHandler != null) {
            this.screenHandler.removeCallbacksAndMessages(null);
            this.screenHandler = null;
        }
        if (this.screenThread != null) {
            this.screenThread.quitSafely();
            this.screenThread = null;
            LogWrapper.logInfo("AliRtcTextureHelper", "destroy screen push thread");
        }
        this.screenEglContext10 = null;
        this.screenEglContext14 = null;
    }

    /**
     * EGL-mode teardown for both tracks. It additionally deletes the intermediate texture and
     * framebuffer and unlocks the surface helper, all on each track's push thread.
     */
    private void releaseEglExternalEnv() {
        LogWrapper.logInfo("AliRtcTextureHelper", "destroyExternalEnv");
        // If the track fell back to readback, the readback teardown runs first for both tracks and
        // clears their handlers and threads, so the EGL tasks below run only for tracks it left
        // running.
        if (this.needsReset) {
            this.releaseExternalEnv();
            this.needsReset = false;
        }
        if (this.cameraHandler != null && this.cameraThread != null) {
            ThreadUtils.invokeAtFrontUninterruptibly(this.cameraHandler, new Callable<Void>(){

                @Override
                public Void call() {
                    // The ids are reset to 0 even when nothing was allocated, so a reused helper
                    // allocates a fresh texture on its next frame.
                    if (ExternalTextureHelper.this.cameraTextureId != 0) {
                        GLES20.glDeleteFramebuffers(1, new int[]{ExternalTextureHelper.this.cameraFramebufferId}, 0);
                        GLES20.glDeleteTextures(1, new int[]{ExternalTextureHelper.this.cameraTextureId}, 0);
                    }
                    ExternalTextureHelper.this.cameraTextureId = 0;
                    ExternalTextureHelper.this.cameraFramebufferId = 0;
                    if (ExternalTextureHelper.this.cameraDrawer != null) {
                        ExternalTextureHelper.this.cameraDrawer.release();
                        ExternalTextureHelper.this.cameraDrawer = null;
                        LogWrapper.logInfo("AliRtcTextureHelper", "destroy camera drawer");
                    }
                    if (ExternalTextureHelper.this.cameraEglBase != null) {
                        AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                        if (engineImpl != null) {
                            engineImpl.nativePushExternalRemoveEGLContext(ExternalTextureHelper.this.engineHandle, ExternalTextureHelper.this.cameraTrackValue, true);
                        }
                        ExternalTextureHelper.this.cameraEglBase.release();
                        ExternalTextureHelper.this.cameraEglBase = null;
                        LogWrapper.logInfo("AliRtcTextureHelper", "destroy camera egl");
                    }
                    // The helper is unlocked and dropped, ignoring failures, so it is not left
                    // held and is fetched again after re-enable.
                    if (ExternalTextureHelper.this.cameraSurfaceHelper != null) {
                        try {
                            ExternalTextureHelper.this.cameraSurfaceHelper.unlockAfterUseTexture();
                        }
                        catch (Exception exception) {
                        }
                        ExternalTextureHelper.this.cameraSurfaceHelper = null;
                    }
                    return null;
                }
            });
        }
        if (this.cameraHandler != null) {
            this.cameraHandler.removeCallbacksAndMessages(null);
            this.cameraHandler = null;
        }
        if (this.cameraThread != null) {
            this.cameraThread.quitSafely();
            this.cameraThread = null;
            LogWrapper.logInfo("AliRtcTextureHelper", "destroy camera push thread");
        }
        // Forces a rebuild of the camera GL setup on the next EGL14 frame.
        this.cameraEglContext14 = null;
        // Screen teardown repeats the same sequence with the screen fields.
        if (this.screenHandler != null && this.screenThread != null) {
            ThreadUtils.invokeAtFrontUninterruptibly(this.screenHandler, new Callable<Void>(){

                @Override
                public Void call() {
                    if (ExternalTextureHelper.this.screenTextureId != 0) {
                        GLES20.glDeleteFramebuffers(1, new int[]{ExternalTextureHelper.this.screenFramebufferId}, 0);
                        GLES20.glDeleteTextures(1, new int[]{ExternalTextureHelper.this.screenTextureId}, 0);
                    }
                    ExternalTextureHelper.this.screenTextureId = 0;
                    ExternalTextureHelper.this.screenFramebufferId = 0;
                    if (ExternalTextureHelper.this.screenDrawer != null) {
                        ExternalTextureHelper.this.screenDrawer.release();
                        ExternalTextureHelper.this.screenDrawer = null;
                        LogWrapper.logInfo("AliRtcTextureHelper", "destroy screen drawer");
                    }
                    if (ExternalTextureHelper.this.screenEglBase != null) {
                        AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                        if (engineImpl != null) {
                            engineImpl.nativePushExternalRemoveEGLContext(ExternalTextureHelper.this.engineHandle, ExternalTextureHelper.this.screenTrackValue, true);
                        }
                        ExternalTextureHelper.this.screenEglBase.release();
                        ExternalTextureHelper.this.screenEglBase = null;
                        LogWrapper.logInfo("AliRtcTextureHelper", "destroy screen egl");
                    }
                    if (ExternalTextureHelper.this.screenSurfaceHelper != null) {
                        try {
                            ExternalTextureHelper.this.screenSurfaceHelper.unlockAfterUseTexture();
                        }
                        catch (Exception exception) {
                        }
                        ExternalTextureHelper.this.screenSurfaceHelper = null;
                    }
                    return null;
                }
            });
        }
        if (this.screenHandler != null) {
            this.screenHandler.removeCallbacksAndMessages(null);
            this.screenHandler = null;
        }
        if (this.screenThread != null) {
            this.screenThread.quitSafely();
            this.screenThread = null;
            LogWrapper.logInfo("AliRtcTextureHelper", "destroy screen push thread");
        }
        this.screenEglContext14 = null;
    }

    /**
     * Entry point for external frames. It updates the track's statistics, dispatches to the
     * readback, EGL texture or raw route, times the dispatch, and returns the route's result, or
     * -1 if no route produced one. The raw route is skipped when the engine is gone.
     */
    public int pushVideoFrame(AliRtcRawDataFrame videoFrame, AliRtcVideoTrack stream) {
        int ret = -1;
        // Wall-clock time used for the logging interval. It is taken again below for per-frame
        // cost.
        long currentMs = System.currentTimeMillis();
        // The stats map is filled only while an external source is enabled. When it is empty, no
        // stats are kept and no first-frame logging happens. The entry is looked up once under
        // statsLock, so a source disabled meanwhile leaves fst null.
        FrameStats fst;
        synchronized (this.statsLock) {
            fst = this.trackStats.get(stream.getValue());
        }
        if (fst != null) {
            // Only the first frame after enable logs its full description, including size,
            // rotation, matrix, texture id and context.
            if (fst.firstFrame) {
                LogWrapper.logInfo("AliRtcTextureHelper", "[EVF] first frame, track:" + stream + ", useTexture:" + this.useTexture + ", format:" + videoFrame.format + ", width:" + videoFrame.width + ", height:" + videoFrame.height + ", rotation:" + videoFrame.rotation + ", matrix:" + Arrays.toString(videoFrame.transformMatrix) + ", texId:" + videoFrame.textureId + ", eglcontext:" + videoFrame.eglContext14);
            }
            // A summary is logged once more than logIntervalMs has passed since the last one.
            // Example: lastLogTime 1000 and currentMs 11500 gives 10500 > 10000, so the counts for
            // those 10500 ms are logged and reset.
            if (fst.lastLogTime > 0L && currentMs - fst.lastLogTime > (long)fst.logIntervalMs) {
                String printStr;
                if (fst.slowFrameCount > 0L) {
                    // The average covers only slow frames. Example: 4 slow frames totalling 300 ms
                    // gives an average of 75 ms.
                    long costAvg = fst.slowFrameCount > 0L ? fst.totalCostMs / fst.slowFrameCount : 0L;
                    printStr = "[EVF], frame count:" + fst.frameCount + ", long cost count:" + fst.slowFrameCount + ", avg cost:" + costAvg + "ms, max cost:" + fst.maxCostMs + "ms in last " + (currentMs - fst.lastLogTime) + "ms for track:" + stream;
                } else {
                    printStr = "[EVF], frame count:" + fst.frameCount + " in last " + (currentMs - fst.lastLogTime) + "ms for track:" + stream;
                }
                LogWrapper.logInfo("AliRtcTextureHelper", printStr);
                // All interval counters restart at the time of the log, so each summary covers
                // only the frames since the previous one.
                fst.lastLogTime = currentMs;
                fst.frameCount = 0L;
                fst.slowFrameCount = 0L;
                fst.totalCostMs = 0L;
                fst.maxCostMs = 0L;
            } else if (fst.lastLogTime < 0L) {
                fst.lastLogTime = currentMs;
            }
            // Counted before dispatch, so frames that fail or are dropped still appear in the
            // frame count.
            ++fst.frameCount;
        }
        // Time is read again so the cost measures only the dispatch, not the statistics work
        // above.
        currentMs = System.currentTimeMillis();
        // Texture frames go to one of the two texture routes. Any other frame is handed to native
        // code as it is, on the caller's thread.
        if (this.useTexture) {
            if (this.useEglRendering) {
                ret = this.pushTextureFrame(videoFrame, stream);
            } else {
                ret = this.pushReadbackFrame(videoFrame, stream);
            }
        } else {
            AliRtcEngineImpl engineImpl = this.engineRef.get();
            if (engineImpl != null) {
                ret = engineImpl.nativePushExternalVideoFrame(this.engineHandle, videoFrame, stream.getValue());
            }
        }
        // Cost bookkeeping is skipped when no stats entry exists, for example when the source was
        // disabled before this frame.
        if (fst != null) {
            long costMs = System.currentTimeMillis() - currentMs;
            // Only calls taking 50 ms or more count as slow. Example: costs of 30, 60 and 90 ms
            // give slowFrameCount 2, totalCostMs 150 and maxCostMs 90.
            if (costMs >= 50L) {
                ++fst.slowFrameCount;
                fst.totalCostMs += costMs;
                fst.maxCostMs = Math.max(fst.maxCostMs, costMs);
            }
            // The flag is cleared only after both first-frame logs, so the push tasks also see
            // firstFrame as true for the first frame.
            if (fst.firstFrame) {
                LogWrapper.logInfo("AliRtcTextureHelper", "[EVF] track:" + stream + " first frame call nativePushExternalVideoFrame ret:" + ret);
                fst.firstFrame = false;
            }
        }
        return ret;
    }

    /**
     * EGL route. It copies the caller's texture into a texture owned by this track, on the track's
     * push thread, and pushes that texture to native code with the track's own context. It returns
     * the native result, or -1 on invalid input, a missing push thread, a GL failure or an
     * exception.
     */
    private int pushTextureFrame(final AliRtcRawDataFrame videoFrame, final AliRtcVideoTrack stream) {
        try {
            boolean egl14;
            // A texture id of 0 passes this check. Only negative ids and frames with neither
            // context are rejected.
            if (videoFrame.textureId < 0 || videoFrame.eglContext14 == null && videoFrame.eglContext10 == null) {
                LogWrapper.logError("AliRtcTextureHelper", "[EVF], error textureId = " + videoFrame.textureId + ", eglContext14=" + videoFrame.eglContext14 + ", eglContext=10" + videoFrame.eglContext10);
                return -1;
            }
            // EGL14 is preferred whenever the device supports it and the frame carries an EGL14
            // context.
            if (EglBase14.isEGL14Supported() && videoFrame.eglContext14 != null) {
                egl14 = true;
            } else if (EglBase14.isEGL14Supported() && videoFrame.eglContext10 != null || !EglBase14.isEGL14Supported() && videoFrame.eglContext10 != null) {
                egl14 = false;
            } else {
                LogWrapper.logError("AliRtcTextureHelper", "[API][EVF] fail, support egl with wrong params");
                return -1;
            }
            // EGL10 frames are handled by the readback route. needsReset marks that readback setup
            // now exists in EGL mode. updateExternalTrack creates the push thread if needed and
            // resets the pending counter on every such frame.
            if (!egl14) {
                this.needsReset = true;
                this.updateExternalTrack(true, true, stream);
                return this.pushReadbackFrame(videoFrame, stream);
            }
            // Set when the track's stored source context differs from this frame's, which triggers
            // tearing down and rebuilding the track's GL setup on its push thread.
            boolean needsRecreate = false;
            if (egl14) {
                // A new EGL14 source context is detected by comparing native handles, not object
                // identity. A missing stored context also counts as a change, so the first frame
                // always sets up the drawer and EGL base. Each track compares with its own
                // stored context.
                android.opengl.EGLContext stored14 = stream == AliRtcVideoTrack.AliRtcVideoTrackScreen ? this.screenEglContext14 : this.cameraEglContext14;
                if (stored14 == null || stored14.getNativeHandle() != videoFrame.eglContext14.getNativeHandle()) {
                    needsRecreate = true;
                }
            } else if ((stream == AliRtcVideoTrack.AliRtcVideoTrackScreen ? this.screenEglContext10 : this.cameraEglContext10) != videoFrame.eglContext10) {
                needsRecreate = true;
            }
            // True only on frames where the GL setup was rebuilt. It is passed to the native
            // texture push as its last argument.
            boolean canExternalSurfaceHelper = false;
            // The old GL setup is removed before a new EglBase is created from the frame's
            // context. It runs synchronously on the camera push thread so the next task sees the
            // new drawer.
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera && needsRecreate) {
                LogWrapper.logInfo("AliRtcTextureHelper", "[EVF] last camera eglcontext:" + (egl14 ? this.cameraEglContext14 : this.cameraEglContext10) + ", new eglcontext:" + (egl14 ? videoFrame.eglContext14 : videoFrame.eglContext10));
                // Without a running camera thread nothing is rebuilt. The push step further down
                // then returns -1 because the handler is null.
                if (this.cameraHandler != null && this.cameraThread != null) {
                    final boolean useEgl14 = egl14;
                    ThreadUtils.invokeAtFrontUninterruptibly(this.cameraHandler, new Callable<Void>(){

                        @Override
                        public Void call() {
                            if (ExternalTextureHelper.this.cameraTextureId != 0) {
                                GLES20.glDeleteFramebuffers(1, new int[]{ExternalTextureHelper.this.cameraFramebufferId}, 0);
                                GLES20.glDeleteTextures(1, new int[]{ExternalTextureHelper.this.cameraTextureId}, 0);
                            }
                            ExternalTextureHelper.this.cameraTextureId = 0;
                            ExternalTextureHelper.this.cameraFramebufferId = 0;
                            if (ExternalTextureHelper.this.cameraDrawer != null) {
                                ExternalTextureHelper.this.cameraDrawer.release();
                                ExternalTextureHelper.this.cameraDrawer = null;
                            }
                            // Native code drops the old context before its EglBase is released.
                            if (ExternalTextureHelper.this.cameraEglBase != null) {
                                AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                                if (engineImpl != null) {
                                    engineImpl.nativePushExternalRemoveEGLContext(ExternalTextureHelper.this.engineHandle, ExternalTextureHelper.this.cameraTrackValue, true);
                                }
                                ExternalTextureHelper.this.cameraEglBase.release();
                                ExternalTextureHelper.this.cameraEglBase = null;
                            }
                            // The surface helper is dropped with the old context and fetched again
                            // by the next push task.
                            if (ExternalTextureHelper.this.cameraSurfaceHelper != null) {
                                try {
                                    ExternalTextureHelper.this.cameraSurfaceHelper.unlockAfterUseTexture();
                                }
                                catch (Exception exception) {
                                }
                                ExternalTextureHelper.this.cameraSurfaceHelper = null;
                            }
                            // The new EglBase is created from the caller's context and made
                            // current on this thread by createEglBase. The stored context is
                            // updated at the same time, so a rebuild happens only once per context
                            // change.
                            if (useEgl14) {
                                ExternalTextureHelper.this.cameraEglContext14 = videoFrame.eglContext14;
                                ExternalTextureHelper.this.cameraEglBase = ExternalTextureHelper.this.createEglBase(new EglBase14.Context(ExternalTextureHelper.this.cameraEglContext14));
                            } else {
                                ExternalTextureHelper.this.cameraEglContext10 = videoFrame.eglContext10;
                                ExternalTextureHelper.this.cameraEglBase = ExternalTextureHelper.this.createEglBase(new EglBase10.Context(ExternalTextureHelper.this.cameraEglContext10));
                            }
                            // The drawer is created after the EglBase is current, so its GL
                            // resources belong to the new context.
                            ExternalTextureHelper.this.cameraDrawer = new GlRectDrawer();
                            LogWrapper.logInfo("AliRtcTextureHelper", "create  GlRectDrawer");
                            return null;
                        }
                    });
                }
                // Set even if the rebuild was skipped for lack of a thread. In that case the frame
                // is not pushed anyway.
                canExternalSurfaceHelper = true;
            } else if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen && needsRecreate) {
                LogWrapper.logInfo("AliRtcTextureHelper", "[EVF] last screen eglcontext:" + (egl14 ? this.screenEglContext14 : this.screenEglContext10) + ", new eglcontext:" + (egl14 ? videoFrame.eglContext14 : videoFrame.eglContext10));
                if (this.screenHandler != null && this.screenThread != null) {
                    final boolean useEgl14 = egl14;
                    ThreadUtils.invokeAtFrontUninterruptibly(this.screenHandler, new Callable<Void>(){

                        @Override
                        public Void call() {
                            if (ExternalTextureHelper.this.screenTextureId != 0) {
                                GLES20.glDeleteFramebuffers(1, new int[]{ExternalTextureHelper.this.screenFramebufferId}, 0);
                                GLES20.glDeleteTextures(1, new int[]{ExternalTextureHelper.this.screenTextureId}, 0);
                            }
                            ExternalTextureHelper.this.screenTextureId = 0;
                            ExternalTextureHelper.this.screenFramebufferId = 0;
                            if (ExternalTextureHelper.this.screenDrawer != null) {
                                ExternalTextureHelper.this.screenDrawer.release();
                                ExternalTextureHelper.this.screenDrawer = null;
                            }
                            if (ExternalTextureHelper.this.screenEglBase != null) {
                                AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                                if (engineImpl != null) {
                                    engineImpl.nativePushExternalRemoveEGLContext(ExternalTextureHelper.this.engineHandle, ExternalTextureHelper.this.screenTrackValue, true);
                                }
                                ExternalTextureHelper.this.screenEglBase.release();
                                ExternalTextureHelper.this.screenEglBase = null;
                            }
                            if (ExternalTextureHelper.this.screenSurfaceHelper != null) {
                                try {
                                    ExternalTextureHelper.this.screenSurfaceHelper.unlockAfterUseTexture();
                                }
                                catch (Exception exception) {
                                }
                                ExternalTextureHelper.this.screenSurfaceHelper = null;
                            }
                            if (useEgl14) {
                                ExternalTextureHelper.this.screenEglContext14 = videoFrame.eglContext14;
                                ExternalTextureHelper.this.screenEglBase = ExternalTextureHelper.this.createEglBase(new EglBase14.Context(ExternalTextureHelper.this.screenEglContext14));
                            } else {
                                ExternalTextureHelper.this.screenEglContext10 = videoFrame.eglContext10;
                                ExternalTextureHelper.this.screenEglBase = ExternalTextureHelper.this.createEglBase(new EglBase10.Context(ExternalTextureHelper.this.screenEglContext10));
                            }
                            ExternalTextureHelper.this.screenDrawer = new GlRectDrawer();
                            LogWrapper.logInfo("AliRtcTextureHelper", "create  GlRectDrawer");
                            return null;
                        }
                    });
                }
                canExternalSurfaceHelper = true;
            }
            // Copied into final locals because the anonymous task below captures them.
            final boolean useEgl14 = egl14;
            final boolean createExternalSurfaceHelper = canExternalSurfaceHelper;
            // Runs on the track's push thread. It locks the surface helper, renders the source
            // texture into the owned framebuffer, restores the caller's binding, unlocks, then
            // pushes the owned texture to native code.
            Callable<Integer> pushFrameTask = new Callable<Integer>(){

                @Override
                public Integer call() {
                    GlRectDrawer glDrawer = null;
                    int textureId = 0;
                    EglBase eglEnv = null;
                    // Picks the screen or camera state. The drawer, texture id and EglBase are
                    // read on the push thread, where the rebuild wrote them.
                    if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                        glDrawer = ExternalTextureHelper.this.screenDrawer;
                        textureId = ExternalTextureHelper.this.screenTextureId;
                        eglEnv = ExternalTextureHelper.this.screenEglBase;
                        try {
                            // The helper is requested from the engine only once per session. Index
                            // 1 is used for screen and 0 for camera.
                            if (ExternalTextureHelper.this.screenSurfaceHelper == null) {
                                AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                                if (engineImpl != null) {
                                    ExternalTextureHelper.this.screenSurfaceHelper = engineImpl.nativeGetExternalSurfaceTextureHelper(ExternalTextureHelper.this.engineHandle, 1);
                                }
                            }
                            // The helper is locked only around GL work. Each return path below
                            // unlocks it again.
                            if (ExternalTextureHelper.this.screenSurfaceHelper != null) {
                                ExternalTextureHelper.this.screenSurfaceHelper.lockBeforeUseTexture();
                            }
                        }
                        catch (Exception e2) {
                            // On any failure while getting or locking the helper, it is unlocked,
                            // ignoring errors, and dropped, so the next frame asks the engine
                            // again. Rendering still proceeds without it.
                            if (ExternalTextureHelper.this.screenSurfaceHelper != null) {
                                try {
                                    ExternalTextureHelper.this.screenSurfaceHelper.unlockAfterUseTexture();
                                }
                                catch (Exception exception) {
                                }
                                ExternalTextureHelper.this.screenSurfaceHelper = null;
                            }
                        }
                    } else {
                        // Camera branch mirrors the screen branch, using the camera fields and
                        // helper index 0.
                        glDrawer = ExternalTextureHelper.this.cameraDrawer;
                        textureId = ExternalTextureHelper.this.cameraTextureId;
                        eglEnv = ExternalTextureHelper.this.cameraEglBase;
                        try {
                            if (ExternalTextureHelper.this.cameraSurfaceHelper == null) {
                                AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                                if (engineImpl != null) {
                                    ExternalTextureHelper.this.cameraSurfaceHelper = engineImpl.nativeGetExternalSurfaceTextureHelper(ExternalTextureHelper.this.engineHandle, 0);
                                }
                            }
                            if (ExternalTextureHelper.this.cameraSurfaceHelper != null) {
                                ExternalTextureHelper.this.cameraSurfaceHelper.lockBeforeUseTexture();
                            }
                        }
                        catch (Exception e3) {
                            e3.printStackTrace();
                            if (ExternalTextureHelper.this.cameraSurfaceHelper != null) {
                                try {
                                    ExternalTextureHelper.this.cameraSurfaceHelper.unlockAfterUseTexture();
                                }
                                catch (Exception exception) {}
                                ExternalTextureHelper.this.cameraSurfaceHelper = null;
                            }
                        }
                    }
                    // The owned texture is sized from the frame that allocates it. Later frames of
                    // a different size reuse it until the ids are reset by a context change or
                    // teardown.
                    int width = videoFrame.width;
                    int height = videoFrame.height;
                    // GL_FRAMEBUFFER_BINDING (36006) is saved so the caller's framebuffer can be
                    // bound again after drawing.
                    IntBuffer prevFramebufferId = IntBuffer.allocate(1);
                    GLES20.glGetIntegerv(36006, prevFramebufferId);
                    // First frame after a rebuild or teardown: allocate the owned texture and its
                    // framebuffer on this thread's context.
                    if (textureId == 0) {
                        int[] textures = new int[1];
                        GLES20.glGenTextures(1, textures, 0);
                        // GL_TEXTURE_2D (3553) with linear min and mag filters (10241, 10240 set
                        // to GL_LINEAR 9729) and clamp-to-edge wrapping on both axes (10242, 10243
                        // set to 33071).
                        GLES20.glBindTexture(3553, textures[0]);
                        GLES20.glTexParameterf(3553, 10241, 9729.0f);
                        GLES20.glTexParameterf(3553, 10240, 9729.0f);
                        GLES20.glTexParameterf(3553, 10242, 33071.0f);
                        GLES20.glTexParameterf(3553, 10243, 33071.0f);
                        // Allocates GL_RGBA storage of unsigned bytes (6408, 5121) with no initial
                        // data. The drawer fills it below.
                        GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
                        int[] framebuffers = new int[1];
                        // The framebuffer stays bound (GL_FRAMEBUFFER 36160), so the draw below
                        // targets the new texture.
                        GLES20.glGenFramebuffers(1, framebuffers, 0);
                        GLES20.glBindFramebuffer(36160, framebuffers[0]);
                        // The texture becomes GL_COLOR_ATTACHMENT0 (36064) of the framebuffer.
                        GLES20.glFramebufferTexture2D(36160, 36064, 3553, textures[0], 0);
                        int status = GLES20.glCheckFramebufferStatus(36160);
                        // 36053 is GL_FRAMEBUFFER_COMPLETE. On failure the caller's binding is
                        // restored, both objects are deleted, the surface texture helper is
                        // unlocked, and -1 is returned without storing the ids, so the next frame
                        // tries to allocate again.
                        if (status != 36053) {
                            Log.e("AliRtcTextureHelper", "glCheckFramebufferStatus, status = " + status);
                            GLES20.glBindFramebuffer(36160, prevFramebufferId.get());
                            GLES20.glDeleteFramebuffers(1, framebuffers, 0);
                            GLES20.glDeleteTextures(1, textures, 0);
                            SurfaceTextureHelper locked = stream == AliRtcVideoTrack.AliRtcVideoTrackScreen ? ExternalTextureHelper.this.screenSurfaceHelper : ExternalTextureHelper.this.cameraSurfaceHelper;
                            if (locked != null) locked.unlockAfterUseTexture();
                            return -1;
                        }
                        // The ids are stored only after the completeness check passes, and only
                        // for the track being pushed.
                        if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                            ExternalTextureHelper.this.screenTextureId = textures[0];
                            ExternalTextureHelper.this.screenFramebufferId = framebuffers[0];
                            textureId = ExternalTextureHelper.this.screenTextureId;
                        } else {
                            ExternalTextureHelper.this.cameraTextureId = textures[0];
                            ExternalTextureHelper.this.cameraFramebufferId = framebuffers[0];
                            textureId = ExternalTextureHelper.this.cameraTextureId;
                        }
                    } else {
                        // Later frames just bind the framebuffer that already exists for this
                        // track.
                        GLES20.glBindFramebuffer(36160, stream == AliRtcVideoTrack.AliRtcVideoTrackScreen ? ExternalTextureHelper.this.screenFramebufferId : ExternalTextureHelper.this.cameraFramebufferId);
                    }
                    // The source id is used as given. It can only be sampled here if the frame's
                    // context shares objects with the EglBase created from it.
                    int sourceTextureId = videoFrame.textureId;
                    // Draws the whole source into the full-size viewport and applies the caller's
                    // transform matrix, so the owned texture holds the frame already transformed.
                    glDrawer.drawRgb(sourceTextureId, videoFrame.transformMatrix, videoFrame.width, videoFrame.height, 0, 0, videoFrame.width, videoFrame.height);
                    // glFinish waits until rendering has completed, so the owned texture is
                    // complete before native code reads it.
                    GLES20.glFinish();
                    // Restores the caller's binding saved above, so this thread's GL state is left
                    // as it was found.
                    GLES20.glBindFramebuffer(36160, prevFramebufferId.get());
                    // Identity matrix, because the caller's transform was already applied when
                    // drawing into the owned texture.
                    float[] matrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
                    // The pushed frame carries the owned texture and this track's own EGL context,
                    // which has the same EGL version the EglBase was created with.
                    AliRtcRawDataFrame frame = useEgl14 ? new AliRtcRawDataFrame(textureId, AliRtcVideoFormat.AliRtcVideoFormatTexture2D, videoFrame.width, videoFrame.height, matrix, 0, 0, videoFrame.width, videoFrame.height, ((EglBase14)eglEnv).getEglContext()) : new AliRtcRawDataFrame(textureId, AliRtcVideoFormat.AliRtcVideoFormatTexture2D, videoFrame.width, videoFrame.height, matrix, 0, 0, videoFrame.width, videoFrame.height, ((EglBase10)eglEnv).getEglContext());
                    // Only logs the first-frame push. Clearing firstFrame is left to
                    // pushVideoFrame after the push returns.
                    Object object = ExternalTextureHelper.this.statsLock;
                    synchronized (object) {
                        if (ExternalTextureHelper.this.trackStats.containsKey(stream.getValue())) {
                            FrameStats fst = ExternalTextureHelper.this.trackStats.get(stream.getValue());
                            if (fst.firstFrame) {
                                LogWrapper.logInfo("AliRtcTextureHelper", "[EVF] track:" + stream + " first frame call nativePushExternalVideoFrame");
                            }
                        }
                    }
                    // The helper is unlocked before the native push, and unlock errors are
                    // ignored.
                    if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                        if (ExternalTextureHelper.this.screenSurfaceHelper != null) {
                            try {
                                ExternalTextureHelper.this.screenSurfaceHelper.unlockAfterUseTexture();
                            }
                            catch (Exception exception) {}
                        }
                    } else if (ExternalTextureHelper.this.cameraSurfaceHelper != null) {
                        try {
                            ExternalTextureHelper.this.cameraSurfaceHelper.unlockAfterUseTexture();
                        }
                        catch (Exception exception) {}
                    }
                    // Stays -1 if the engine has been collected.
                    int ret = -1;
                    AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                    if (engineImpl != null) {
                        // Native code receives the owned texture id, the track value and whether
                        // the GL setup was just rebuilt.
                        ret = engineImpl.nativePushExternalVideoFrameWithTexture(ExternalTextureHelper.this.engineHandle, frame, stream.getValue(), createExternalSurfaceHelper);
                    }
                    return ret;
                }
            };
            // The task runs synchronously on the track's push thread and its result is returned.
            // If neither handler exists, for example before enable or after teardown, the frame is
            // rejected with -1.
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera && this.cameraHandler != null) {
                return ThreadUtils.invokeAtFrontUninterruptibly(this.cameraHandler, pushFrameTask);
            }
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen && this.screenHandler != null) {
                return ThreadUtils.invokeAtFrontUninterruptibly(this.screenHandler, pushFrameTask);
            }
            return -1;
        }
        catch (Exception e2) {
            // On any exception the track's helper is unlocked, ignoring further errors, and -1 is
            // returned. The helper reference itself is kept.
            LogWrapper.logInfo("AliRtcTextureHelper", "[EVF], failed, " + e2.getMessage());
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                if (this.screenSurfaceHelper != null) {
                    try {
                        this.screenSurfaceHelper.unlockAfterUseTexture();
                    }
                    catch (Exception exception) {}
                }
            } else if (this.cameraSurfaceHelper != null) {
                try {
                    this.cameraSurfaceHelper.unlockAfterUseTexture();
                }
                catch (Exception exception) {
                }
            }
            return -1;
        }
    }

    /**
     * Readback route. On the track's push thread it renders the caller's texture into a temporary
     * framebuffer, reads the pixels into an RGBA buffer and pushes them as a raw frame. It returns
     * 0 once the task has run or the frame was dropped, and -1 on invalid input, a missing GL
     * setup or a RuntimeException.
     */
    private int pushReadbackFrame(final AliRtcRawDataFrame videoFrame, final AliRtcVideoTrack stream) {
        String printStr;
        // A texture id of 0 is accepted. Only negative ids and frames without any context are
        // rejected.
        if (videoFrame.textureId < 0 || videoFrame.eglContext14 == null && videoFrame.eglContext10 == null) {
            printStr = "[EVF], error textureId = " + videoFrame.textureId + ", eglContext14=" + videoFrame.eglContext14 + ", eglContext=10" + videoFrame.eglContext10;
            LogWrapper.logError("AliRtcTextureHelper", printStr);
            return -1;
        }
        try {
            boolean egl14;
            // EGL14 is preferred when the device supports it and the frame carries an EGL14
            // context. Otherwise EGL10 is used if an EGL10 context exists.
            if (EglBase14.isEGL14Supported() && videoFrame.eglContext14 != null) {
                egl14 = true;
            } else if (EglBase14.isEGL14Supported() && videoFrame.eglContext10 != null || !EglBase14.isEGL14Supported() && videoFrame.eglContext10 != null) {
                egl14 = false;
            } else {
                printStr = "[API][EVF] fail, support egl with wrong params";
                LogWrapper.logError("AliRtcTextureHelper", printStr);
                return -1;
            }
            // EGL14 contexts are compared by native handle and EGL10 contexts by reference. A null
            // stored context counts as a change, so the first frame always builds the setup.
            boolean needsRecreate = false;
            if (egl14) {
                android.opengl.EGLContext stored14 = stream == AliRtcVideoTrack.AliRtcVideoTrackScreen ? this.screenEglContext14 : this.cameraEglContext14;
                if (stored14 == null || stored14.getNativeHandle() != videoFrame.eglContext14.getNativeHandle()) {
                    needsRecreate = true;
                }
            } else if ((stream == AliRtcVideoTrack.AliRtcVideoTrackScreen ? this.screenEglContext10 : this.cameraEglContext10) != videoFrame.eglContext10) {
                needsRecreate = true;
            }
            // The rebuild runs synchronously on the camera push thread, so the checks below see
            // the new EglBase and drawer.
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera && needsRecreate) {
                printStr = "[EVF] last camera eglcontext:" + (egl14 ? this.cameraEglContext14 : this.cameraEglContext10) + ", new eglcontext:" + (egl14 ? videoFrame.eglContext14 : videoFrame.eglContext10);
                LogWrapper.logInfo("AliRtcTextureHelper", printStr);
                if (this.cameraHandler != null && this.cameraThread != null) {
                    final boolean useEgl14 = egl14;
                    // Unlike the EGL route, no native context removal happens here, and no owned
                    // texture exists to delete.
                    ThreadUtils.invokeAtFrontUninterruptibly(this.cameraHandler, new Callable<Void>(){

                        @Override
                        public Void call() {
                            try {
                                if (ExternalTextureHelper.this.cameraDrawer != null) {
                                    ExternalTextureHelper.this.cameraDrawer.release();
                                    ExternalTextureHelper.this.cameraDrawer = null;
                                }
                                // A RuntimeException while rebuilding is logged and swallowed. The
                                // null checks below then reject the frame if the EglBase or drawer
                                // was not recreated.
                                if (ExternalTextureHelper.this.cameraEglBase != null) {
                                    ExternalTextureHelper.this.cameraEglBase.release();
                                    ExternalTextureHelper.this.cameraEglBase = null;
                                }
                                // The stored context is updated together with creating the
                                // EglBase, so the rebuild happens once per context change.
                                if (useEgl14) {
                                    ExternalTextureHelper.this.cameraEglContext14 = videoFrame.eglContext14;
                                    ExternalTextureHelper.this.cameraEglBase = ExternalTextureHelper.this.createEglBase(new EglBase14.Context(ExternalTextureHelper.this.cameraEglContext14));
                                } else {
                                    ExternalTextureHelper.this.cameraEglContext10 = videoFrame.eglContext10;
                                    ExternalTextureHelper.this.cameraEglBase = ExternalTextureHelper.this.createEglBase(new EglBase10.Context(ExternalTextureHelper.this.cameraEglContext10));
                                }
                                ExternalTextureHelper.this.cameraDrawer = new GlRectDrawer();
                                LogWrapper.logInfo("AliRtcTextureHelper", "create  GlRectDrawer");
                            }
                            catch (RuntimeException e2) {
                                LogWrapper.logError("AliRtcTextureHelper", "camera release failure:" + e2.getMessage());
                            }
                            return null;
                        }
                    });
                }
            } else if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen && needsRecreate) {
                printStr = "[EVF] last screen eglcontext:" + (egl14 ? this.screenEglContext14 : this.screenEglContext10) + ", new eglcontext:" + (egl14 ? videoFrame.eglContext14 : videoFrame.eglContext10);
                LogWrapper.logInfo("AliRtcTextureHelper", printStr);
                if (this.screenHandler != null && this.screenThread != null) {
                    final boolean useEgl14 = egl14;
                    ThreadUtils.invokeAtFrontUninterruptibly(this.screenHandler, new Callable<Void>(){

                        @Override
                        public Void call() {
                            try {
                                if (ExternalTextureHelper.this.screenDrawer != null) {
                                    ExternalTextureHelper.this.screenDrawer.release();
                                    ExternalTextureHelper.this.screenDrawer = null;
                                }
                                if (ExternalTextureHelper.this.screenEglBase != null) {
                                    ExternalTextureHelper.this.screenEglBase.release();
                                    ExternalTextureHelper.this.screenEglBase = null;
                                }
                                if (useEgl14) {
                                    ExternalTextureHelper.this.screenEglContext14 = videoFrame.eglContext14;
                                    ExternalTextureHelper.this.screenEglBase = ExternalTextureHelper.this.createEglBase(new EglBase14.Context(ExternalTextureHelper.this.screenEglContext14));
                                } else {
                                    ExternalTextureHelper.this.screenEglContext10 = videoFrame.eglContext10;
                                    ExternalTextureHelper.this.screenEglBase = ExternalTextureHelper.this.createEglBase(new EglBase10.Context(ExternalTextureHelper.this.screenEglContext10));
                                }
                                ExternalTextureHelper.this.screenDrawer = new GlRectDrawer();
                                LogWrapper.logInfo("AliRtcTextureHelper", "create  GlRectDrawer");
                            }
                            catch (RuntimeException e2) {
                                LogWrapper.logError("AliRtcTextureHelper", "screen release failure:" + e2.getMessage());
                            }
                            return null;
                        }
                    });
                }
            }
            // Also catches a track whose push thread was never started, since the rebuild is
            // skipped then and the EglBase stays null.
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen && (this.screenEglBase == null || this.screenDrawer == null)) {
                printStr = "[API][EVF] screen gl error";
                LogWrapper.logError("AliRtcTextureHelper", printStr);
                return -1;
            }
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera && (this.cameraEglBase == null || this.cameraDrawer == null)) {
                printStr = "[API][EVF] camera gl error";
                LogWrapper.logError("AliRtcTextureHelper", printStr);
                return -1;
            }
            // Chosen before the pending check, because the counter decides whether the frame
            // reaches this handler.
            Handler targetHandler = stream == AliRtcVideoTrack.AliRtcVideoTrackCamera ? this.cameraHandler : this.screenHandler;
            // at most two frames per track may wait on the push thread; further frames are dropped
            if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera ? this.cameraPendingFrames.incrementAndGet() > 2 : this.screenPendingFrames.incrementAndGet() > 2) {
                LogWrapper.logError("AliRtcTextureHelper", "[EVF] drop " + ("" + ((stream == AliRtcVideoTrack.AliRtcVideoTrackCamera) ? "camera" : "screen")) + " frames ");
                if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    this.cameraPendingFrames.decrementAndGet();
                } else {
                    this.screenPendingFrames.decrementAndGet();
                }
                return 0;
            }
            // The task runs on the push thread while the caller waits for it. The finally block
            // decrements the pending counter on every path, including early returns.
            ThreadUtils.invokeAtFrontUninterruptibly(targetHandler, new Runnable(){

                @Override
                public void run() {
                    String printStr;
                    try {
                        // The engine handle is checked on the push thread. A 0 handle skips the
                        // frame but still decrements the counter.
                        if (ExternalTextureHelper.this.engineHandle == 0) {
                            printStr = "[EVF] error mRtcEngineHandler null";
                            LogWrapper.logError("AliRtcTextureHelper", printStr);
                            return;
                        }
                        // Monotonic start time for measuring the cost of this frame's readback.
                        long startMs = SystemClock.elapsedRealtime();
                        int width = videoFrame.width;
                        int height = videoFrame.height;
                        // The caller's framebuffer binding (GL_FRAMEBUFFER_BINDING) is saved so it
                        // can be restored after the readback.
                        IntBuffer prevFramebufferId = IntBuffer.allocate(1);
                        GLES20.glGetIntegerv(36006, prevFramebufferId);
                        // A fresh texture and framebuffer are allocated for every frame and
                        // deleted once its pixels are read, so frames of any size work.
                        int[] textures = new int[1];
                        GLES20.glGenTextures(1, textures, 0);
                        GLES20.glBindTexture(3553, textures[0]);
                        GLES20.glTexParameterf(3553, 10241, 9729.0f);
                        GLES20.glTexParameterf(3553, 10240, 9729.0f);
                        GLES20.glTexParameterf(3553, 10242, 33071.0f);
                        GLES20.glTexParameterf(3553, 10243, 33071.0f);
                        // RGBA storage of unsigned bytes with no initial data, the same layout
                        // glReadPixels uses below.
                        GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
                        int[] framebuffers = new int[1];
                        GLES20.glGenFramebuffers(1, framebuffers, 0);
                        GLES20.glBindFramebuffer(36160, framebuffers[0]);
                        GLES20.glFramebufferTexture2D(36160, 36064, 3553, textures[0], 0);
                        int status = GLES20.glCheckFramebufferStatus(36160);
                        // An incomplete framebuffer restores the caller's binding, deletes both
                        // objects and skips the frame. The caller still gets 0.
                        if (status != 36053) {
                            LogWrapper.logError("AliRtcTextureHelper", "glCheckFramebufferStatus, status = " + status);
                            GLES20.glBindFramebuffer(36160, prevFramebufferId.get());
                            GLES20.glDeleteFramebuffers(1, framebuffers, 0);
                            GLES20.glDeleteTextures(1, textures, 0);
                            return;
                        }
                        // Four bytes per pixel. Example: 1280x720 gives 1280 * 720 * 4 = 3,686,400
                        // bytes.
                        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
                        if (stream == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                            ExternalTextureHelper.this.screenDrawer.drawRgb(videoFrame.textureId, videoFrame.transformMatrix, videoFrame.width, videoFrame.height, 0, 0, videoFrame.width, videoFrame.height);
                        } else {
                            ExternalTextureHelper.this.cameraDrawer.drawRgb(videoFrame.textureId, videoFrame.transformMatrix, videoFrame.width, videoFrame.height, 0, 0, videoFrame.width, videoFrame.height);
                        }
                        // Reads the whole rendered frame from the bound framebuffer as GL_RGBA
                        // unsigned bytes into the buffer.
                        GLES20.glReadPixels(0, 0, width, height, 6408, 5121, (Buffer)buffer);
                        int error;
                        // Drains and logs every pending GL error so they do not carry over into
                        // later GL calls on this thread. The frame is still pushed.
                        while ((error = GLES20.glGetError()) != 0) {
                            Log.e("MyGLRenderer", "glGetError 1: " + error);
                        }
                        ((Buffer)buffer).rewind();
                        // The caller's binding is restored and the per-frame objects are deleted
                        // before the push, so no GL objects outlive the frame.
                        GLES20.glBindFramebuffer(36160, prevFramebufferId.get());
                        GLES20.glDeleteFramebuffers(1, framebuffers, 0);
                        GLES20.glDeleteTextures(1, textures, 0);
                        // Only the first plane is used. Its stride is the row length in bytes, for
                        // example 1280 * 4 = 5120 for a 1280-wide frame.
                        int[] strides = new int[]{videoFrame.width * 4, 0, 0};
                        // The input rotation is passed through unchanged. The transform matrix was
                        // already applied by the drawer.
                        AliRtcRawDataFrame frame = new AliRtcRawDataFrame(buffer.array(), AliRtcVideoFormat.AliRtcVideoFormatRGBA, videoFrame.width, videoFrame.height, strides, videoFrame.rotation, buffer.capacity());
                        long costMs = SystemClock.elapsedRealtime() - startMs;
                        // Only logs the first-frame push. The firstFrame flag is cleared by
                        // pushVideoFrame.
                        Object object = ExternalTextureHelper.this.statsLock;
                        synchronized (object) {
                            if (ExternalTextureHelper.this.trackStats.containsKey(stream.getValue())) {
                                FrameStats fst = ExternalTextureHelper.this.trackStats.get(stream.getValue());
                                if (fst.firstFrame) {
                                    LogWrapper.logInfo("AliRtcTextureHelper", "[EVF] track:" + stream + " first frame call nativePushExternalVideoFrame");
                                }
                            }
                        }
                        // Native code receives the pixels as a raw RGBA frame. Its result is not
                        // returned to the caller.
                        AliRtcEngineImpl engineImpl = ExternalTextureHelper.this.engineRef.get();
                        if (engineImpl != null) {
                            engineImpl.nativePushExternalVideoFrame(ExternalTextureHelper.this.engineHandle, frame, stream.getValue());
                        }
                    }
                    catch (Exception exception) {
                        printStr = "[EVF], exception:" + exception.getMessage();
                        LogWrapper.logError("AliRtcTextureHelper", printStr);
                    }
                    finally {
                        // Releases this frame's slot in the pending count whether the push
                        // succeeded, failed or was skipped.
                        if (stream == AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                            ExternalTextureHelper.this.cameraPendingFrames.decrementAndGet();
                        } else {
                            ExternalTextureHelper.this.screenPendingFrames.decrementAndGet();
                        }
                    }
                }
            });
        }
        catch (RuntimeException e2) {
            // Exceptions from the context comparison, rebuild dispatch or task dispatch become -1.
            LogWrapper.logError("AliRtcTextureHelper", "[EVF], failed, " + e2.getMessage());
            return -1;
        }
        // 0 means the frame was handed to the push thread or dropped for being over the pending
        // limit, not that native code accepted it.
        return 0;
    }

    /**
     * Builds an EglBase from the caller's context on the calling thread. Every caller invokes it
     * from inside a task on a track's push thread, so the context becomes current there.
     */
    private EglBase createEglBase(EglBase.Context eglType) {
        EglBase eglBase = EglBase.create(eglType);
        // A dummy pbuffer surface gives the context something to be made current on. All drawing
        // targets framebuffer objects, not this surface.
        eglBase.createDummyPbufferSurface();
        // The context stays current on this push thread, which is why every later GL call for the
        // track is posted to the same handler.
        eglBase.makeCurrent();
        return eglBase;
    }

}
