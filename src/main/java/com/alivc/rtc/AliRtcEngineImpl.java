/*
 * Holds the single native engine and is the Java bridge to it. getInstance creates it once under
 * the class monitor. The constructor loads the native library, creates the native engine with its
 * callback object, and builds helpers around the resulting handle: display views, video observers,
 * audio frames, external textures and a device monitor. Public API methods forward to native calls
 * with mNativeHandle, converting enums through getValue. destroy clears the singleton, stops the
 * monitor, releases the external source, and frees the native engine at most once by zeroing the
 * handle before freeing it.
 */
package com.alivc.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alivc.rtc.internal.AliRendererConfig;
import com.alivc.rtc.loader.NativeLibraryLoader;
import com.alivc.rtc.log.LogWrapper;

import org.webrtc.ali.ContextHolder;
import org.webrtc.ali.SurfaceTextureHelper;

/**
 * The one engine. It keeps the Java side (listeners, views, monitors) and hands every call to the
 * native engine, which reports back through its AliRtcEngineNativeCallback.
 */
public class AliRtcEngineImpl extends AliRtcEngine {
    /**
     * Used as the log tag in internalReportFeedback.
     */
    private static final String TAG = "AliRtcEngineImpl";

    /** Taken by every native callback dispatch and by the listener setters. */
    static final Object mListenerLock = new Object();

    /**
     * Guarded by the AliRtcEngineImpl.class monitor. The static synchronized getInstance, destroy
     * and runEngineTask all lock that same object.
     */
    private static AliRtcEngineImpl sInstance;

    private final Context mContext;
    /**
     * volatile so that the zero written by destroy is seen by other threads that read the handle
     * later.
     */
    private volatile long mNativeHandle;
    private final AliRtcEngineNativeCallback mNativeCallback;
    // The callback holds the listeners weakly, so the engine keeps them alive.
    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotify;
    private final DisplayViewManager mDisplayViewManager;
    private final VideoObserverManager mVideoObserverManager;
    private final AudioFrameDispatcher mAudioFrameDispatcher;
    private final ExternalTextureHelper mExternalTextureHelper;
    private final DeviceMonitor mDeviceMonitor;

