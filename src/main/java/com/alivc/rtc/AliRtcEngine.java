/*
 * Defines what the app and the native engine pass to each other: enums whose integers cross the
 * native boundary, plain mutable value and statistics holders, and the video and audio frame
 * observer interfaces. Outgoing enum values come from getValue, which returns either the ordinal
 * or an explicit field. Incoming integers are mapped back through the shared byIndex helper, which
 * never throws and falls back to the first constant. getInstance is the only entry point and
 * defers to AliRtcEngineImpl, which owns the single engine. The value holders carry no logic
 * except the raw-frame constructors, which fill either the texture fields or the byte-buffer
 * fields.
 */
package com.alivc.rtc;

import android.content.Context;
import android.view.View;

/**
 * The engine's public face: the entry point and the value types, enums and observers that the
 * engine, its callbacks and the app pass around. AliRtcEngineImpl does the work.
 */
public abstract class AliRtcEngine {

    /** Returns the one engine, creating it on first use. */
    public static AliRtcEngineImpl getInstance(Context context) {
        // Defers to AliRtcEngineImpl's synchronized factory, so the context matters only on the
        // call that creates the engine; later calls get that same engine whatever context they
        // pass.
        return AliRtcEngineImpl.getInstance(context);
    }

    // EngineTask ids 0 and 1 run the engine's queued and posted work. Nothing in this app queues
    // or posts such work (AliRtcEngineImpl.runEngineTask, id 2, destroys the engine, so these must
    // not reach it), so there is nothing to run.
    static void runQueuedTask() {
    }

    static void runPostedTask() {
    }

    // Native indexes are ordinals; an index out of range maps to the first constant.
    private static <E extends Enum<E>> E byIndex(E[] all, int index) {
        // The bounds check replaces an ArrayIndexOutOfBoundsException with a default. For example,
        // with the four video-track constants, index 2 gives AliRtcVideoTrackScreen, while 4 or -1
        // both give AliRtcVideoTrackNo. Every enum that calls this declares at least one constant,
        // so all[0] exists.
        return index >= 0 && index < all.length ? all[index] : all[0];
    }

    // ---- Enums. Unless a value is given, a constant's native value is its ordinal. ----

    public enum AliRtcVideoTrack {
        /**
         * Because the native value is the ordinal, inserting or reordering constants changes the
         * numbers exchanged with the engine. Here Camera is 1, Screen 2 and Both 3, and
         * getAliRtcVideoTrack(getValue()) returns the same constant for each.
         */
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth;
        public int getValue() { return ordinal(); }
        public static AliRtcVideoTrack getAliRtcVideoTrack(int value) { return byIndex(values(), value); }
    }

    public enum AliRtcAudioTrack {
        /**
         * AliRtcAudioTrackDual is sent as 2. An incoming 3 or higher is read back as
         * AliRtcAudioTrackNo.
         */
        AliRtcAudioTrackNo, AliRtcAudioTrackMic, AliRtcAudioTrackDual;
        public int getValue() { return ordinal(); }
        public static AliRtcAudioTrack fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcSubscribeState {
        /**
         * No converter is declared for this type, but under the ordinal rule above the declared
         * order still fixes each state's number, from Idle at 0 to Subscribed at 3.
         */
        AliRtcStatsSubscribeIdle, AliRtcStatsNoSubscribe, AliRtcStatsSubscribing, AliRtcStatsSubscribed
    }

    public enum AliRtcVideoStreamType {
        AliRtcVideoStreamTypeNone, AliRtcVideoStreamTypeHigh, AliRtcVideoStreamTypeLow
    }

    public enum AliRtcPublishState {
        AliRtcStatsPublishIdle, AliRtcStatsNoPublish, AliRtcStatsPublishing, AliRtcStatsPublished
    }

    public enum AliRtcPublishStateChangedReason {
        AliRtcPublishStateReasonNone, AliRtcPublishStateReasonUserCall, AliRtcPublishStateReasonNetwork,
        AliRtcPublishStateReasonDevice
    }

