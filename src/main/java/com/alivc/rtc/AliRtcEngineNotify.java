/*
 * Declares the callbacks the engine uses to report remote users, first-frame and first-packet
 * timings, messages and data, session events, statistics snapshots, and relay or audio-file
 * events, grouped in that order. The audio milestones come in two forms, with and without an
 * AliRtcAudioTrack, and the video milestones always carry an AliRtcVideoTrack.
 */
package com.alivc.rtc;

import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioAccompanyStateCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioFileInfo;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioStutterStats;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcDataChannelMsg;
import com.alivc.rtc.AliRtcEngine.AliRtcLocalAudioStats;
import com.alivc.rtc.AliRtcEngine.AliRtcLocalVideoStats;
import com.alivc.rtc.AliRtcEngine.AliRtcRemoteAudioStats;
import com.alivc.rtc.AliRtcEngine.AliRtcRemoteVideoStats;
import com.alivc.rtc.AliRtcEngine.AliRtcStats;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;

/**
 * Engine notifications (remote users, media milestones, messages, stats). Every method does
 * nothing; an app overrides the ones it needs. Overload pairs are separate notifications, and
 * neither calls the other.
 */
public class AliRtcEngineNotify {

    // Remote users
    public void onRemoteUserOnLineNotify(String uid, int elapsed) {}
    /**
     * The reason comes as a raw int, not an enum, so an override has to interpret its codes
     * itself.
     */
    public void onRemoteUserOffLineNotify(String uid, int reason) {}
    /**
     * Both tracks arrive in one call, so an override sees what audio and video the user offers at
     * the same moment.
     */
    public void onRemoteTrackAvailableNotify(String uid, AliRtcAudioTrack audioTrack, AliRtcVideoTrack videoTrack) {}
    /**
     * The track separates camera from screen when the same user sends both, and state and reason
     * are the AliRtcEngine enums.
     */
    public void onRemoteVideoChanged(String uid, AliRtcVideoTrack track, AliRtcVideoState state, AliRtcVideoReason reason) {}
    public void onUserAudioMuted(String uid, boolean muted) {}
    public void onUserVideoMuted(String uid, boolean muted) {}
    public void onUserVideoEnabled(String uid, boolean enabled) {}
    /**
     * Begin and end come as separate calls, so an override that tracks interruption state needs
     * both of them.
     */
    public void onUserAudioInterruptedBegin(String uid) {}
    public void onUserAudioInterruptedEnded(String uid) {}
    /**
     * This method and onUserWillBecomeActive form a pair keyed by uid, one for each direction.
     */
    public void onUserWillResignActive(String uid) {}
    public void onUserWillBecomeActive(String uid) {}
    /**
     * The accompaniment start and finish are reported per remote uid, each with its own method.
     */
    public void onRemoteAudioAccompanyStarted(String uid) {}
    public void onRemoteAudioAccompanyFinished(String uid) {}

    // First frames and packets
    public void onFirstVideoFrameReceived(String uid, AliRtcVideoTrack track, int timeCost) {}
    /**
     * The packet, sent, decoded and drawn milestones each arrive through their own method, and any
     * override must match the exact parameter list.
     */
    public void onFirstVideoPacketReceived(String uid, AliRtcVideoTrack track, int timeCost) {}
    public void onFirstVideoPacketSent(String uid, AliRtcVideoTrack track, int timeCost) {}
    public void onFirstRemoteVideoDecoded(String uid, AliRtcVideoTrack track, int elapsed) {}
    public void onFirstAudioPacketReceived(String uid, int timeCost) {}
    /**
     * Only calls made with a track argument reach this form, and calls without one reach the form
     * just above.
     */
    public void onFirstAudioPacketReceived(String uid, AliRtcAudioTrack track, int timeCost) {}
    public void onFirstAudioPacketSent(String uid, int timeCost) {}
    public void onFirstAudioPacketSent(String uid, AliRtcAudioTrack track, int timeCost) {}
    public void onFirstRemoteAudioDecoded(String uid, int elapsed) {}
    public void onFirstRemoteAudioDecoded(String uid, AliRtcAudioTrack track, int elapsed) {}
    /**
     * The width and height given here are the new size for this user's track.
     */
    public void onVideoResolutionChanged(String uid, AliRtcVideoTrack track, int width, int height) {}
    public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcVideoTrack track, int width, int height, int elapsed) {}
    /**
     * Local drawing carries no uid or track, only the frame size and the elapsed value.
     */
    public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) {}

    // Messages and data
    public void onDataChannelMessage(String uid, AliRtcDataChannelMsg msg) {}
    public void onRemoteUserSubscribedDataChannel(String uid) {}
    public void onMessage(String messageId, String contentType, String content) {}
    /**
     * The int result comes first, followed by the content type and content strings.
     */
    public void onUplinkChannelMessage(int result, String contentType, String content) {}
    /**
     * The payload comes as a raw byte array tagged by extType, and decoding it is left to the
     * override.
     */
    public void onMediaExtensionMsgReceived(String uid, int extType, byte[] message) {}

    // Session
    public void onBye(int code) {}
    /**
     * This method takes no arguments, while onAuthInfoWillExpire reports the earlier warning
     * stage.
     */
    public void onAuthInfoExpired() {}
    public void onAuthInfoWillExpire() {}
    /**
     * Each executed API call is reported by name, together with its error int and result string.
     */
    public void onCalledApiExecuted(int error, String api, String result) {}

    // Stats
    public void onRtcLocalVideoStats(AliRtcLocalVideoStats stats) {}
    public void onRtcRemoteAudioStats(AliRtcRemoteAudioStats stats) {}
    public void onRtcLocalAudioStats(AliRtcLocalAudioStats stats) {}
    public void onRtcRemoteVideoStats(AliRtcRemoteVideoStats stats) {}
    public void onAliRtcStats(AliRtcStats stats) {}
    public void onRtcAudioStutterStats(AliRtcAudioStutterStats stats) {}
    /**
     * The name starts with a capital O, so an override has to use that spelling, or it declares a
     * new method that nothing calls.
     */
    public void OnProfileStats(int type, String statsJson) {}

    // Media, relay and audio
    public void onExternalAudioStreamFrameFinished(boolean publish, int pushSequence) {}
    /**
     * The event int is paired with the path of the recording file.
     */
    public void onMediaRecordEvent(int event, String filePath) {}
    public void onChannelRelayEvent(int event) {}
    public void onChannelRelayStateChanged(int state, int code, String message) {}
    public void onAudioEffectFinished(int soundId) {}
    /**
     * Both arguments are AliRtcEngine enums, unlike the int codes used by the relay methods above.
     */
    public void onAudioAccompanyStateChanged(AliRtcAudioAccompanyStateCode state, AliRtcAudioAccompanyErrorCode errorCode) {}
    public void onAudioFileInfo(AliRtcAudioFileInfo info, AliRtcAudioAccompanyErrorCode errorCode) {}
}