    /**
     * Only the first call's context is used. After destroy clears sInstance, the next call builds
     * a brand-new engine with a new native handle.
     */
    public static synchronized AliRtcEngineImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AliRtcEngineImpl(context);
        }
        return sInstance;
    }

    private AliRtcEngineImpl(Context context) {
        // Keeps the application context rather than a possibly short-lived caller context, since
        // the engine outlives individual screens.
        mContext = context.getApplicationContext();
        // First: the device monitor's setup thread reads the application from here.
        ContextHolder.initialize(mContext);
        // The library must be loaded before the first native method below is called.
        NativeLibraryLoader.load(mContext, "");
        mNativeCallback = new AliRtcEngineNativeCallback(this);
        // The callback object must exist before nativeCreate, which receives it.
        mNativeHandle = nativeCreate(mNativeCallback);
        // Every helper is built after nativeCreate because each is handed the handle value as it
        // is at this moment.
        mDisplayViewManager = new DisplayViewManager(mNativeHandle);
        mVideoObserverManager = new VideoObserverManager(mNativeHandle);
        mAudioFrameDispatcher = new AudioFrameDispatcher();
        mExternalTextureHelper = new ExternalTextureHelper(this, mNativeHandle);
        mDeviceMonitor = new DeviceMonitor();
        // The device monitor gets the separate native callback handle before start, so the network
        // and app-state reports have a target from the first report.
        mDeviceMonitor.setNativeCallback(nativeGetNativeCallback(mNativeHandle));
        mDeviceMonitor.start(this, mNativeHandle, true);
    }

    /** Destroys the engine, then tells the observer (which has nothing to be told yet). */
    static void destroyWithObserver(AliRtcEngineImpl engine, AliRtcEngine.AliRtcDestroyCompletionObserver observer) {
        engine.destroy();
    }

    /** The engine's own task: tears down the current engine, if there is one. */
    static void runEngineTask() {
        // Reads the instance under the class lock but calls destroy outside it; destroy takes the
        // same lock itself to clear sInstance.
        AliRtcEngineImpl engine;
        synchronized (AliRtcEngineImpl.class) {
            engine = sInstance;
        }
        if (engine != null) {
            engine.destroy();
        }
    }

    public int setChannelProfile(AliRTCSdkChannelProfile profile) {
        // The native side receives the ordinal: 0 for communication, 1 for interactive live.
        return nativeSetChannelProfile(mNativeHandle, profile.getValue());
    }

    public int setClientRole(AliRTCSdkClientRole role) {
        return nativeSetClientRole(mNativeHandle, role.getValue());
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        // Both the engine's strong reference and the callback's copy change under the lock that
        // dispatch uses, so a dispatch sees either the old listener in both places or the new one.
        synchronized (mListenerLock) {
            mEventListener = listener;
            mNativeCallback.setEventListener(listener);
        }
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        synchronized (mListenerLock) {
            mNotify = notify;
            mNativeCallback.setNotifyListener(notify);
        }
    }

    public int publishLocalAudioStream(boolean enable) {
        return nativePublishLocalAudioStream(mNativeHandle, enable);
    }

    public int publishLocalVideoStream(boolean enable) {
        return nativePublishLocalVideoStream(mNativeHandle, enable);
    }

    public int setDefaultSubscribeAllRemoteAudioStreams(boolean sub) {
        return nativeSetDefaultSubscribeAllRemoteAudioStreams(mNativeHandle, sub);
    }

    /** The result arrives as onJoinChannelResult. */
    public int joinChannel(String token, String channelId, String userId, String userName) {
        // The int returned here comes straight from the native call.
        return nativeJoinChannel(mNativeHandle, token, channelId, userId, userName);
    }

    /** The result arrives as onLeaveChannelResult. */
    public int leaveChannel() {
        return nativeLeaveChannel(mNativeHandle);
    }

    public int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) {
        return nativeMuteLocalMic(mNativeHandle, mute, mode.getValue());
    }

    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) {
        // The track crosses as its ordinal, for example Camera as 1.
        return nativeMuteLocalCamera(mNativeHandle, mute, track.getValue());
    }

    public int enableSpeakerphone(boolean enable) {
        return nativeEnableSpeakerphone(mNativeHandle, enable);
    }

    public int startPreview() {
        return nativeStartPreview(mNativeHandle);
    }

    public int stopPreview() {
        return nativeStopPreview(mNativeHandle);
    }

    public int setLocalViewConfig(AliRtcVideoCanvas canvas, AliRtcVideoTrack track) {
        // Passes the engine so the manager can reach its package-private native render methods.
        return mDisplayViewManager.setLocalViewConfig(canvas, track, this);
    }

    public int setRemoteViewConfig(AliRtcVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        return mDisplayViewManager.setRemoteViewConfig(canvas, uid, track, this);
    }

    public SurfaceView createRenderSurfaceView(Context context) {
        // Uses the given context, not the engine's application context, so the view belongs to the
        // caller's screen.
        return new AliRtcRenderSurfaceView(context);
    }

    public void showDebugView(ViewGroup hud, AliEngineShowDebugViewType type, String uid) {
        // The debug type crosses as its ordinal, for example AliEngineShowTypeNetwork as 3.
        mDisplayViewManager.setDebugView(hud, type.getValue(), uid, this);
    }

    public void registerVideoSampleObserver(AliRtcVideoObserver observer) {
        mVideoObserverManager.setVideoObserver(observer, this);
    }

    public void unRegisterVideoSampleObserver() {
        mVideoObserverManager.unregisterObserver(this);
    }

    /** A null observer removes the current one. */
    public void registerAudioFrameObserver(AliRtcAudioFrameObserver observer) {
        // Stored in the dispatcher only; no native call happens here.
        mAudioFrameDispatcher.setFrameObserver(observer);
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, AliRtcVideoTrack track) {
        mExternalTextureHelper.setExternalVideoSource(enable, useTexture, track);
    }

    public void setUseEglRendering(boolean use) {
        mExternalTextureHelper.setUseEglRendering(use);
    }

    public int pushExternalVideoFrame(AliRtcRawDataFrame frame, AliRtcVideoTrack track) {
        // The frame is handled by the external texture helper, which declares the native push
        // methods for byte and texture frames.
        return mExternalTextureHelper.pushVideoFrame(frame, track);
    }

    /**
     * Stops the monitors, releases the external video source and the native engine, and clears the
     * instance. Safe to repeat.
     */
    public void destroy() {
        // Clears sInstance only if it still points here, so destroying an older engine cannot
        // unset a newer one made by getInstance after it.
        synchronized (AliRtcEngineImpl.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        // The monitor and external source are released before the native engine, while the handle
        // they were built with is still valid.
        mDeviceMonitor.stop();
        mExternalTextureHelper.release2();
        long handle = mNativeHandle;
        // Zeroing the field before nativeDestroy means a second destroy reads 0 and skips the
        // native release.
        mNativeHandle = 0;
        if (handle != 0) {
            nativeDestroy(handle);
        }
    }

    void internalReportFeedback(String uid, String channel, String msg) {
        // Logged at warn level before forwarding, so the feedback also shows in the engine log.
        LogWrapper.logWarn(TAG, "feedback uid:" + uid + " channel:" + channel + " msg:" + msg);
        nativeInternalReportFeedback(mNativeHandle, uid, channel, msg);
    }

    /** Tells the engine the display rotation in degrees; force asks it to apply it even if unchanged. */
    void updateViewOrientation(boolean force) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns a quarter-turn index, so ROTATION_90 (1) becomes 90 and ROTATION_270
        // (3) becomes 270. A missing window service sends 0.
        int degrees = wm != null ? wm.getDefaultDisplay().getRotation() * 90 : 0;
        nativeUpdateViewOrientation(mNativeHandle, force, degrees);
    }

    // Engine lifecycle and API.
    private native long nativeCreate(AliRtcEngineNativeCallback callback);
    /**
     * Returns the separate handle that the DeviceMonitor report methods below take as their
     * callback argument.
     */
    private native long nativeGetNativeCallback(long handle);
    private native void nativeDestroy(long handle);
    private native int nativeSetChannelProfile(long handle, int profile);
    private native int nativeSetClientRole(long handle, int role);
    private native int nativePublishLocalAudioStream(long handle, boolean enable);
    private native int nativePublishLocalVideoStream(long handle, boolean enable);
    private native int nativeSetDefaultSubscribeAllRemoteAudioStreams(long handle, boolean sub);
    private native int nativeJoinChannel(long handle, String token, String channelId, String userId, String userName);
    private native int nativeLeaveChannel(long handle);
    private native int nativeMuteLocalMic(long handle, boolean mute, int mode);
    private native int nativeMuteLocalCamera(long handle, boolean mute, int track);
    private native int nativeEnableSpeakerphone(long handle, boolean enable);
    private native int nativeStartPreview(long handle);
    private native int nativeStopPreview(long handle);
    private native void nativeInternalReportFeedback(long handle, String uid, String channel, String msg);
    private native void nativeUpdateViewOrientation(long handle, boolean force, int degrees);

    // ExternalTextureHelper.
    native int nativePushExternalVideoFrame(long handle, AliRtcRawDataFrame frame, int track);
    /**
     * surfaceHelper is passed through from the external texture helper with the frame and the
     * track ordinal.
     */
    native int nativePushExternalVideoFrameWithTexture(long handle, AliRtcRawDataFrame frame, int track, boolean surfaceHelper);
    native void nativePushExternalRemoveEGLContext(long handle, int track, boolean remove);
    native SurfaceTextureHelper nativeGetExternalSurfaceTextureHelper(long handle, int type);

    // DisplayViewManager; the config may be null.
    native void nativeSetRemoteRenderConfig(long handle, AliRendererConfig config, String uid, int track);
    native void nativeSetLocalRenderConfig(long handle, AliRendererConfig config, int track);
    native void nativeUpdateRenderConfig(long handle, AliRendererConfig config);
    native void nativeUpdateLiveStreamingRenderConfig(long handle, AliRendererConfig config, String uid);
    native void nativeSetLiveStreamingRenderConfig(long handle, AliRendererConfig config);
    native void nativeShowDebugView(long handle, String uid, int type);

    // VideoObserverManager.
    native void nativeRegisterVideoCallback(long handle);
    native void nativeUnRegisterVideoCallback(long handle);

    // DeviceMonitor: the engine handle, or the native callback handle for the network and app-state reports.
    native int nativeGetCpuAndMemInterval(long handle);
    native void nativeSetCurrentNetworkType(long callback, int type);
    native void nativeSetCurrentNetworkStatus(long callback, int status);
    native void nativeReportAppBackgroundState(long callback, boolean background);
    native void nativeApplicationWillResignActive(long handle);
    native void nativeApplicationWillBecomeActive(long handle);
}
