/*
 * Collects every engine event as an overridable no-op method, grouped by subject. An app
 * subclasses it and passes the instance to AliRtcEngineImpl.setRtcEngineEventListener. That setter
 * stores the listener under mListenerLock and forwards it to the native callback, which invokes
 * these methods. The enum parameters are the types declared in AliRtcEngine, several of which are
 * decoded from native integers with a first-constant fallback. Because the base bodies are empty,
 * an event the subclass does not override is silently dropped.
 */
package com.alivc.rtc;

import com.alivc.rtc.AliRtcEngine.AliEngineLiveTranscodingErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkClientRole;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason;
import com.alivc.rtc.AliRtcEngine.AliRtcEngineLocalDeviceExceptionType;
import com.alivc.rtc.AliRtcEngine.AliRtcEngineLocalDeviceType;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingState;
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishState;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishStateChangedReason;
import com.alivc.rtc.AliRtcEngine.AliRtcStats;
import com.alivc.rtc.AliRtcEngine.AliRtcSubscribeState;
import com.alivc.rtc.AliRtcEngine.AliRtcTrascodingPublishTaskStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoEncodedFrameType;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoStreamType;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngine.AlirtcNetworkQualityProbeResult;

/**
 * Engine events (channel, publishing, subscription, connection, errors). Every method does
 * nothing; an app overrides the ones it needs. Overload pairs are separate events: the engine
 * calls both, and neither calls the other.
 */
public class AliRtcEngineEventListener {

    // Subscription
    public void onVideoSubscribeStateChanged(String uid, AliRtcSubscribeState oldState, AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}
    /**
     * Screen-share subscription has its own method rather than a track parameter, so overriding
     * only onVideoSubscribeStateChanged does not observe it.
     */
    public void onScreenShareSubscribeStateChanged(String uid, AliRtcSubscribeState oldState, AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}
    public void onAudioSubscribeStateChanged(String uid, AliRtcSubscribeState oldState, AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}
    /**
     * This overload adds the audio track. Overriding only the four-state form above leaves this
     * variant as a no-op, and the reverse also holds.
     */
    public void onAudioSubscribeStateChanged(String uid, AliRtcAudioTrack track, AliRtcSubscribeState oldState, AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}
    public void onSubscribeStreamTypeChanged(String uid, AliRtcVideoStreamType oldStreamType, AliRtcVideoStreamType newStreamType, int elapseSinceLastState, String channel) {}

    // Publishing
    public void onVideoPublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcPublishStateChangedReason reason) {}
    /**
     * The two overloads differ only by the trailing reason, so a subclass that must see both forms
     * overrides both with matching signatures.
     */
    public void onVideoPublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel) {}
    public void onDualStreamPublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcPublishStateChangedReason reason) {}
    public void onDualStreamPublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel) {}
    public void onScreenSharePublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcPublishStateChangedReason reason) {}
    public void onScreenSharePublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel) {}
    public void onAudioPublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcPublishStateChangedReason reason) {}
    public void onAudioPublishStateChanged(AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel) {}
    /**
     * Four overloads in all: with or without a track, and with or without a reason. Each is
     * overridden independently.
     */
    public void onAudioPublishStateChanged(AliRtcAudioTrack track, AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel, AliRtcPublishStateChangedReason reason) {}
    public void onAudioPublishStateChanged(AliRtcAudioTrack track, AliRtcPublishState oldState, AliRtcPublishState newState, int elapseSinceLastState, String channel) {}

    // Connection and performance
    public void onConnectionLost() {}
    public void onTryToReconnect() {}
    public void onConnectionRecovery() {}
    public void onPerformanceLow() {}
    public void onPermormanceRecovery() {}
    public void onConnectionStatusChange(AliRtcConnectionStatus status, AliRtcConnectionStatusChangeReason reason) {}

    // Role, join and leave
    public void onUpdateRoleNotify(AliRTCSdkClientRole oldRole, AliRTCSdkClientRole newRole) {}
    public void onJoinChannelResult(int result, String channel, String userId, int elapsed) {}
    /**
     * A separate event from the userId overload above. Neither delegates to the other, so handling
     * join results in one place means overriding both.
     */
    public void onJoinChannelResult(int result, String channel, int elapsed) {}
    public void onLeaveChannelResult(int result, AliRtcStats stats) {}

    // Quality and errors
    public void onNetworkQualityChanged(String uid, AliRtcNetworkQuality upQuality, AliRtcNetworkQuality downQuality) {}
    public void onOccurWarning(int warn, String message) {}
    public void onOccurError(int error, String message) {}

    // External encoder and devices
    public void onRequestVideoExternalEncoderParameter(AliRtcVideoTrack track, int parameter) {}
    public void onRequestVideoExternalEncoderFrame(AliRtcVideoTrack track, AliRtcVideoEncodedFrameType frameType, int frameParameter) {}
    public void onPublishStaticVideoFrame(AliRtcVideoTrack track, int state) {}
    /**
     * deviceType and exceptionType are AliRtcEngine enums whose converters fall back to the
     * Unknown constant for unrecognised native values.
     */
    public void OnLocalDeviceException(AliRtcEngineLocalDeviceType deviceType, AliRtcEngineLocalDeviceExceptionType exceptionType, String message) {}
    public void OnLocalAudioStateChanged(int state) {}
    public void OnLocalVideoStateChanged(int state) {}

    // RTS streams
    public void onPublishStreamByRtsUrlResult(String url, int result) {}
    public void onStopPublishStreamByRtsUrlResult(String url, int result) {}
    public void onSubscribeStreamByRtsUrlResult(String url, int result) {}
    public void onStopSubscribeStreamByRtsUrlResult(String url, int result) {}
    /**
     * count is passed as reported; this base class applies no limit of its own.
     */
    public void onSubscribedRtsStreamBeyondLimit(String url, int count) {}
    public void onPauseRtsStreamResult(String url, int result) {}
    public void onResumeRtsStreamResult(String url, int result) {}

    // Network probe, AI agent and live streaming
    public void onNetworkQualityProbeTest(AliRtcNetworkQuality quality) {}
    public void onNetworkQualityProbeTestResult(int code, AlirtcNetworkQualityProbeResult result) {}
    public void OnAIAgentResult(int event, String data, String userData) {}
    public void onLiveStreamingSignalingResult(int result) {}
    public void onPublishLiveStreamStateChanged(String url, AliRtcLiveTranscodingState state, AliEngineLiveTranscodingErrorCode errorCode) {}
    /**
     * The WithTaskId variants take a task id where their siblings take a url or a task id. Each is
     * a separate override point.
     */
    public void onPublishLiveStreamStateChangedWithTaskId(String taskId, AliRtcLiveTranscodingState state, AliEngineLiveTranscodingErrorCode errorCode) {}
    public void onPublishTaskStateChanged(String taskId, AliRtcTrascodingPublishTaskStatus state) {}
    public void onPublishTaskStateChangedWithTaskId(String taskId, AliRtcTrascodingPublishTaskStatus state) {}
}
