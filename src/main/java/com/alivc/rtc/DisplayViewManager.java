/*
 * Tracks which video canvas is bound to each user's camera and screen tracks, and pushes matching
 * render configurations to the native engine. setRemoteViewConfig and setLocalViewConfig record
 * canvases per uid in participants, with the local user under "0". When the same view is reused
 * for the other track, they first unbind it there, then call the matching add method. The add
 * methods store a SophonViewStatus per uid and track in the remote, local or live status map and
 * call processDisplayWindow. processDisplayWindow builds an AliRendererConfig from the canvas and
 * makes the native call while holding displayLock. The remove methods send the config with its
 * view cleared, detach the view from its status and listener, and drop a participant once the
 * other track has no canvas.
 */
package com.alivc.rtc;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alivc.rtc.AliRtcEngine.AliRtcVideoCanvas;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.internal.AliRendererConfig;
import com.alivc.rtc.internal.DebugInfo;
import com.alivc.rtc.log.LogWrapper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceTextureFakeView;

class DisplayViewManager {
    /**
     * Selects which native render call processDisplayWindow makes. The REMOVE values send the
     * rebuilt config with displayView set to null and renderId set to 0.
     */
    public enum DisplayAction {
        ADD_REMOTE,
        ADD_LOCAL,
        REMOVE_REMOTE,
        REMOVE_LOCAL,
        UPDATE,
        ADD_LIVE,
        REMOVE_LIVE,
        UPDATE_LIVE
    }
    /**
     * Maps each remote uid to the status of the view bound to each track. The inner map is created
     * on the first add for a uid, and the uid is removed when its last track status is removed.
     */
    private Map<String, Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>> remoteViewStatuses = new HashMap<>();
    /**
     * Serializes the native render config calls made through processDisplayWindow. Acquisition is
     * tried with a 3 second timeout rather than waiting indefinitely.
     */
    private final ReentrantLock displayLock = new ReentrantLock();
    /**
     * Holds camera and screen canvases per uid. The local user shares this map under the key "0",
     * so a remote uid of "0" would land in the same entry.
     */
    Map<String, RemoteParticipant> participants;
    private final int protocolVersion = 3;
    /**
     * Native engine handle. Every add, remove and processDisplayWindow path returns early while it
     * is 0, and buildRendererConfig then returns null.
     */
    private long engineHandle = 0;
    /**
     * Live-streaming view status per uid, always stored under the camera track key by
     * addLiveDisplayWindow.
     */
    private Map<String, Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>> liveViewStatuses = new HashMap<>();
    /**
     * Local view status per track. A new add for a track overwrites the earlier status without
     * detaching the view that status referenced.
     */
    private Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> localViewStatuses = new HashMap<>();
    /**
     * The debug text views are static, so every instance shares them with debugContainer.
     * showDebugInfo creates them lazily and discards them when called with position 0.
     */
    private static TextView audioDebugView = null;
    private static TextView videoDebugView = null;
    private static TextView networkDebugView = null;
    //statisicsView
    private static ViewGroup debugContainer;

    /**
     * Only stores the handle. With a handle of 0, canvases can still be recorded in participants,
     * but no status is stored and no native call is made.
     */
    public DisplayViewManager(long engineHanle)
    {
        this.participants = new HashMap<>();
        this.engineHandle = engineHanle;
    }

    /**
     * True only while a canvas entry exists for uid. The remove paths delete the entry once
     * neither track keeps a canvas.
     */
    public boolean hasParticipant(String uid) {
        return participants.get(uid) != null;
    }