    public enum AliRtcNetworkQuality {
        /**
         * Seven constants, so AliRtcNetworkUnknown has ordinal 6. Nothing in this type converts
         * integers to this enum.
         */
        AliRtcNetworkExcellent, AliRtcNetworkGood, AliRtcNetworkPoor, AliRtcNetworkBad, AliRtcNetworkVeryBad,
        AliRtcNetworkDisconnected, AliRtcNetworkUnknown
    }

    public enum AliRtcVideoSourceType {
        AliRtcVideosourceCameraType, AliRtcVideosourceScreenShareType
    }

    public enum AliRtcDataMsgType {
        /**
         * fromNativeIndex(2) gives AliEngineDataMsgProgress. An unrecognised index falls back to
         * AliEngineDataMsgNone.
         */
        AliEngineDataMsgNone, AliEngineDataMsgCustom, AliEngineDataMsgProgress;
        public static AliRtcDataMsgType fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcVideoEncodedFrameType {
        AliRtcVideoEncodedFrameTypeNone, AliRtcVideoEncodedFrameTypeKey, AliRtcVideoEncodedFrameTypeDelta;
        public static AliRtcVideoEncodedFrameType fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcAudioModule {
        /**
         * An out-of-range module index falls back to AliRtcAudioModuleUnknown, the first constant.
         */
        AliRtcAudioModuleUnknown, AliRtcAudioModuleCapture, AliRtcAudioModuleNetwork, AliRtcAudioModuleDecode,
        AliRtcAudioModulePlayout;
        public static AliRtcAudioModule fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcLiveTranscodingState {
        /**
         * Unlike the enums that start with a None or Unknown constant, an out-of-range value here
         * falls back to AliRtcLiveTranscodingIdle, which is a real state.
         */
        AliRtcLiveTranscodingIdle, AliRtcLiveTranscodingConnecting, AliRtcLiveTranscodingRunning,
        AliRtcLiveTranscodingRecovering, AliRtcLiveTranscodingFailure;
        public static AliRtcLiveTranscodingState fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliEngineLiveTranscodingErrorCode {
        AliEngineLiveTranscodingErrorNone, AliEngineLiveTranscodingErrorInvalidParam,
        AliEngineLiveTranscodingErrorPublishFailed, AliEngineLiveTranscodingErrorInternal;
        public static AliEngineLiveTranscodingErrorCode fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcTrascodingPublishTaskStatus {
        /**
         * An unrecognised status index is read as AliRtcTrascodingPublishTaskStatusStart.
         */
        AliRtcTrascodingPublishTaskStatusStart, AliRtcTrascodingPublishTaskStatusUpdate,
        AliRtcTrascodingPublishTaskStatusStop;
        public static AliRtcTrascodingPublishTaskStatus fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcAudioAccompanyStateCode {
        /**
         * An out-of-range code becomes AliRtcAudioAccompanyStarted, not a failure code, because
         * byIndex always returns the first constant.
         */
        AliRtcAudioAccompanyStarted, AliRtcAudioAccompanyStopped, AliRtcAudioAccompanyPaused,
        AliRtcAudioAccompanyResumed, AliRtcAudioAccompanyEnded, AliRtcAudioAccompanyFailed;
        public static AliRtcAudioAccompanyStateCode fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcAudioAccompanyErrorCode {
        AliRtcAudioAccompanyNoError, AliRtcAudioAccompanyOpenFailed, AliRtcAudioAccompanyDecodeFailed;
        public static AliRtcAudioAccompanyErrorCode fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcConnectionStatus {
        /**
         * getAliRtcConnectionStatus(3) gives AliRtcConnectionStatusConnected. Any value from 6 up
         * gives AliRtcConnectionStatusInit.
         */
        AliRtcConnectionStatusInit, AliRtcConnectionStatusDisconnected, AliRtcConnectionStatusConnecting,
        AliRtcConnectionStatusConnected, AliRtcConnectionStatusReconnecting, AliRtcConnectionStatusFailed;
        public static AliRtcConnectionStatus getAliRtcConnectionStatus(int value) { return byIndex(values(), value); }
    }

    public enum AliRtcConnectionStatusChangeReason {
        /**
         * The first constant doubles as the fallback, so an unknown reason code arrives as
         * AliRtcConnectionChangedDummyReason.
         */
        AliRtcConnectionChangedDummyReason, AliRtcConnectionMediaPathChanged,
        AliRtcConnectionSignalingHeartbeatTimeout, AliRtcConnectionSignalingHeartbeatAlive,
        AliRtcConnectionSignalingClosed;
        public static AliRtcConnectionStatusChangeReason getConnectionStatusChangeReason(int value) {
            return byIndex(values(), value);
        }
    }

    public enum AliRtcEngineLocalDeviceType {
        AliEngineLocalDeviceTypeUnknown, AliEngineLocalDeviceTypeMicrophone, AliEngineLocalDeviceTypeSpeaker,
        AliEngineLocalDeviceTypeCamera, AliEngineLocalDeviceTypeDisplay;
        public static AliRtcEngineLocalDeviceType getAliRtcEngineLocalDeviceType(int value) {
            return byIndex(values(), value);
        }
    }

    public enum AliRtcEngineLocalDeviceExceptionType {
        /**
         * Six constants, ordinals 0 to 5. Anything outside that range is read as
         * AliEngineLocalDeviceExceptionTypeUnknown.
         */
        AliEngineLocalDeviceExceptionTypeUnknown, AliEngineLocalDeviceExceptionTypeMicOpenFail,
        AliEngineLocalDeviceExceptionTypeMicInterrupt, AliEngineLocalDeviceExceptionTypeSpeakerOpenFail,
        AliEngineLocalDeviceExceptionTypeCameraOpenFail, AliEngineLocalDeviceExceptionTypeCameraInterrupt;
        public static AliRtcEngineLocalDeviceExceptionType getAliRtcEngineLocalDeviceExceptionType(int value) {
            return byIndex(values(), value);
        }
    }

    public enum AliRtcVideoState {
        /**
         * An out-of-range state is read as AliRtcVideoStateStopped.
         */
        AliRtcVideoStateStopped, AliRtcVideoStateStarting, AliRtcVideoStateDecoding, AliRtcVideoStateFrozen,
        AliRtcVideoStateFailed;
        public static AliRtcVideoState getAliRtcVideoState(int value) { return byIndex(values(), value); }
    }

    public enum AliRtcVideoReason {
        /**
         * An unknown reason code is read as AliRtcVideoReasonInternal.
         */
        AliRtcVideoReasonInternal, AliRtcVideoReasonNetworkCongestion, AliRtcVideoReasonNetworkRecovery,
        AliRtcVideoReasonLocalMuted, AliRtcVideoReasonLocalUnmuted, AliRtcVideoReasonRemoteMuted,
        AliRtcVideoReasonRemoteUnmuted, AliRtcVideoReasonRemoteOffline;
        public static AliRtcVideoReason getAliRtcVideoReason(int value) { return byIndex(values(), value); }
    }

    public enum AliRTCSdkClientRole {
        /**
         * AliRtcEngineImpl.setClientRole sends getValue, so Interactive is 0 and Live is 1.
         * fromNativeIndex reverses that, and any other index becomes AliRTCSdkInteractive.
         */
        AliRTCSdkInteractive, AliRTCSdkLive;
        public int getValue() { return ordinal(); }
        public static AliRTCSdkClientRole fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRTCSdkChannelProfile {
        /**
         * Sent by AliRtcEngineImpl.setChannelProfile as its ordinal: Communication 0,
         * InteractiveLive 1.
         */
        AliRTCSdkCommunication, AliRTCSdkInteractiveLive;
        public int getValue() { return ordinal(); }
    }

    public enum AliRtcMuteLocalAudioMode {
        /**
         * AliRtcEngineImpl.muteLocalMic sends this ordinal alongside the mute flag;
         * AliRtcMuteOnlyMicAudioMode is 2.
         */
        AliRtcMuteAudioModeDefault, AliRtcMuteAllAudioMode, AliRtcMuteOnlyMicAudioMode;
        public int getValue() { return ordinal(); }
    }

    public enum AliRtcRenderMode {
        /**
         * AliRtcRenderModeAuto (0) is the default in AliRtcVideoCanvas.
         */
        AliRtcRenderModeAuto, AliRtcRenderModeStretch, AliRtcRenderModeFill, AliRtcRenderModeClip;
        public int getValue() { return ordinal(); }
    }

    /** The ordinal is the native mirror mode. */
    public enum AliRtcRenderMirrorMode {
        /**
         * AliRtcRenderMirrorModeOnlyFront (0) is the default in AliRtcVideoCanvas.
         */
        AliRtcRenderMirrorModeOnlyFront, AliRtcRenderMirrorModeAllMirror, AliRtcRenderMirrorModeAllNoMirror
    }

    public enum AliRtcRotationMode {
        /**
         * Here the value is the angle in degrees, not the ordinal. AliRtcRotationMode_90 has
         * ordinal 1 but getValue 90, so code that converts through ordinal() would send the wrong
         * number.
         */
        AliRtcRotationMode_0(0), AliRtcRotationMode_90(90), AliRtcRotationMode_180(180), AliRtcRotationMode_270(270);
        private final int value;
        AliRtcRotationMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliEngineShowDebugViewType {
        /**
         * AliRtcEngineImpl.showDebugView sends getValue to the display manager;
         * AliEngineShowTypeAll is 4.
         */
        AliEngineShowTypeNone, AliEngineShowTypeAudio, AliEngineShowTypeVideo, AliEngineShowTypeNetwork,
        AliEngineShowTypeAll;
        public int getValue() { return ordinal(); }
    }

    /** Observed frame positions; the values are bits, combined into a mask. */
    public enum AliRtcVideoObserPosition {
        /**
         * Each value is a distinct power of two so that they can be ORed together. For example,
         * PostCapture | PreEncoder = 1 | 4 = 5, and PreRender is the 2 bit.
         */
        AliRtcPositionPostCapture(1), AliRtcPositionPreRender(2), AliRtcPositionPreEncoder(4);
        private final int value;
        AliRtcVideoObserPosition(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoFormat {
        /**
         * The only enum with both directions plus a genuine unknown constant. An out-of-range
         * index comes back as AliRtcVideoFormatUNKNOW (0), and AliRtcVideoFormatTexture2D is 7.
         */
        AliRtcVideoFormatUNKNOW, AliRtcVideoFormatBGRA, AliRtcVideoFormatI420, AliRtcVideoFormatNV21,
        AliRtcVideoFormatNV12, AliRtcVideoFormatRGBA, AliRtcVideoFormatTextureOES, AliRtcVideoFormatTexture2D;
        public int getValue() { return ordinal(); }
        public static AliRtcVideoFormat fromNativeIndex(int index) { return byIndex(values(), index); }
    }

    public enum AliRtcAudioSource {
        /**
         * No value methods are declared here, so any integer for these constants can only come
         * from ordinal() under the file's ordinal rule.
         */
        AliRtcAudioSourceCaptured, AliRtcAudioSourceProcessCaptured, AliRtcAudioSourcePub,
        AliRtcAudioSourcePlayback, AliRtcAudioSourceMixedAll, AliRtcAudioSourceRemoteUser
    }

    // ---- Value types ----

    public static class AliRtcVideoCanvas {
        public View view;
        public int textureId;
        public int textureWidth;
        public int textureHeight;
        public long sharedContext;
        /**
         * Render and mirror modes start at their zero-ordinal constants. rotationMode has no
         * initializer, so a new canvas carries null there, and the numeric fields start at 0.
         */
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
        public AliRtcRenderMirrorMode mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
        public AliRtcRotationMode rotationMode;
        public int backgroundColor;
    }

    public static class AliRtcVideoSample {
        public long dataFrameY, dataFrameU, dataFrameV, extraData, textureid, glContex;
        public byte[] data;
        public AliRtcVideoFormat format;
        public int width, height, strideY, strideU, strideV, rotate;
        public float[] matrix;
        public long pictureId;
    }

    public static class AliRtcVideoEncodedData {
        public int format, type, width, height, rotate, encodeCostMs, frameType;
        public byte[] data;
        public long timeStamp;
        public float scoreTotal, scoreQP, scoreLight, scoreMotion;
        public long pictureId;
    }

    public static class AliRtcAudioFrame {
        public long dataPtr;
        public byte[] data;
        public int numSamples, bytesPerSample, numChannels, samplesPerSec, streamIndex;
        public boolean generatedMuteFrame;
    }

    /** A frame pushed from outside: either a texture with its EGL context, or bytes with strides. */
    public static class AliRtcRawDataFrame {
        public AliRtcVideoFormat format;
        /**
         * Which fields matter depends on the constructor used. The texture constructors leave
         * frame, strides and videoFrameLength unset, and the byte constructor leaves textureId,
         * transformMatrix, the crop values and both EGL contexts unset.
         */
        public int textureId, width, height, rotation;
        public float[] transformMatrix;
        public int cropX, cropY, cropWidth, cropHeight;
        public android.opengl.EGLContext eglContext14;
        public javax.microedition.khronos.egl.EGLContext eglContext10;
        public byte[] frame;
        public int[] strides;
        public int videoFrameLength;

        /**
         * Leaves every field at its Java default (null, 0), for callers that fill the fields
         * directly.
         */
        public AliRtcRawDataFrame() {
        }

        public AliRtcRawDataFrame(int textureId, AliRtcVideoFormat format, int width, int height, float[] transformMatrix,
                                  int cropX, int cropY, int cropWidth, int cropHeight, android.opengl.EGLContext eglContext) {
            // setTexture fills the shared texture fields. Only eglContext14 is then set, so
            // eglContext10 stays null and rotation stays 0.
            setTexture(textureId, format, width, height, transformMatrix, cropX, cropY, cropWidth, cropHeight);
            this.eglContext14 = eglContext;
        }

        public AliRtcRawDataFrame(int textureId, AliRtcVideoFormat format, int width, int height, float[] transformMatrix,
                                  int cropX, int cropY, int cropWidth, int cropHeight,
                                  javax.microedition.khronos.egl.EGLContext eglContext) {
            // The same texture fields as the EGL14 overload, but the context lands in eglContext10
            // and eglContext14 stays null.
            setTexture(textureId, format, width, height, transformMatrix, cropX, cropY, cropWidth, cropHeight);
            this.eglContext10 = eglContext;
        }

        public AliRtcRawDataFrame(byte[] frame, AliRtcVideoFormat format, int width, int height, int[] strides,
                                  int rotation, int videoFrameLength) {
            this.frame = frame;
            this.format = format;
            this.width = width;
            this.height = height;
            this.strides = strides;
            this.rotation = rotation;
            // videoFrameLength is stored as given; it is not derived from frame.length or from the
            // strides.
            this.videoFrameLength = videoFrameLength;
        }

        /**
         * Shared by both texture constructors so that only the EGL context assignment differs
         * between them. It never touches rotation, frame or strides.
         */
        private void setTexture(int textureId, AliRtcVideoFormat format, int width, int height, float[] transformMatrix,
                                int cropX, int cropY, int cropWidth, int cropHeight) {
            this.textureId = textureId;
            this.format = format;
            this.width = width;
            this.height = height;
            this.transformMatrix = transformMatrix;
            this.cropX = cropX;
            this.cropY = cropY;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
        }
    }

    public static class AliRtcDataChannelMsg {
        /**
         * type is stored as the enum itself; the fromNativeIndex conversion on AliRtcDataMsgType
         * is what turns a native index into that enum.
         */
        public AliRtcDataMsgType type;
        public long networkTime;
        public int progress;
        public byte[] data;
    }

    // ---- Stats ----

    public static class AliRtcLocalVideoStats {
        public AliRtcVideoTrack track;
        public int captureWidth, captureHeight, encodeWidth, encodeHeight, targetEncodeBitrate, actualEncodeBitrate,
                sentBitrate, captureFps, sentFps, encodeFps, avgQp, rtt;
        public long videoSendBytes;
        public int renderFps, codeType;
    }

    public static class AliRtcRemoteAudioStats {
        public AliRtcAudioTrack audioTrack;
        public String userId;
        public int sampleRate, channels, quality, audioLossRate, rcvdBitrate, totalFrozenTimes, audioTotalFrozenTime,
                audioTotalFrozenRate, rtt, packetLossRate, e2eDelay;
        public long recvBytes;
        public int network_transport_delay, jitter_buffer_delay;
    }

    public static class AliRtcLocalAudioStats {
        public AliRtcAudioTrack track;
        public int sentSamplerate, numChannel, sentBitrate, sentLoss, sentCount, targetEncodeBitrate,
                actualEncodeBitrate, rtt;
        public long sendBytes;
    }

    public static class AliRtcRemoteVideoStats {
        public AliRtcVideoTrack track;
        public String userId;
        public int width, height, decodeFps, renderFps, frozenTimes, videoTotalFrozenTime, videoTotalFrozenRate, rtt,
                e2eDelay, packetLossRate, rtpLoss, rtpCount, recvBitrate;
        public long recvBytes;
    }

    public static class AliRtcStats {
        public int availableSendKbitrate, sentKbitrate, rcvdKbitrate;
        public long sentBytes, rcvdBytes;
        public int videoRcvdKbitrate, videoSentKbitrate;
        public long callDuration;
        public int sentLossRate, sentLossPkts, sentExpectedPkts, rcvdLossRate, rcvdLossPkts, rcvdExpectedPkts,
                lastmileDelay;
        public float cpuUsage, systemCpuUsage;
    }

    public static class AlirtcNetworkQualityProbeResult {
        public int rtt, uplinkPacketLossRate, upLinkAvailableBandwidth, upLinkJitter, downLinkPacketLossRate,
                downLinkAvailableBandwidth, downLinkJitter;
    }

    public static class AliRtcAudioStutterStats {
        public String userId, desc;
        public AliRtcAudioTrack audioTrack;
        public AliRtcAudioModule reasonModule;
    }

    public static class AliRtcAudioFileInfo {
        public String filePath;
        public long durationMs;
    }

    // ---- Observers ----

    public interface AliRtcVideoObserver {
        /**
         * An observer reaches the engine through AliRtcEngineImpl.registerVideoSampleObserver.
         * onGetObservedFramePosition returns an int, which fits the bit mask built from
         * AliRtcVideoObserPosition values.
         */
        int onGetObservedFramePosition();
        int onGetVideoAlignment();
        boolean onGetObserverDataMirrorApplied();
        boolean onGetSmoothRenderingEnabled();
        boolean onGetIfUserFetchObserverData();
        AliRtcVideoFormat onGetVideoFormatPreference();
        boolean onPreEncodeVideoSample(AliRtcVideoSourceType type, AliRtcVideoSample sample);
        boolean onLocalVideoSample(AliRtcVideoSourceType type, AliRtcVideoSample sample);
        boolean onRemoteVideoSample(String userId, AliRtcVideoSourceType type, AliRtcVideoSample sample);
        boolean onPostEncodeVideoSample(AliRtcVideoSourceType type, AliRtcVideoEncodedData data);
        boolean onPreDecodeRemoteVideoSample(String userId, AliRtcVideoSourceType type, AliRtcVideoEncodedData data);
    }

    public interface AliRtcAudioFrameObserver {
        /**
         * Registered through AliRtcEngineImpl.registerAudioFrameObserver, which hands it to the
         * audio frame dispatcher.
         */
        void onRemoteUserAudioFrame(String userId, AliRtcAudioFrame frame);
        void onCapturedAudioFrame(AliRtcAudioFrame frame);
        void onPlaybackAudioFrame(AliRtcAudioFrame frame);
        void onPublishAudioFrame(AliRtcAudioFrame frame);
        void onProcessCapturedAudioFrame(AliRtcAudioFrame frame);
        void onMixedAllAudioFrame(AliRtcAudioFrame frame);
    }

    /** Handed to the engine's destroy-with-observer path. */
    public interface AliRtcDestroyCompletionObserver {
    }
}