    /**
     * Records a canvas for a remote user's track and pushes its render config, returning 0. An
     * empty canvas (null, or no view and a textureId of 0) removes that track's window instead and
     * returns -1.
     */
    public int setRemoteViewConfig(AliRtcVideoCanvas videoCanvas, String uid, AliRtcVideoTrack aliRtcVideoTrack, AliRtcEngineImpl engineImpl) {
        RemoteParticipant remote_peer = null;
        if (videoCanvas == null || (videoCanvas.textureId == 0 && videoCanvas.view == null)) {
            LogWrapper.logInfo("AliRtcViewManager", "[API][End][Result]setRemoteViewConfig: canvas is null:-1");
            // Removal runs before returning -1, so passing an empty canvas is how a caller unbinds
            // a remote track.
            removeRemoteDisplayWindow(uid,aliRtcVideoTrack,engineImpl);
            return -1;
        }
        RemoteParticipant participant = participants.get(uid);
        if (participant != null) {
            // The same view cannot show both tracks at once. Binding it to the camera first
            // unbinds it from the screen track, and the check below does the reverse. Texture-only
            // canvases have no view to share.
            if (participant.getScreenCanvas() != null && aliRtcVideoTrack.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() && videoCanvas.view != null && participant.getScreenCanvas().view == videoCanvas.view) {
                removeRemoteDisplayWindow(uid, AliRtcVideoTrack.AliRtcVideoTrackScreen,engineImpl);
            }
            if (participant.getCameraCanvas() != null &&  aliRtcVideoTrack.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() && videoCanvas.view != null && participant.getCameraCanvas().view == videoCanvas.view) {
                removeRemoteDisplayWindow(uid,AliRtcVideoTrack.AliRtcVideoTrackCamera,engineImpl);
            }
            remote_peer = participant;
        } else {
            // A new participant is created here but stored only for the camera or screen track.
            // Any other track value leaves participants unchanged.
            remote_peer = new RemoteParticipant();
        }
        // Tracks are compared by identity here but through getValue in the sharing checks above. A
        // track value matching neither branch still reaches addRemoteDisplayWindow below.
        if (aliRtcVideoTrack == AliRtcVideoTrack.AliRtcVideoTrackCamera)
        {
            remote_peer.setCameraCanvas(videoCanvas);
            participants.put(uid,remote_peer);
        }
        else if(aliRtcVideoTrack == AliRtcVideoTrack.AliRtcVideoTrackScreen)
        {
            remote_peer.setScreenCanvas(videoCanvas);
            participants.put(uid,remote_peer);
        }
        // addRemoteDisplayWindow repeats the empty-canvas and zero-handle checks and returns
        // without effect in those cases, while this method returns 0 regardless.
        addRemoteDisplayWindow(uid, videoCanvas,aliRtcVideoTrack,engineImpl);
        return 0;
    }

    /**
     * Local counterpart of setRemoteViewConfig. Unlike the remote path, an empty canvas removes
     * the local window for the track and still returns 0.
     */
    public int setLocalViewConfig(AliRtcVideoCanvas videoCanvas,AliRtcVideoTrack aliRtcVideoTrack, AliRtcEngineImpl engineImpl) {
        // && binds tighter than ||, so this matches the remote check: a null canvas, or no view
        // together with a textureId of 0.
        if (videoCanvas == null || videoCanvas.view == null && videoCanvas.textureId == 0) {
            LogWrapper.logInfo("AliRtcViewManager", "[API][End][Result]setLocalViewConfig:view is null:-1");
            removeLocalDisplayWindow(aliRtcVideoTrack, engineImpl);
            return 0;
        }
        // the local user is kept under uid "0"
        RemoteParticipant peer = participants.get("0");
        // Reusing one view for both local tracks is resolved the same way as for remote users:
        // binding it to one track removes the local window of the other.
        if(peer != null){

            if(peer.getScreenCanvas()!= null && aliRtcVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() && videoCanvas.view != null && peer.getScreenCanvas().view == videoCanvas.view){
                removeLocalDisplayWindow(AliRtcVideoTrack.AliRtcVideoTrackScreen, engineImpl);
            }
            if(peer.getCameraCanvas()!= null && aliRtcVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() && videoCanvas.view != null && peer.getCameraCanvas().view == videoCanvas.view){
                removeLocalDisplayWindow(AliRtcVideoTrack.AliRtcVideoTrackCamera, engineImpl);
            }
        }
        // The stored local peer is kept, if the unbinding above left it, so the canvas recorded
        // for the other track stays.
        RemoteParticipant localPeer = participants.containsKey("0") ? participants.get("0") : new RemoteParticipant();
        if (aliRtcVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue())
        {
            localPeer.setCameraCanvas(videoCanvas);
            participants.put("0",localPeer);
        }
        else if(aliRtcVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue())
        {
            localPeer.setScreenCanvas(videoCanvas);
            participants.put("0",localPeer);
        }
        // addLocalDisplayWindow treats a textureId of 0 or less as no texture. A canvas with a
        // negative textureId and no view is therefore recorded above but never sent to native
        // code.
        addLocalDisplayWindow(videoCanvas, aliRtcVideoTrack, engineImpl);
        return 0;
    }

    /**
     * Returns null for an unknown uid. Passing "0" returns the local camera canvas, because the
     * local user is kept in the same map.
     */
    public AliRtcVideoCanvas getRemoteCameraCanvas(String uid) {
        if (participants.get(uid) == null) {
            return null;
        }
        return participants.get(uid).getCameraCanvas();
    }

    public AliRtcVideoCanvas getRemoteScreenCanvas(String uid) {
        if (participants.get(uid) == null) {
            return null;
        }
        return participants.get(uid).getScreenCanvas();
    }

    /**
     * Translates a canvas into a native renderer config. A positive textureId takes priority over
     * any view; otherwise the view's type decides the target and size fields. Then display,
     * mirror, rotation, colour and shared context are copied for any non-null canvas. Returns null
     * only when engineHandle is 0, while a null canvas yields a config left at its defaults.
     */
    public AliRendererConfig buildRendererConfig(AliRtcVideoCanvas videoCanvas) {
        AliRendererConfig aliRendererConfig = new AliRendererConfig();
        if (engineHandle == 0) {
            return null;
        }

        if (videoCanvas != null) {
            // renderId identifies the render target to native code: the texture id here, and the
            // view's hashCode for the view branches below.
            if (videoCanvas.textureId > 0) {
                LogWrapper.logInfo("AliRtcViewManager", "addRemoteDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + videoCanvas.textureId + "aliRendererConfig.sharedContext" + videoCanvas.sharedContext);
                aliRendererConfig.textureId = videoCanvas.textureId;
                aliRendererConfig.textureWidth = videoCanvas.textureWidth;
                aliRendererConfig.textureHeight = videoCanvas.textureHeight;
                aliRendererConfig.sharedContext = videoCanvas.sharedContext;
                aliRendererConfig.renderId = videoCanvas.textureId;
            } else if (videoCanvas.view != null) {
                // SurfaceView and TextureView report their current laid-out size, which is 0 by 0
                // if the view has not been laid out yet.
                if (videoCanvas.view instanceof SurfaceView) {
                    SurfaceView surfaceView = (SurfaceView) videoCanvas.view;
                    if (surfaceView != null) {
                        aliRendererConfig.displayView = surfaceView;
                        aliRendererConfig.renderId = surfaceView.hashCode();
                        aliRendererConfig.width = surfaceView.getWidth();
                        aliRendererConfig.height = surfaceView.getHeight();
                    }
                } else if (videoCanvas.view instanceof TextureView) {
                    TextureView textureView = (TextureView) videoCanvas.view;
                    if (textureView != null) {
                        aliRendererConfig.displayView = textureView;
                        aliRendererConfig.renderId = textureView.hashCode();
                        aliRendererConfig.width = textureView.getWidth();
                        aliRendererConfig.height = textureView.getHeight();
                    }
                } else if (videoCanvas.view instanceof SophonSurfaceTextureFakeView) {
                    aliRendererConfig.displayView = videoCanvas.view;
                    aliRendererConfig.renderToSurfaceTexture = true;
                    aliRendererConfig.renderId = videoCanvas.view.hashCode();
                    aliRendererConfig.width = videoCanvas.textureWidth;
                    aliRendererConfig.height = videoCanvas.textureHeight;
                }
            }

            // renderMode and mirrorMode are dereferenced without a check, so a canvas with either
            // one null throws NullPointerException, whereas a null rotationMode falls back to 0.
            // mirrorMode is sent as its enum ordinal rather than through getValue, so reordering
            // that enum changes the value native code receives.
            aliRendererConfig.displayMode = videoCanvas.renderMode.getValue();
            aliRendererConfig.sharedContext = videoCanvas.sharedContext;
            aliRendererConfig.backgroundColor = videoCanvas.backgroundColor;
            aliRendererConfig.mirrorMode = videoCanvas.mirrorMode.ordinal();
            if (videoCanvas.rotationMode != null) {
                aliRendererConfig.rotationMode = videoCanvas.rotationMode.getValue();
            }
            else {
                aliRendererConfig.rotationMode = 0;
            }
        }
        return aliRendererConfig;
    }

    /**
     * Empties every participant and status map without calling native code or detaching bound
     * views. The static debug views are left as they are.
     */
    public void clear() {
        if (participants != null) {
            participants.clear();
        }
        if (remoteViewStatuses != null) {
            remoteViewStatuses.clear();
        }
        if (localViewStatuses != null) {
            localViewStatuses.clear();
        }

        if (liveViewStatuses != null) {
            liveViewStatuses.clear();
        }
    }

    /**
     * Rebuilds the debug overlay. Position 0 empties the container and drops the three text views
     * so they are recreated on the next call. Otherwise each non-empty section of debugInfo is
     * shown in its own white text view, in audio, video, network order.
     */
    public static void showDebugInfo(Context context, int position, DebugInfo debugInfo) {
        if(debugContainer == null){
            return;
        }
        if(position == 0){
            debugContainer.removeAllViews();
            audioDebugView = null;
            videoDebugView = null;
            networkDebugView = null;
            return;
        }

        if(audioDebugView == null){
            audioDebugView = new TextView(context);
            audioDebugView.setTextColor(Color.WHITE);
        }
        if(videoDebugView == null){
            videoDebugView = new TextView(context);
            videoDebugView.setTextColor(Color.WHITE);
        }
        if(networkDebugView == null){
            networkDebugView = new TextView(context);
            networkDebugView.setTextColor(Color.WHITE);
        }

        // The container is emptied before views are re-added, but only while it is attached to a
        // parent. Each text view is also detached from any other parent, because addView throws
        // for a child that already has one.
        if(debugContainer.getParent() != null) {
            debugContainer.removeAllViews();
        }
        if(!TextUtils.isEmpty(debugInfo.audioInfo)){
            if(debugContainer != null)
            {
                if(audioDebugView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) audioDebugView.getParent();
                    parent.removeView(audioDebugView);
                }
                String showInfo = "AudioDebugInfo:";
                showInfo += debugInfo.audioInfo;
                audioDebugView.setText(showInfo);
                debugContainer.addView(audioDebugView);
            }
        }
        if(!TextUtils.isEmpty(debugInfo.videoInfo)){
            if(debugContainer != null)
            {
                if(videoDebugView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) videoDebugView.getParent();
                    parent.removeView(videoDebugView);
                }
                String showInfo = "VideoDebugInfo:";
                showInfo += debugInfo.videoInfo;
                videoDebugView.setText(showInfo);
                debugContainer.addView(videoDebugView);
            }
        }
        if(!TextUtils.isEmpty(debugInfo.networkInfo)){
            if(debugContainer != null)
            {
                if(networkDebugView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) networkDebugView.getParent();
                    parent.removeView(networkDebugView);
                }
                String showInfo = "NetWorkDebugInfo:";
                showInfo += debugInfo.networkInfo;
                networkDebugView.setText(showInfo);
                debugContainer.addView(networkDebugView);
            }
        }
    }

    /**
     * Empties the previous container and keeps hud only when showType is not the None type, then
     * asks native code to show or hide debug info for uid. Because the container is static, this
     * choice applies to all instances.
     */
    public void setDebugView(ViewGroup hud,int showType, String uid, AliRtcEngineImpl engineImpl)
    {
        if(debugContainer != null)
        {
            debugContainer.removeAllViews();
        }
        debugContainer = (showType == AliRtcEngine.AliEngineShowDebugViewType.AliEngineShowTypeNone.getValue() )?null:hud;

        engineImpl.nativeShowDebugView(engineHandle, uid, showType);
    }

    /**
     * Stores a fresh local status for the track before making the native ADD_LOCAL call. The
     * texture and view branches make the same call.
     */
    public void addLocalDisplayWindow(AliRtcVideoCanvas videoCanvas, AliRtcVideoTrack videoSourceType, AliRtcEngineImpl engineImpl) {
        if (videoCanvas == null || (videoCanvas.textureId <=0 && videoCanvas.view == null)) {
            LogWrapper.logInfo("AliRtcViewManager", "addLocalDisplayWindow: canvas is null");
            return;
        }
        if (engineHandle == 0) {
            return;
        }
        LogWrapper.logInfo("AliRtcViewManager", "addLocalDisplayWindow: VideSource_Type:" + videoSourceType+ "&&config:"+videoCanvas.toString());
        SophonViewStatus localViewStatus = new SophonViewStatus();
        // Holding the view weakly means the status does not keep it alive.
        // removeLocalDisplayWindow reads it back to detach the listener.
        localViewStatus.view = new WeakReference<>(videoCanvas.view);
        localViewStatus.setVideoCanvas(videoCanvas);
        localViewStatus.setVideoTrack(videoSourceType);
        // Local statuses use uid "0", matching the key for the local user in participants.
        localViewStatus.setUid("0");
        localViewStatuses.put(videoSourceType, localViewStatus);
        if (videoCanvas.textureId > 0) {
            localViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(null, videoSourceType, videoCanvas, DisplayAction.ADD_LOCAL, engineImpl);
        } else if (videoCanvas.view != null) {
            localViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(null, videoSourceType, videoCanvas, DisplayAction.ADD_LOCAL ,engineImpl);
        } else {
            LogWrapper.logError("AliRtcViewManager", "addLocalDisplayWindow error,videoCanvas.view == null");

        }
    }

    /**
     * Sends the local config with its view stripped and detaches a render-sink view from its
     * status and listener. It then forgets the status, clears the track's canvas, and drops the
     * "0" participant once the other track has no canvas either.
     */
    public void removeLocalDisplayWindow(AliRtcVideoTrack videoSourceType, AliRtcEngineImpl engineImpl) {
        if (engineHandle == 0) {
            return;
        }
        LogWrapper.logInfo("AliRtcViewManager", "addLocalDisplayWindow: VideSource_Type:" + videoSourceType);
        SophonViewStatus localViewStatus = localViewStatuses.get(videoSourceType);
        if (localViewStatus != null) {
            localViewStatus.setAddDisplayWindow(false);
            // The REMOVE_LOCAL case ignores uid, so the "0" passed here only appears in the log
            // line.
            processDisplayWindow("0", videoSourceType, localViewStatus.videoCanvas, DisplayAction.REMOVE_LOCAL,engineImpl);

            // view.get() returns null once the view has been collected; instanceof is then false
            // and the detach step is skipped.
            if (localViewStatus.view.get() instanceof IVideoRenderSink){
                ((IVideoRenderSink)localViewStatus.view.get()).setSophonViewStatus(null);
                ((IVideoRenderSink)localViewStatus.view.get()).removeListener();
                LogWrapper.logInfo("AliRtcViewManager", "removeLocalDisplayWindow: removeListener");
            }

            localViewStatuses.remove(videoSourceType);
        }
        // Runs even when no status was stored, so a canvas recorded by setLocalViewConfig is
        // cleared in every case.
        RemoteParticipant peer = participants.get("0");
        if (peer != null) {
            peer.clearCanvas(videoSourceType);
        }

        // The entry is dropped only when the removed track's counterpart has no canvas. For
        // example, removing the camera while a screen canvas is still set keeps "0".
        if (peer != null && ((videoSourceType == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && peer.getScreenCanvas() == null) || (videoSourceType == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && peer.getCameraCanvas() == null))) {
            participants.remove("0");
        }
    }

    /**
     * Creates a fresh status for uid and track, replacing any earlier one, then binds it to the
     * canvas view and pushes the remote render config.
     */
    public void addRemoteDisplayWindow(String uid, AliRtcVideoCanvas videoCanvas, AliRtcVideoTrack videoSourceType, AliRtcEngineImpl engineImpl) {
        if (videoCanvas == null || (videoCanvas.textureId == 0 && videoCanvas.view == null)) {
            LogWrapper.logInfo("AliRtcViewManager", "addRemoteDisplayWindow: canvas is null");
            return;
        }
        if (engineHandle == 0) {
            return;
        }
        // The per-uid map is created lazily here, and removeRemoteDisplayWindow deletes it again
        // when its last track is removed.
        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> trackRemoteViewStatusMap = remoteViewStatuses.get(uid);
        if (trackRemoteViewStatusMap == null) {
            trackRemoteViewStatusMap = new HashMap<>();
            remoteViewStatuses.put(uid, trackRemoteViewStatusMap);
        }

        SophonViewStatus remoteViewStatus = new SophonViewStatus();
        // A texture-only canvas leaves the status without a view reference, which
        // removeRemoteDisplayWindow checks for before detaching.
        if (videoCanvas.view != null) {
            remoteViewStatus.view = new WeakReference<>(videoCanvas.view);
        }
        remoteViewStatus.setVideoCanvas(videoCanvas);
        remoteViewStatus.setVideoTrack(videoSourceType);
        remoteViewStatus.setUid(uid);
        // A status replaced while its view is still bound is unbound from that view first.
        SophonViewStatus replaced = trackRemoteViewStatusMap.put(videoSourceType, remoteViewStatus);
        // The unbinding is skipped when the same view is bound again, because that view receives
        // the new status just below.
        if (replaced != null && replaced.view != null && replaced.view.get() instanceof IVideoRenderSink && replaced.view.get() != videoCanvas.view) {
            replaced.setAddDisplayWindow(false);
            ((IVideoRenderSink) replaced.view.get()).setSophonViewStatus(null);
            ((IVideoRenderSink) replaced.view.get()).removeListener();
        }

        // The view branch is tested before the texture branch, the reverse of buildRendererConfig.
        // A canvas with both gets its view bound to the status while the native config uses the
        // texture. The cast is unchecked, so a view not implementing IVideoRenderSink throws
        // ClassCastException after the status has been stored.
        if (videoCanvas.view != null) {
            LogWrapper.logInfo("AliRtcViewManager", "innerAddRemoteDisplayWindow: displayView != null displayView  is isCreate " );
            remoteViewStatus.setAddDisplayWindow(true);
            ((IVideoRenderSink)videoCanvas.view).setSophonViewStatus(remoteViewStatus);
            processDisplayWindow(uid, videoSourceType, videoCanvas, DisplayAction.ADD_REMOTE, engineImpl);
        } else if (videoCanvas.textureId > 0) {
            LogWrapper.logInfo("AliRtcViewManager", "innerAddRemoteDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + videoCanvas.textureId);
            remoteViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(uid, videoSourceType, videoCanvas, DisplayAction.ADD_REMOTE, engineImpl);
        }
    }

    /**
     * Live-streaming variant: one status per uid, always under the camera key. A replaced status
     * is not unbound and the view does not receive the status.
     */
    public void addLiveDisplayWindow(String uid, AliRtcVideoCanvas videoCanvas,AliRtcEngineImpl engineImpl) {
        if (videoCanvas == null || (videoCanvas.textureId == 0 && videoCanvas.view == null)) {
            LogWrapper.logError("AliRtcViewManager", "addLiveDisplayWindow: canvas is null");
            return;
        }
        if(engineHandle == 0){
            return;
        }
        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> trackRemoteViewStatusMap = liveViewStatuses.get(uid);
        if (trackRemoteViewStatusMap == null) {
            trackRemoteViewStatusMap = new HashMap<>();
            liveViewStatuses.put(uid, trackRemoteViewStatusMap);
        }
        SophonViewStatus remoteViewStatus = new SophonViewStatus();
        remoteViewStatus.view = new WeakReference<>(videoCanvas.view);
        remoteViewStatus.setVideoCanvas(videoCanvas);
        remoteViewStatus.setUid(uid);
        trackRemoteViewStatusMap.put(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, remoteViewStatus);

        if (videoCanvas.view != null) {
            LogWrapper.logInfo("AliRtcViewManager", "addLiveDisplayWindow: displayView != null displayView  is isCreate " );
            remoteViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, videoCanvas, DisplayAction.ADD_LIVE, engineImpl);
        } else if (videoCanvas.textureId > 0) {
            LogWrapper.logInfo("AliRtcViewManager", "addLiveDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + videoCanvas.textureId);
            remoteViewStatus.setAddDisplayWindow(true);
            processDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, videoCanvas, DisplayAction.ADD_LIVE, engineImpl); }
    }

    /**
     * Builds the renderer config and makes the native call chosen by pw while holding displayLock.
     * If the lock is not obtained within 3 seconds, the call is skipped with only a log entry. An
     * interrupt during the wait is caught and its stack trace printed.
     */
    private void processDisplayWindow(String uid, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack, AliRtcVideoCanvas aliVideoCanvas, DisplayAction pw, AliRtcEngineImpl engineImpl) {
        if (engineHandle !=0) {
            {
                try {
                    LogWrapper.logInfo("AliRtcViewManager", "processDisplayWindowInternal: uid:" + uid + " ,aliRtcVideoTrack:" + aliRtcVideoTrack + " ,pw:" + pw.name() + " ,aliVideoCanvas.displayWindow:" + (aliVideoCanvas == null ? "null" : aliVideoCanvas.view)+",width*height:"+ ((aliVideoCanvas == null || aliVideoCanvas.view == null) ?"null" : ((aliVideoCanvas.view.getWidth())+"*" +(aliVideoCanvas.view.getHeight()))));
                    if (displayLock.tryLock(3L, TimeUnit.SECONDS)) {
                        // The handle is re-checked under the lock. The finally block still
                        // releases the lock on this early return.
                        if (engineHandle == 0) return;
                        // The remove paths pass the canvas stored in the status, so the same
                        // config is rebuilt from it and then stripped of its view.
                        AliRendererConfig aliRendererConfig = buildRendererConfig(aliVideoCanvas);
                        switch (pw) {
                            case ADD_REMOTE:
                                if (aliRendererConfig != null && !TextUtils.isEmpty(uid)) {
                                    engineImpl.nativeSetRemoteRenderConfig(engineHandle, aliRendererConfig, uid, aliRtcVideoTrack.getValue());
                                }
                                break;
                            case ADD_LOCAL:
                                if (aliRendererConfig != null) {
                                    engineImpl.nativeSetLocalRenderConfig(engineHandle, aliRendererConfig, aliRtcVideoTrack.getValue());
                                }
                                break;
                            case REMOVE_REMOTE:
                                // Only displayView and renderId are reset, and only when a view
                                // was set. A texture-only config therefore reaches native code
                                // unchanged, texture id included.
                                if (!TextUtils.isEmpty(uid) && aliRendererConfig !=null ) {
                                    if(aliRendererConfig.displayView != null) {
                                        aliRendererConfig.displayView = null;
                                        aliRendererConfig.renderId = 0;
                                    }
                                    engineImpl.nativeSetRemoteRenderConfig(engineHandle, aliRendererConfig, uid, aliRtcVideoTrack.getValue());
                                }
                                break;
                            case REMOVE_LOCAL:
                                if (aliRendererConfig != null && aliRendererConfig.displayView != null) {
                                    aliRendererConfig.displayView = null;
                                    aliRendererConfig.renderId = 0;
                                }
                                engineImpl.nativeSetLocalRenderConfig(engineHandle, aliRendererConfig, aliRtcVideoTrack.getValue());
                                break;
                            case UPDATE:
                                if (aliRendererConfig != null) {
                                    engineImpl.nativeUpdateRenderConfig(engineHandle, aliRendererConfig);
                                }
                                break;
                            case UPDATE_LIVE:
                                if (aliRendererConfig != null && !TextUtils.isEmpty(uid)) {
                                    engineImpl.nativeUpdateLiveStreamingRenderConfig(engineHandle, aliRendererConfig, uid);
                                }
                                break;
                            case ADD_LIVE:
                                if (aliRendererConfig != null && !TextUtils.isEmpty(uid)) {
                                    // A non-empty uid is required here, but the native call does
                                    // not receive it.
                                    engineImpl.nativeSetLiveStreamingRenderConfig(engineHandle, aliRendererConfig);
                                }
                                break;
                            case REMOVE_LIVE:
                                if (aliRendererConfig != null && aliRendererConfig.displayView != null) {
                                    aliRendererConfig.displayView = null;
                                    aliRendererConfig.renderId = 0;
                                }
                                engineImpl.nativeSetLiveStreamingRenderConfig(engineHandle, aliRendererConfig);
                                break;
                        }
                    } else {
                        Log.e("AliRtcViewManager", "processDisplayWindowInternal: mProcessDisplayLock.tryLock time out !!");
                        LogWrapper.logInfo("AliRtcViewManager", "processDisplayWindowInternal: mProcessDisplayLock.tryLock time out !!");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The lock is never taken on the timeout and interrupt paths, and unlock there
                    // would throw IllegalMonitorStateException.
                    if (displayLock.isHeldByCurrentThread()) {
                        displayLock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless a status exists for uid and track. In that case it sends the stripped
     * remote config, detaches a render-sink view or releases a SurfaceTexture fake view, forgets
     * the status, and clears the participant's canvas for the track. Unlike the local path, the
     * canvas stays recorded when no status was found.
     */
    public void removeRemoteDisplayWindow(String uid, AliRtcVideoTrack videoSourceType, AliRtcEngineImpl engineImpl) {
        if (engineHandle == 0) {
            return;
        }
        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> videoTrackAliRtcViewStatusMap4User = remoteViewStatuses.get(uid);
        if (videoTrackAliRtcViewStatusMap4User != null) {
            SophonViewStatus remoteViewStatus = videoTrackAliRtcViewStatusMap4User.get(videoSourceType);
            if (remoteViewStatus != null) {
                // The native removal runs before the status is marked as removed and detached from
                // its view.
                processDisplayWindow(uid, videoSourceType, remoteViewStatus.videoCanvas, DisplayAction.REMOVE_REMOTE, engineImpl);
                remoteViewStatus.setAddDisplayWindow(false);
                if (remoteViewStatus.view !=null && remoteViewStatus.view.get() !=null ) {
                    if (remoteViewStatus.view.get() instanceof IVideoRenderSink) {
                        ((IVideoRenderSink) remoteViewStatus.view.get()).setSophonViewStatus(null);
                        ((IVideoRenderSink) remoteViewStatus.view.get()).removeListener();
                        LogWrapper.logInfo("AliRtcViewManager", "removeRemoteDisplayWindow: removeListener");
                    }
                    else if (remoteViewStatus.view.get() instanceof SophonSurfaceTextureFakeView){
                        ((SophonSurfaceTextureFakeView)remoteViewStatus.view.get()).Release();
                    }
                }
                videoTrackAliRtcViewStatusMap4User.remove(videoSourceType);
                RemoteParticipant owner = participants.get(uid);
                if (owner != null) {
                    owner.clearCanvas(videoSourceType);
                }
                // The participant is removed only when the uid has no status left and the removed
                // track's counterpart has no canvas. For example, removing the camera while a
                // screen status remains keeps both entries.
                if (videoTrackAliRtcViewStatusMap4User.isEmpty()) {
                    remoteViewStatuses.remove(uid);
                    RemoteParticipant peer = participants.get(uid);
                    if (peer != null && ((videoSourceType == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && peer.getScreenCanvas() == null) || (videoSourceType == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && peer.getCameraCanvas() == null))) {
                        participants.remove(uid);
                    }
                }
            }
        }
    }

}
