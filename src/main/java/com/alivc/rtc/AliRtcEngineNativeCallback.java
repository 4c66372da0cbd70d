/*
 * Receives events from the native RTC engine and turns them into calls on the two listener
 * interfaces, AliRtcEngineEventListener and AliRtcEngineNotify. Most entry points take an integer
 * event id, a byte payload, or both. They unmarshal the payload into the matching parcel type,
 * convert its integer codes into AliRtcEngine enum values, and invoke the listener method for that
 * event. The engine and both listeners are held through weak references, so a dispatcher that
 * finds its listener unset or collected returns without parsing anything. Every dispatcher runs
 * inside the shared AliRtcEngineImpl.mListenerLock monitor. When a parcel reports a parse error,
 * the engine is told through internalReportFeedback if it is still reachable, and the event is
 * still delivered with whatever the parcel holds.
 */
package com.alivc.rtc;

import android.os.Build;
import android.util.Log;

import com.alivc.rtc.internal.AudioAccompanyStateParcel;
import com.alivc.rtc.internal.AudioDeviceStateParcel;
import com.alivc.rtc.internal.AudioStutterStatsParcel;
import com.alivc.rtc.internal.ConnectionStatusParcel;
import com.alivc.rtc.internal.DownlinkMessageParcel;
import com.alivc.rtc.internal.ExternalEncoderFrameParcel;
import com.alivc.rtc.internal.ExternalEncoderParameterParcel;
import com.alivc.rtc.internal.FirstFrameReceivedParcel;
import com.alivc.rtc.internal.FirstPacketReceivedParcel;
import com.alivc.rtc.internal.FirstPacketSentParcel;
import com.alivc.rtc.internal.FirstRemoteAudioDecodedParcel;
import com.alivc.rtc.internal.FirstRemoteVideoDecodedParcel;
import com.alivc.rtc.internal.JoinChannelParcel;
import com.alivc.rtc.internal.LeaveChannelParcel;
import com.alivc.rtc.internal.LocalAudioStatsParcel;
import com.alivc.rtc.internal.LocalDeviceExceptionParcel;
import com.alivc.rtc.internal.LocalVideoStateParcel;
import com.alivc.rtc.internal.LocalVideoStatsParcel;
import com.alivc.rtc.internal.MediaRecordEventParcel;
import com.alivc.rtc.internal.NetworkProbeResultParcel;
import com.alivc.rtc.internal.NetworkQualityParcel;
import com.alivc.rtc.internal.OccurEventParcel;
import com.alivc.rtc.internal.PublishStateChangedParcel;
import com.alivc.rtc.internal.RemoteAudioStatsParcel;
import com.alivc.rtc.internal.RemoteTrackAvailableParcel;
import com.alivc.rtc.internal.RemoteUserOfflineParcel;
import com.alivc.rtc.internal.RemoteUserOnlineParcel;
import com.alivc.rtc.internal.RemoteVideoStatsParcel;
import com.alivc.rtc.internal.ResolutionChangedParcel;
import com.alivc.rtc.internal.ResultCodeParcel;
import com.alivc.rtc.internal.RtcStatsParcel;
import com.alivc.rtc.internal.RtsStreamBeyondLimitParcel;
import com.alivc.rtc.internal.RtsStreamResultParcel;
import com.alivc.rtc.internal.RtsStreamStateResultParcel;
import com.alivc.rtc.internal.StaticVideoFrameParcel;
import com.alivc.rtc.internal.StreamTypeChangedParcel;
import com.alivc.rtc.internal.SubscribeStateChangedParcel;
import com.alivc.rtc.internal.UpdateRoleParcel;
import com.alivc.rtc.internal.UplinkMessageResponseParcel;
import com.alivc.rtc.internal.UserIdParcel;
import com.alivc.rtc.internal.UserMutedParcel;
import com.alivc.rtc.internal.UserVideoEnabledParcel;
import com.alivc.rtc.internal.VideoFrameDrawnParcel;
import com.alivc.rtc.log.LogWrapper;
import com.aliyun.aio.keep.CalledByNative;

import java.lang.ref.WeakReference;

/**
 * The annotation marks this class as reached from native code, and the public methods ending in
 * JNI are those entry points. Treat their names and parameter lists as a fixed interface: renaming
 * one or changing a parameter type breaks the native binding even though the Java compiler reports
 * nothing.
 */
@CalledByNative
class AliRtcEngineNativeCallback {

    /**
     * Event ids the two switch dispatchers branch on; each value has to equal the id the native
     * side sends for that event. Ids 46 to 53 go to onTrackStateChangedJNI and the rest to
     * OnEventNotifyJNI2. Most mixed-case track-level ids share a case block with an older all-caps
     * id, for example 70 with 46 and 76 with 31, and the block uses the id to choose the listener
     * overload.
     */
    private static final int RTC_EVENT_LOCAL_AUDIO_DEVICE_STATE_TYPE = 78;
    private static final int RTC_EVENT_LOCAL_DEVICE_ERROR_TYPE = 60;
    private static final int RTC_EVENT_LOCAL_VIDEO_DEVICE_STATE_TYPE = 80;
    private static final int RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE = 46;
    private static final int RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE = 50;
    private static final int RTC_EVENT_ONBYE_TYPE = 23;
    private static final int RTC_EVENT_ONCONNECTIONLOST_TYPE = 32;
    private static final int RTC_EVENT_ONCONNECTIONRECOVERY_TYPE = 34;
    private static final int RTC_EVENT_ONCONNECTIONSTATUSCHANGE_TYPE = 35;
    private static final int RTC_EVENT_ONDOWNLINKMESSAGENOTIFY_TYPE = 43;
    private static final int RTC_EVENT_ONDUALSTREAMPUBLISHSTATECHANGED_TYPE = 48;
    private static final int RTC_EVENT_ONFIRSTFRAMERECEIVED_TYPE = 45;
    private static final int RTC_EVENT_ONFIRSTLOCALVIDEOFRAMEDRAWN_TYPE = 29;
    private static final int RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE = 31;
    private static final int RTC_EVENT_ONFIRSTPACKETSENT_TYPE = 30;
    private static final int RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE = 54;
    private static final int RTC_EVENT_ONFIRSTREMOTEVIDEOFRAMEDRAWN_TYPE = 28;
    private static final int RTC_EVENT_ONJOINROOMRESULT_TYPE = 3;
    private static final int RTC_EVENT_ONLEAVEROOMRESULT_TYPE = 4;
    private static final int RTC_EVENT_ONNETWORKQUALITYCHANGED_TYPE = 22;
    private static final int RTC_EVENT_ONOCCURERROR_TYPE = 25;
    private static final int RTC_EVENT_ONOCCURWARNING_TYPE = 24;
    private static final int RTC_EVENT_ONPAUSERTSSTREAMRESULT_TYPE = 66;
    private static final int RTC_EVENT_ONPERFORMANCELOW_TYPE = 26;
    private static final int RTC_EVENT_ONPERFORMANCERECOVERY_TYPE = 27;
    private static final int RTC_EVENT_ONPUBLISHSTATICVIDEOFRAME_TYPE = 59;
    private static final int RTC_EVENT_ONPUBLISHSTREAMBYRTSRESULT_TYPE = 61;
    private static final int RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE = 20;
    private static final int RTC_EVENT_ONREMOTEUSEROFFLINE_TYPE = 19;
    private static final int RTC_EVENT_ONREMOTEUSERONLINE_TYPE = 18;
    private static final int RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERFRAME_TYPE = 58;
    private static final int RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERPARAMETER_TYPE = 57;
    private static final int RTC_EVENT_ONRESOLUTIONCHANGED_TYPE = 56;
    private static final int RTC_EVENT_ONRESUMERTSSTREAMRESULT_TYPE = 67;
    private static final int RTC_EVENT_ONSCREENSHAREPUBLISHSTATECHANGED_TYPE = 49;
    private static final int RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE = 52;
    private static final int RTC_EVENT_ONSTOPPUBLISHSTREAMBYRTSRESULT_TYPE = 62;
    private static final int RTC_EVENT_ONSTOPSUBSCRIBESTREAMBYRTSRESULT_TYPE = 64;
    private static final int RTC_EVENT_ONSUBSCRIBEDRTSSTREAMBEYONDLIMIT_TYPE = 65;
    private static final int RTC_EVENT_ONSUBSCRIBESTREAMBYRTSRESULT_TYPE = 63;
    private static final int RTC_EVENT_ONSUBSCRIBESTREAMTYPECHANGED_TYPE = 53;
    private static final int RTC_EVENT_ONTRYTORECONNECT_TYPE = 33;
    private static final int RTC_EVENT_ONUPDATEROLE_TYPE = 42;
    private static final int RTC_EVENT_ONUPLINKMESSAGERESPONSE_TYPE = 44;
    private static final int RTC_EVENT_ONUSERAUDIOINTERRUPTEDBEGIN_TYPE = 38;
    private static final int RTC_EVENT_ONUSERAUDIOINTERRUPTEDENDED_TYPE = 39;
    private static final int RTC_EVENT_ONUSERAUDIOMUTED_TYPE = 36;
    private static final int RTC_EVENT_ONUSERVIDEOENABLED_TYPE = 55;
    private static final int RTC_EVENT_ONUSERVIDEOMUTED_TYPE = 37;
    private static final int RTC_EVENT_ONUSERWILLBECOMEACTIVE_TYPE = 41;
    private static final int RTC_EVENT_ONUSERWILLRESIGNACTIVE_TYPE = 40;
    private static final int RTC_EVENT_ONVIDEOPUBLISHSTATECHANGED_TYPE = 47;
    private static final int RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE = 51;
    private static final int RTC_Event_OnAudioTrackPublishStateChanged_Type = 70;
    private static final int RTC_Event_OnAudioTrackSubscribeStateChanged_Type = 71;
    private static final int RTC_Event_OnTrackFirstPacketReceived_Type = 76;
    private static final int RTC_Event_OnTrackFirstPacketSent_Type = 75;
    private static final int RTC_Event_OnTrackFirstRemoteAudioDecoded_Type = 77;
    private static final int RTC_Event_OnTrackFirstRemoteVideoDecoded_Type = 79;

    /**
     * Log tag shared by every LogWrapper call in this class and by the Log.w warning for unknown
     * event ids.
     */
    private final static String TAG = "AliRtcEngineNativeCB";

    /**
     * Used for one thing only, reporting parcel parse errors through internalReportFeedback.
     * Because the reference is weak, this callback does not keep the engine alive; once the engine
     * is collected, get() returns null, parse errors go unreported, and events are still
     * dispatched.
     */
    private WeakReference<AliRtcEngineImpl> mAliRtcEngineImplRef;
    /**
     * Stays null until setEventListener is called; getEventListener turns both that case and a
     * collected listener into null, which makes the event-listener dispatchers drop their events.
     */
    private WeakReference<AliRtcEngineEventListener> mEventListenerRef;
    /**
     * Same rules as the event listener reference, but for the AliRtcEngineNotify callbacks; read
     * only through getNotifyListener.
     */
    private WeakReference<AliRtcEngineNotify> mNotifyListenerRef;

    /**
     * Only the engine reference is set here. Both listener references stay null, so every event
     * that arrives before a setter is called is dropped silently.
     */
    public AliRtcEngineNativeCallback(AliRtcEngineImpl engineImpl) {

        this.mAliRtcEngineImplRef = new WeakReference<>(engineImpl);
    }


    /**
     * Each call replaces the previous reference. Passing null stores a WeakReference whose get()
     * returns null, which detaches the listener. The caller has to keep a strong reference to the
     * listener; otherwise it can be collected and events stop arriving with no error.
     */
    public void setEventListener(AliRtcEngineEventListener listener) {
        mEventListenerRef = new WeakReference<>(listener);
    }

    /**
     * Works like setEventListener, but for the notify interface. The two listeners are
     * independent, so each event reaches at most one of them, depending on which interface its
     * dispatcher reads.
     */
    public void setNotifyListener(AliRtcEngineNotify notify) {
        mNotifyListenerRef = new WeakReference<>(notify);
    }

    /**
     * Reports the device's Android SDK level (Build.VERSION.SDK_INT) to the native caller. It is
     * the only entry point that takes no lock and needs no listener, so it answers even before any
     * listener is set.
     */
    public int GetApiLevel()
    {
        LogWrapper.logInfo(TAG, "[API][End][Callback]GetApiLevel");
        return Build.VERSION.SDK_INT;
    }

    /**
     * Dispatches track-level publish and subscribe events to the event listener, which must still
     * be set and reachable.
     */
    public void onTrackStateChangedJNI(int trackEvent, byte[] bytes) {
        // Holding the shared listener lock serializes these dispatches with every other entry
        // point here and with any other code that synchronizes on AliRtcEngineImpl.mListenerLock.
        // A listener callback that blocks therefore delays every later native event.
        synchronized (AliRtcEngineImpl.mListenerLock) {
            // Checked before parsing, so with no reachable listener the payload is never
            // unmarshalled and parse errors in it are never reported.
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }

            switch (trackEvent) {
                // States are turned into enums by ordinal: values()[n] returns the n-th declared
                // constant, so oldState 0 maps to the first AliRtcSubscribeState constant. A value
                // outside 0..length-1 throws ArrayIndexOutOfBoundsException out of this method
                // before the listener is called.
                case RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE: {
                    SubscribeStateChangedParcel stateChanged = new SubscribeStateChangedParcel();
                    stateChanged.unmarshal(bytes);
                    // A parse error triggers feedback tagged with the parcel's user id and
                    // channel, but the event is still delivered afterwards, built from whatever
                    // fields the parcel holds.
                    if (stateChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(stateChanged.userId, stateChanged.channel, "onVideoSubscribeStateChanged Parcelable Exception");
                        }
                    }

                    eventListener.onVideoSubscribeStateChanged(
                            stateChanged.userId,
                            AliRtcEngine.AliRtcSubscribeState.values()[stateChanged.oldState],
                            AliRtcEngine.AliRtcSubscribeState.values()[stateChanged.newState],
                            stateChanged.elapseSinceLastState,
                            stateChanged.channel
                    );
                }
                break;

                // Handled exactly like video subscribe changes, with the same parcel type and the
                // same ordinal mapping; only the feedback text and the listener method differ.
                case RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE: {
                    SubscribeStateChangedParcel stateChanged = new SubscribeStateChangedParcel();
                    stateChanged.unmarshal(bytes);
                    if (stateChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(stateChanged.userId, stateChanged.channel, "onScreenShareSubscribeStateChanged Parcelable Exception");
                        }
                    }

                    eventListener.onScreenShareSubscribeStateChanged(
                            stateChanged.userId,
                            AliRtcEngine.AliRtcSubscribeState.values()[stateChanged.oldState],
                            AliRtcEngine.AliRtcSubscribeState.values()[stateChanged.newState],
                            stateChanged.elapseSinceLastState,
                            stateChanged.channel
                    );
                }
                break;

                // Old and new stream types are indexed into AliRtcVideoStreamType.values() by
                // ordinal. Both must be valid indexes, or the array lookup throws before the
                // listener sees the change.
                case RTC_EVENT_ONSUBSCRIBESTREAMTYPECHANGED_TYPE: {
                    StreamTypeChangedParcel subscribeStreamTypeChanged = new StreamTypeChangedParcel();
                    subscribeStreamTypeChanged.unmarshal(bytes);
                    if (subscribeStreamTypeChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(subscribeStreamTypeChanged.userId, subscribeStreamTypeChanged.channel, "onSubscribeStreamTypeChanged Parcelable Exception");
                        }
                    }

                    eventListener.onSubscribeStreamTypeChanged(
                            subscribeStreamTypeChanged.userId,
                            AliRtcEngine.AliRtcVideoStreamType.values()[subscribeStreamTypeChanged.oldStreamType],
                            AliRtcEngine.AliRtcVideoStreamType.values()[subscribeStreamTypeChanged.newStreamType],
                            subscribeStreamTypeChanged.elapseSinceLastState,
                            subscribeStreamTypeChanged.channel
                    );
                }
                break;

                // Publish parcels carry a reason code as well as old and new states. All three are
                // mapped by ordinal, the reason into AliRtcPublishStateChangedReason.values().
                case RTC_EVENT_ONVIDEOPUBLISHSTATECHANGED_TYPE: {
                    PublishStateChangedParcel stateChanged = new PublishStateChangedParcel();
                    stateChanged.unmarshal(bytes);
                    if (stateChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            // The publish parcel is not read for a user id here, so feedback for a
                            // publish-side parse error passes an empty user id together with the
                            // channel.
                            engineImpl.internalReportFeedback("", stateChanged.channel, "onVideoPublishStateChanged Parcelable Exception");
                        }
                    }

                    // Both listener overloads are called, the one with a reason first and then the
                    // one without. A listener that implements both sees each change twice, in that
                    // order. Dropping either call would silence listeners that implement only that
                    // overload.
                    eventListener.onVideoPublishStateChanged(
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                            stateChanged.elapseSinceLastState,
                            stateChanged.channel,
                            AliRtcEngine.AliRtcPublishStateChangedReason.values()[stateChanged.reason]
                    );

                    eventListener.onVideoPublishStateChanged(
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                            stateChanged.elapseSinceLastState,
                            stateChanged.channel
                    );
                }
                break;

                // Follows the same two-call pattern as video publish: first the overload with a
                // reason, then the one without, both from the same parsed parcel.
                case RTC_EVENT_ONDUALSTREAMPUBLISHSTATECHANGED_TYPE: {
                    PublishStateChangedParcel stateChanged = new PublishStateChangedParcel();
                    stateChanged.unmarshal(bytes);
                    if (stateChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", stateChanged.channel, "onDualStreamPublishStateChanged Parcelable Exception");
                        }
                    }

                    eventListener.onDualStreamPublishStateChanged(
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                            stateChanged.elapseSinceLastState,
                            stateChanged.channel,
                            AliRtcEngine.AliRtcPublishStateChangedReason.values()[stateChanged.reason]
                    );

                    eventListener.onDualStreamPublishStateChanged(
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                            stateChanged.elapseSinceLastState,
                            stateChanged.channel
                    );
                }
                break;

                // Screen-share publish changes also fire both onScreenSharePublishStateChanged
                // overloads, in the same order as the video and dual-stream cases.
                case RTC_EVENT_ONSCREENSHAREPUBLISHSTATECHANGED_TYPE: {
                    PublishStateChangedParcel stateChanged = new PublishStateChangedParcel();
                    stateChanged.unmarshal(bytes);
                    if (stateChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", stateChanged.channel, "onScreenSharePublishStateChanged Parcelable Exception");
                        }
                    }

                    eventListener.onScreenSharePublishStateChanged(
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                            stateChanged.elapseSinceLastState,
                            stateChanged.channel,
                            AliRtcEngine.AliRtcPublishStateChangedReason.values()[stateChanged.reason]
                    );

                    eventListener.onScreenSharePublishStateChanged(
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                            AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                            stateChanged.elapseSinceLastState,
                            stateChanged.channel
                    );
                }
                break;

                // Two ids share this block. With trackEvent 50 the legacy overload without an
                // audio track is called; with 71 the overload whose first enum argument comes from
                // the parcel's audioTrack ordinal is called. Exactly one of the two calls runs.
                case RTC_Event_OnAudioTrackSubscribeStateChanged_Type:
                case RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE: {
                    SubscribeStateChangedParcel stateChanged = new SubscribeStateChangedParcel();
                    stateChanged.unmarshal(bytes);
                    if (stateChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(stateChanged.userId, stateChanged.channel, "onAudioSubscribeStateChanged Parcelable Exception");
                        }
                    }

                    // The equality checks repeat the case labels so that the block's shared
                    // parsing runs once for both ids before the overload is chosen.
                    if (trackEvent == RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE) {
                        eventListener.onAudioSubscribeStateChanged(
                                stateChanged.userId,
                                AliRtcEngine.AliRtcSubscribeState.values()[stateChanged.oldState],
                                AliRtcEngine.AliRtcSubscribeState.values()[stateChanged.newState],
                                stateChanged.elapseSinceLastState,
                                stateChanged.channel
                        );
                    }
                    else if (trackEvent == RTC_Event_OnAudioTrackSubscribeStateChanged_Type)
                    {

                        // audioTrack is used as an ordinal into AliRtcAudioTrack.values(). The
                        // legacy id never reads that field, so only this branch requires it to be
                        // in range.
                        eventListener.onAudioSubscribeStateChanged(
                                stateChanged.userId,
                                AliRtcEngine.AliRtcAudioTrack.values()[stateChanged.audioTrack],
                                AliRtcEngine.AliRtcSubscribeState.values()[stateChanged.oldState],
                                AliRtcEngine.AliRtcSubscribeState.values()[stateChanged.newState],
                                stateChanged.elapseSinceLastState,
                                stateChanged.channel
                        );
                    }
                } break;

                // Id 46 fires the two legacy onAudioPublishStateChanged overloads, with a reason
                // and then without. Id 70 fires the two track-aware overloads, which also take
                // AliRtcAudioTrack.values()[audioTrack]. Neither id triggers the other pair.
                case RTC_Event_OnAudioTrackPublishStateChanged_Type:
                case RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE: {
                    PublishStateChangedParcel stateChanged = new PublishStateChangedParcel();
                    stateChanged.unmarshal(bytes);
                    if (stateChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", stateChanged.channel, "onAudioPublishStateChanged Parcelable Exception");
                        }
                    }

                    if (trackEvent == RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE) {
                        eventListener.onAudioPublishStateChanged(
                                AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                                AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                                stateChanged.elapseSinceLastState,
                                stateChanged.channel,
                                AliRtcEngine.AliRtcPublishStateChangedReason.values()[stateChanged.reason]
                        );

                        eventListener.onAudioPublishStateChanged(
                                AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                                AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                                stateChanged.elapseSinceLastState,
                                stateChanged.channel
                        );
                    } else
                        if (trackEvent == RTC_Event_OnAudioTrackPublishStateChanged_Type) 
                    {
                        // As with the legacy pair, the overload with a reason runs before the one
                        // without, so a listener that implements both hears each track publish
                        // change twice.
                        eventListener.onAudioPublishStateChanged(
                                AliRtcEngine.AliRtcAudioTrack.values()[stateChanged.audioTrack],
                                AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                                AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                                stateChanged.elapseSinceLastState,
                                stateChanged.channel,
                                AliRtcEngine.AliRtcPublishStateChangedReason.values()[stateChanged.reason]
                        );

                        eventListener.onAudioPublishStateChanged(
                                AliRtcEngine.AliRtcAudioTrack.values()[stateChanged.audioTrack],
                                AliRtcEngine.AliRtcPublishState.values()[stateChanged.oldState],
                                AliRtcEngine.AliRtcPublishState.values()[stateChanged.newState],
                                stateChanged.elapseSinceLastState,
                                stateChanged.channel
                        );
                    }

                } break;

                // Any other id is ignored without a log entry. That includes ids that
                // OnEventNotifyJNI2 handles, so routing an event id to the wrong entry point loses
                // it quietly.
                default:
                    break;
            }
        }
    }

    /**
     * Type, network time and progress are logged before the listener check, so a message is logged
     * even when no notify listener exists and it is then dropped. The type goes through
     * AliRtcDataMsgType.fromNativeIndex. The data field is assigned the same array reference the
     * native side passed in.
     */
    public void OnDataChannelMessageJNI(String userId, int type, long networkTime,
                                        int progress, byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            LogWrapper.logDebug(TAG, "datachannel msg type=" + type + ", time=" + networkTime + ", progress=" + progress);
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener != null) {
                AliRtcEngine.AliRtcDataChannelMsg msg = new AliRtcEngine.AliRtcDataChannelMsg();
                msg.type = AliRtcEngine.AliRtcDataMsgType.fromNativeIndex(type);
                msg.networkTime = networkTime;
                msg.progress= progress;
                msg.data = data;
                notifyListener.onDataChannelMessage(userId, msg);
            }
        }
    }

    /**
     * Only the user id is passed on; the log entry is written only when a notify listener is
     * present to receive the event.
     */
    public void OnRemoteUserSubscribedDataChannelJNI(String userId) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener != null) {
                LogWrapper.logInfo(TAG, "OnRemoteUserSubscribedDataChannel, uid=" + userId);
                notifyListener.onRemoteUserSubscribedDataChannel(userId);
            }
        }
    }

    /**
     * Each case reads the listener it needs (event or notify) and returns early if that one is
     * missing. Because that return leaves the whole method, the monitor is released and nothing
     * after the switch runs. Ids that match no case are logged as a warning through
     * android.util.Log rather than LogWrapper.
     */
    public void OnEventNotifyJNI2(int event, byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            switch (event) {
                // Feedback for a resolution parse error carries the user id and an empty channel.
                // The video track is mapped by ordinal into AliRtcVideoTrack.values(), and width
                // and height are passed through as parsed.
                case RTC_EVENT_ONRESOLUTIONCHANGED_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) {
                        return;
                    }

                    ResolutionChangedParcel resolutionChanged = new ResolutionChangedParcel();
                    resolutionChanged.unmarshal(data);
                    if (resolutionChanged.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(resolutionChanged.userId, "", "onVideoResolutionChanged Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]videoResolutionChanged");
                    notifyListener.onVideoResolutionChanged(
                            String.valueOf(resolutionChanged.userId),
                            AliRtcEngine.AliRtcVideoTrack.values()[resolutionChanged.videoTrack],
                            resolutionChanged.width,
                            resolutionChanged.height
                    );

                    LogWrapper.logInfo(TAG, "[API][End][Callback]videoResolutionChanged");
                }
                break;

                // Connection lost, try-to-reconnect and recovery carry no payload. The data array
                // is never read for these three ids, so a null payload is acceptable for them.
                case RTC_EVENT_ONCONNECTIONLOST_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onConnectionLost");
                    eventListener.onConnectionLost();
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onConnectionLost");
                }
                break;

                case RTC_EVENT_ONTRYTORECONNECT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]OnTryToReconnect");
                    eventListener.onTryToReconnect();
                    LogWrapper.logInfo(TAG, "[API][End][Callback]OnTryToReconnect");
                }
                break;

                case RTC_EVENT_ONCONNECTIONRECOVERY_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }
                    LogWrapper.logInfo(TAG, "[API][Callback]OnConnectionRecovery");
                    eventListener.onConnectionRecovery();
                    LogWrapper.logInfo(TAG, "[API][End][Callback]OnConnectionRecovery");
                }
                break;

                // Unlike most cases, status and reason go through the lookup helpers
                // getAliRtcConnectionStatus and getConnectionStatusChangeReason rather than
                // values()[n], so they are keyed by the native value rather than by declaration
                // order.
                case RTC_EVENT_ONCONNECTIONSTATUSCHANGE_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    ConnectionStatusParcel statusChange = new ConnectionStatusParcel();
                    statusChange.unmarshal(data);
                    if (statusChange.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onConnectionStatusChange Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onConnectionStatusChange");
                    eventListener.onConnectionStatusChange(
                        AliRtcEngine.AliRtcConnectionStatus.getAliRtcConnectionStatus(statusChange.status),
                        AliRtcEngine.AliRtcConnectionStatusChangeReason.getConnectionStatusChangeReason(statusChange.reason)
                    );

                    LogWrapper.logInfo(TAG, "[API][End][Callback]onConnectionStatusChange");
                }
                break;

                // Audio-mute and video-mute events share UserMutedParcel. Each passes the user id
                // and the muted flag on, and a parse error is reported with the user id and no
                // channel.
                case RTC_EVENT_ONUSERAUDIOMUTED_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    UserMutedParcel audioMuted = new UserMutedParcel();
                    audioMuted.unmarshal(data);
                    if (audioMuted.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(audioMuted.userId, "", "onUserAudioMuted Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]OnUserAudioMuted");
                    notifyListener.onUserAudioMuted(String.valueOf(audioMuted.userId), audioMuted.muted);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]OnUserAudioMuted");
                }
                break;

                // Same parcel and flow as the audio-mute case, but the listener gets
                // onUserVideoMuted.
                case RTC_EVENT_ONUSERVIDEOMUTED_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    UserMutedParcel videoMuted = new UserMutedParcel();
                    videoMuted.unmarshal(data);
                    if (videoMuted.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(videoMuted.userId, "", "onUserVideoMuted Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onUserVideoMuted");
                    notifyListener.onUserVideoMuted(String.valueOf(videoMuted.userId), videoMuted.muted);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onUserVideoMuted");
                }
                break;

                // Both interruption events and both active-state events parse a UserIdParcel
                // holding only the user id. Here the start log is written before parsing, whereas
                // the other three log after parsing.
                case RTC_EVENT_ONUSERAUDIOINTERRUPTEDBEGIN_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    LogWrapper.logInfo(TAG, "[API][Callback]onUserAudioInterruptedBegin");

                    UserIdParcel param = new UserIdParcel();
                    param.unmarshal(data);
                    if (param.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(param.userId, "", "onUserAudioInterruptedBegin Parcelable Exception");
                        }
                    }
                    notifyListener.onUserAudioInterruptedBegin(String.valueOf(param.userId));
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onUserAudioInterruptedBegin");
                }
                break;

                // Mirrors the interruption-begin case: the user id comes from a UserIdParcel and
                // goes to onUserAudioInterruptedEnded.
                case RTC_EVENT_ONUSERAUDIOINTERRUPTEDENDED_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    UserIdParcel param = new UserIdParcel();
                    param.unmarshal(data);
                    if (param.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(param.userId, "", "onUserAudioInterruptedEnded Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onUserAudioInterruptedEnded");
                    notifyListener.onUserAudioInterruptedEnded(String.valueOf(param.userId));
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onUserAudioInterruptedEnded");
                }
                break;

                // Resign-active and become-active differ only in the listener method called and in
                // the feedback text.
                case RTC_EVENT_ONUSERWILLRESIGNACTIVE_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    UserIdParcel param = new UserIdParcel();
                    param.unmarshal(data);
                    if (param.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(param.userId, "", "onUserWillResignActive Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onUserWillResignActive");
                    notifyListener.onUserWillResignActive(String.valueOf(param.userId));
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onUserWillResignActive");
                }
                break;

                case RTC_EVENT_ONUSERWILLBECOMEACTIVE_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    UserIdParcel param = new UserIdParcel();
                    param.unmarshal(data);
                    if (param.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(param.userId, "", "onUserWillBecomeActive Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onUserWillBecomeActive");
                    notifyListener.onUserWillBecomeActive(String.valueOf(param.userId));
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onUserWillBecomeActive");
                }
                break;

                // Roles are converted with AliRTCSdkClientRole.fromNativeIndex, not by ordinal.
                // The else branch returns, which leaves the method the same way the other cases'
                // early returns do.
                case RTC_EVENT_ONUPDATEROLE_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener != null) {
                        LogWrapper.logInfo(TAG, "[API][Callback]onUserWillBecomeActive");

                        UpdateRoleParcel updateRole = new UpdateRoleParcel();
                        updateRole.unmarshal(data);
                        if (updateRole.hasError()) {
                            AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                            if (engineImpl != null) {
                                engineImpl.internalReportFeedback(updateRole.userId, "", "onUpdateRoleNotify Parcelable Exception");
                            }
                        }

                        eventListener.onUpdateRoleNotify(
                                AliRtcEngine.AliRTCSdkClientRole.fromNativeIndex(updateRole.oldRole),
                                AliRtcEngine.AliRTCSdkClientRole.fromNativeIndex(updateRole.newRole)
                        );
                        LogWrapper.logInfo(TAG, "[API][End][Callback]onUserWillBecomeActive");

                    }
                    else {
                        return;
                    }

                }
                break;

                // The message id, content type and content of the parsed DownlinkMessageParcel go
                // to onMessage unchanged. A parse error is reported with both user id and channel
                // empty.
                case RTC_EVENT_ONDOWNLINKMESSAGENOTIFY_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) {
                        return;
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]OnMessage");

                    DownlinkMessageParcel parcel = new DownlinkMessageParcel();
                    parcel.unmarshal(data);
                    if (parcel.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onMessage Parcelable Exception");
                        }
                    }

                    notifyListener.onMessage(parcel.messageId, parcel.contentType, parcel.content);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]OnMessage");
                }
                break;

                // The uplink response hands its result code, content type and content to
                // onUplinkChannelMessage; only the result is logged.
                case RTC_EVENT_ONUPLINKMESSAGERESPONSE_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) {
                        return;
                    }

                    UplinkMessageResponseParcel uplinkChannelMsg = new UplinkMessageResponseParcel();
                    uplinkChannelMsg.unmarshal(data);
                    if (uplinkChannelMsg.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onUplinkChannelMessage Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]OnUplinkChannelMessage: " +
                            "result:" + uplinkChannelMsg.result);
                    notifyListener.onUplinkChannelMessage(
                            uplinkChannelMsg.result, uplinkChannelMsg.contentType, uplinkChannelMsg.content);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]OnUplinkChannelMessage");
                }
                break;

                // The log indexes both AliRtcAudioTrack.values() and AliRtcVideoTrack.values()
                // with the parcel's track numbers, so both must be valid ordinals even though only
                // video is forwarded. The callback runs only when videoTrack differs from
                // AliRtcVideoTrackNo.getValue(). No audio callback is made for this event.
                case RTC_EVENT_ONFIRSTFRAMERECEIVED_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    FirstFrameReceivedParcel frameReceived = new FirstFrameReceivedParcel();
                    frameReceived.unmarshal(data);
                    if (frameReceived.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(frameReceived.userId, "", "OnFirstFrameReceived Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]OnFirstFrameReceived: " +
                            "userId:" + frameReceived.userId + "&&" +
                            "audioTrack:" + AliRtcEngine.AliRtcAudioTrack.values()[frameReceived.audioTrack] + "&&" +
                            "videoTrack.:" + AliRtcEngine.AliRtcVideoTrack.values()[frameReceived.videoTrack] + "&&" +
                            "time_cost_ms:" + frameReceived.timeCostMs);
                    if (frameReceived.videoTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        notifyListener.onFirstVideoFrameReceived(
                                frameReceived.userId,
                                AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(frameReceived.videoTrack),
                                frameReceived.timeCostMs
                        );
                    }
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onFirstPacketReceived");
                }
                break;

                // Audio and video are checked independently, so a payload naming both tracks fires
                // both callbacks, audio first. With id 31 and an audio track present, the overload
                // without a track runs; with id 76 the overload with
                // AliRtcAudioTrack.fromNativeIndex(audioTrack) runs. Video handling is the same
                // for both ids.
                case RTC_Event_OnTrackFirstPacketReceived_Type:
                case RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE:
                {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) {
                        return;
                    }
                    FirstPacketReceivedParcel cur = new FirstPacketReceivedParcel();
                    cur.unmarshal(data);
                    if (cur.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(cur.userId, "", "onFirstPacketReceived Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onFirstPacketReceived: " +
                            "userId:" + cur.userId + "&&" +
                            "audioTrack:" + AliRtcEngine.AliRtcAudioTrack.values()[cur.audioTrack] + "&&" +
                            "videoTrack.:" + AliRtcEngine.AliRtcVideoTrack.values()[cur.videoTrack] + "&&" +
                            "time_cost_ms:" + cur.timeCostMs);
                    // The audio comparison uses AliRtcAudioTrackNo.getValue(), so an audio track
                    // equal to that value skips the audio callback under either id.
                    if (cur.audioTrack != AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                        if (event == RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE) {
                            notifyListener.onFirstAudioPacketReceived(String.valueOf(cur.userId), cur.timeCostMs);
                        }

                        else
                            if (event == RTC_Event_OnTrackFirstPacketReceived_Type)
                        {
                            notifyListener.onFirstAudioPacketReceived(String.valueOf(cur.userId),
                                    AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(cur.audioTrack),
                                    cur.timeCostMs
                            );
                        }

                    }
                    // The video track goes through getAliRtcVideoTrack here, while the log above
                    // indexes values() directly; both must accept the same number for the event to
                    // get through.
                    if(cur.videoTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        notifyListener.onFirstVideoPacketReceived(
                            String.valueOf(cur.userId),
                            AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(cur.videoTrack),
                            cur.timeCostMs
                        );
                    }
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onFirstPacketReceived");
                } break;

                // This case copies the received-packet logic: audio and video are tested
                // separately against their No values, id 30 chooses the trackless audio overload
                // and id 75 the one with a track.
                case RTC_Event_OnTrackFirstPacketSent_Type:
                case RTC_EVENT_ONFIRSTPACKETSENT_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) {
                        return;
                    }
                    LogWrapper.logInfo(TAG, "[API][Callback]OnFirstPacketSent");
                    FirstPacketSentParcel cur = new FirstPacketSentParcel();
                    cur.unmarshal(data);
                    if (cur.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(cur.userId, "", "OnFirstPacketSent Parcelable Exception");
                        }
                    }

                    if (cur.audioTrack != AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                        if (event == RTC_EVENT_ONFIRSTPACKETSENT_TYPE) {
                            notifyListener.onFirstAudioPacketSent(String.valueOf(cur.userId),cur.timeCostMs);
                        }
                        else if (event == RTC_Event_OnTrackFirstPacketSent_Type) {
                            notifyListener.onFirstAudioPacketSent(String.valueOf(cur.userId),
                                    AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(cur.audioTrack),
                                    cur.timeCostMs);
                        }
                    }
                    if(cur.videoTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                        notifyListener.onFirstVideoPacketSent(String.valueOf(cur.userId),
                                AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(cur.videoTrack), cur.timeCostMs);
                    }
                    LogWrapper.logInfo(TAG, "[API][End][Callback]OnFirstPacketSent");
                } break;

                // Only the track-level id reaches this case; the video track is resolved with
                // getAliRtcVideoTrack, and elapsed is passed unchanged.
                case RTC_Event_OnTrackFirstRemoteVideoDecoded_Type: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) {
                        return;
                    }

                    FirstRemoteVideoDecodedParcel cur = new FirstRemoteVideoDecodedParcel();
                    cur.unmarshal(data);
                    if (cur.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null){
                            engineImpl.internalReportFeedback(cur.userId, "", "onFirstRemoteVideoDecoded Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG,"[API][Callback]onFirstRemoteVideoDecoded: " +
                                "userId:" + cur.userId + "&&" +
                                " elapsed: " + cur.elapsed);
                    notifyListener.onFirstRemoteVideoDecoded(String.valueOf(cur.userId), AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(cur.videoTrack), cur.elapsed);

                } break;

                // Id 54 calls the overload with only user id and elapsed. Id 77 also passes
                // AliRtcAudioTrack.fromNativeIndex(audioTrack). Unlike the packet cases, no
                // No-track test is made first.
                case RTC_Event_OnTrackFirstRemoteAudioDecoded_Type:
                case RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) {
                        return;
                    }
                    FirstRemoteAudioDecodedParcel cur = new FirstRemoteAudioDecodedParcel();
                    cur.unmarshal(data);
                    if (cur.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                            if (engineImpl != null) {
                                engineImpl.internalReportFeedback(cur.userId, "", "onFirstRemoteAudioDecoded Parcelable Exception");
                            }
                    }
                    LogWrapper.logInfo(TAG, "[API][Callback]onFirstRemoteAudioDecoded: " +
                            "userId:" + cur.userId + "&&" +
                            " elapsed: " + cur.elapsed);
                    if (event == RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE) {
                        notifyListener.onFirstRemoteAudioDecoded(String.valueOf(cur.userId), cur.elapsed);
                    }
                    else if(event == RTC_Event_OnTrackFirstRemoteAudioDecoded_Type){
                        notifyListener.onFirstRemoteAudioDecoded(String.valueOf(cur.userId), AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(cur.audioTrack), cur.elapsed);
                    }

                } break;

                // Join results fire two overloads in order, first with the user id and then
                // without it, so a listener that implements both sees each join twice.
                case RTC_EVENT_ONJOINROOMRESULT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) return;

                    JoinChannelParcel joinChannel = new JoinChannelParcel();
                    joinChannel.unmarshal(data);
                    if (joinChannel.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(joinChannel.userId, joinChannel.channel, "onJoinChannelResult Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onJoinChannelResult:" + "result:" + joinChannel.result +
                            " channel:" + joinChannel.channel + " userId:" + joinChannel.userId + " elapsed:" + joinChannel.elapsed);
                    eventListener.onJoinChannelResult(joinChannel.result, joinChannel.channel, joinChannel.userId, joinChannel.elapsed);
                    eventListener.onJoinChannelResult(joinChannel.result, joinChannel.channel, joinChannel.elapsed);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onJoinChannelResult");
                }
                break;

                // The stats object from the parcel is handed to the listener as is, with no copy
                // into a new AliRtcStats. The log reads stats.callDuration before the call, so the
                // stats field has to be set for the event to arrive.
                case RTC_EVENT_ONLEAVEROOMRESULT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) return;

                    LeaveChannelParcel leaveChannel = new LeaveChannelParcel();
                    leaveChannel.unmarshal(data);
                    if (leaveChannel.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onLeaveChannelResult Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onLeaveChannelResult:" +
                            "result:" + leaveChannel.result + " duration:" + leaveChannel.stats.callDuration);
                    eventListener.onLeaveChannelResult(leaveChannel.result, leaveChannel.stats);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onLeaveChannelResult");
                }

                break;

                // Online events forward user id and elapsed time; offline events below forward the
                // raw integer reason without converting it to an enum.
                case RTC_EVENT_ONREMOTEUSERONLINE_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    RemoteUserOnlineParcel userOnline = new RemoteUserOnlineParcel();
                    userOnline.unmarshal(data);
                    if (userOnline.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(userOnline.userId, "", "onRemoteUserOnLineNotify Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onRemoteUserOnLineNotify:" +
                            "userId:" + userOnline.userId + " elapsed:" + userOnline.elapsed);
                    notifyListener.onRemoteUserOnLineNotify(String.valueOf(userOnline.userId), userOnline.elapsed);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onRemoteUserOnLineNotify");
                }
                break;

                case RTC_EVENT_ONREMOTEUSEROFFLINE_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    RemoteUserOfflineParcel userOffline = new RemoteUserOfflineParcel();
                    userOffline.unmarshal(data);
                    if (userOffline.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(userOffline.userId, "", "onRemoteUserOffLineNotify Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onRemoteUserOffLineNotify:" +
                            "userId:" + userOffline.userId + " offline reason:" + userOffline.reason);
                    notifyListener.onRemoteUserOffLineNotify(String.valueOf(userOffline.userId), userOffline.reason);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onRemoteUserOffLineNotify");
                }
                break;

                // Both track numbers are mapped by ordinal into their enums' values(). The raw
                // numbers appear in the log, so an out-of-range value is logged before the lookup
                // throws.
                case RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    RemoteTrackAvailableParcel trackAvailable = new RemoteTrackAvailableParcel();
                    trackAvailable.unmarshal(data);
                    if (trackAvailable.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(trackAvailable.userId, "", "onRemoteTrackAvailableNotify Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onRemoteTrackAvailableNotify:" +
                            "userid: " + trackAvailable.userId +
                            "&&" + "audioTrack: " + trackAvailable.audioTrack +
                            "&&" + "videoTrack: " + trackAvailable.videoTrack);
                    notifyListener.onRemoteTrackAvailableNotify(
                            trackAvailable.userId,
                            AliRtcEngine.AliRtcAudioTrack.values()[trackAvailable.audioTrack],
                            AliRtcEngine.AliRtcVideoTrack.values()[trackAvailable.videoTrack]
                    );
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onRemoteTrackAvailableNotify");
                }
                break;

                // Up and down quality are mapped by ordinal into AliRtcNetworkQuality.values()
                // twice, once for the log and once for the call, so the log line would throw first
                // on a bad index.
                case RTC_EVENT_ONNETWORKQUALITYCHANGED_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) return;

                    NetworkQualityParcel networkQuality = new NetworkQualityParcel();
                    networkQuality.unmarshal(data);
                    if (networkQuality.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onNetworkQualityChanged Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onNetworkQualityChanged:" + "userid: " + networkQuality.userId +
                            "&&" + "up: " + AliRtcEngine.AliRtcNetworkQuality.values()[networkQuality.upQuality]+
                            "&&" + "down: " + AliRtcEngine.AliRtcNetworkQuality.values()[networkQuality.downQuality]);
                    eventListener.onNetworkQualityChanged(
                            networkQuality.userId,
                            AliRtcEngine.AliRtcNetworkQuality.values()[networkQuality.upQuality],
                            AliRtcEngine.AliRtcNetworkQuality.values()[networkQuality.downQuality]
                    );
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onNetworkQualityChanged");
                }
                break;

                // The bye code from a ResultCodeParcel is passed on as a plain int.
                case RTC_EVENT_ONBYE_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    ResultCodeParcel bye = new ResultCodeParcel();
                    bye.unmarshal(data);
                    if (bye.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onBye Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onBye:" + "code: " + bye.code);
                    notifyListener.onBye(bye.code);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onBye");
                }
                break;

                // Warnings and errors share OccurEventParcel and forward code and message
                // unchanged; they differ only in the listener method and the log text.
                case RTC_EVENT_ONOCCURWARNING_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) return;

                    OccurEventParcel occurWarning = new OccurEventParcel();
                    occurWarning.unmarshal(data);
                    if (occurWarning.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onOccurWarning Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onOccurWarning:" + "warningEvent:" + occurWarning.code +
                            "&&" + "message:" + occurWarning.message);
                    eventListener.onOccurWarning(occurWarning.code, occurWarning.message);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onOccurWarning");
                }
                break;

                case RTC_EVENT_ONOCCURERROR_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) return;

                    OccurEventParcel occurError = new OccurEventParcel();
                    occurError.unmarshal(data);
                    if (occurError.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onOccurError Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onOccurError:" +
                            "errorCode:" + occurError.code + "&&" +
                            "message:" + occurError.message);
                    eventListener.onOccurError(occurError.code, occurError.message);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onOccurError");
                }
                break;

                // Performance low and recovery carry no payload, like the connection events, and
                // only need an event listener.
                case RTC_EVENT_ONPERFORMANCELOW_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) return;

                    LogWrapper.logInfo(TAG, "[API][Callback]onPerformanceLow");
                    eventListener.onPerformanceLow();
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onPerformanceLow");
                }
                break;

                case RTC_EVENT_ONPERFORMANCERECOVERY_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) return;

                    LogWrapper.logInfo(TAG, "[API][Callback]onPermormanceRecovery");
                    eventListener.onPermormanceRecovery();
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onPermormanceRecovery");
                }
                break;

                // The remote case maps the track by ordinal and passes width, height and elapsed.
                // The local case below reads the same parcel type but passes no user or track,
                // using the user id only for feedback.
                case RTC_EVENT_ONFIRSTREMOTEVIDEOFRAMEDRAWN_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    VideoFrameDrawnParcel remoteVideoFrame = new VideoFrameDrawnParcel();
                    remoteVideoFrame.unmarshal(data);
                    if (remoteVideoFrame.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(remoteVideoFrame.userId, "", "onFirstRemoteVideoFrameDrawn Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onFirstRemoteVideoFrameDrawn");
                    notifyListener.onFirstRemoteVideoFrameDrawn(
                            String.valueOf(remoteVideoFrame.userId),
                            AliRtcEngine.AliRtcVideoTrack.values()[remoteVideoFrame.videoTrack],
                            remoteVideoFrame.width,
                            remoteVideoFrame.height,
                            remoteVideoFrame.elapsed
                    );
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onFirstRemoteVideoFrameDrawn");
                }
                break;

                case RTC_EVENT_ONFIRSTLOCALVIDEOFRAMEDRAWN_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    VideoFrameDrawnParcel localVideoFrame = new VideoFrameDrawnParcel();
                    localVideoFrame.unmarshal(data);
                    if (localVideoFrame.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(localVideoFrame.userId, "", "onFirstLocalVideoFrameDrawn Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onFirstLocalVideoFrameDrawn");
                    notifyListener.onFirstLocalVideoFrameDrawn(localVideoFrame.width, localVideoFrame.height, localVideoFrame.elapsed);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onFirstLocalVideoFrameDrawn");
                }
                break;

                // Passes the user id and the enabled flag from UserVideoEnabledParcel to
                // onUserVideoEnabled.
                case RTC_EVENT_ONUSERVIDEOENABLED_TYPE: {
                    AliRtcEngineNotify notifyListener = getNotifyListener();
                    if (notifyListener == null) return;

                    UserVideoEnabledParcel videoEnabled = new UserVideoEnabledParcel();
                    videoEnabled.unmarshal(data);
                    if (videoEnabled.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback(videoEnabled.userId, "", "onUserVideoEnabled Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]onUserVideoEnabled");
                    notifyListener.onUserVideoEnabled(String.valueOf(videoEnabled.userId), videoEnabled.enabled);
                    LogWrapper.logInfo(TAG, "[API][End][Callback]onUserVideoEnabled");
                }
                break;

                // Asks the event listener for external encoder parameters. The track goes through
                // getAliRtcVideoTrack and the parcel's parameter field is passed on as parsed.
                case RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERPARAMETER_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    ExternalEncoderParameterParcel parameter = new ExternalEncoderParameterParcel();
                    parameter.unmarshal(data);
                    if (parameter.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onRequestVideoExternalEncoderParameter Parcelable Exception");
                        }
                    }

                    eventListener.onRequestVideoExternalEncoderParameter(
                        AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(parameter.videoTrack), parameter.parameter);
                }
                break;

                // The frame request resolves the track with getAliRtcVideoTrack and the frame type
                // with AliRtcVideoEncodedFrameType.fromNativeIndex, then passes the frame
                // parameter unchanged.
                case RTC_EVENT_ONREQUESTVIDEOEXTERNALENCODERFRAME_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    ExternalEncoderFrameParcel encoderFrame = new ExternalEncoderFrameParcel();
                    encoderFrame.unmarshal(data);
                    if (encoderFrame.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onRequestVideoExternalEncoderFrame Parcelable Exception");
                        }
                    }

                    eventListener.onRequestVideoExternalEncoderFrame(
                        AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(encoderFrame.videoTrack),
                        AliRtcEngine.AliRtcVideoEncodedFrameType.fromNativeIndex(encoderFrame.frameType),
                        encoderFrame.frameParameter
                    );
                }
                break;

                // Forwards the resolved video track and the parcel's state value for a static
                // video frame publish.
                case RTC_EVENT_ONPUBLISHSTATICVIDEOFRAME_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    StaticVideoFrameParcel staticFrame = new StaticVideoFrameParcel();
                    staticFrame.unmarshal(data);
                    if (staticFrame.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onPublishStaticVideoFrame Parcelable Exception");
                        }
                    }

                    eventListener.onPublishStaticVideoFrame(
                            AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(staticFrame.videoTrack),
                            staticFrame.state
                    );
                }
                break;

                // Device type and exception type are looked up through their own get...Type
                // helpers; the message string passes through unchanged.
                case RTC_EVENT_LOCAL_DEVICE_ERROR_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    LocalDeviceExceptionParcel parameter = new LocalDeviceExceptionParcel();
                    parameter.unmarshal(data);
                    if (parameter.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onLocalDeviceException Parcelable Exception");
                        }
                    }

                    LogWrapper.logInfo(TAG, "[API][Callback]OnLocalDeviceException");
                    eventListener.OnLocalDeviceException(
                            AliRtcEngine.AliRtcEngineLocalDeviceType.getAliRtcEngineLocalDeviceType(parameter.deviceType),
                            AliRtcEngine.AliRtcEngineLocalDeviceExceptionType.getAliRtcEngineLocalDeviceExceptionType(parameter.exceptionType),
                            parameter.message
                    );
                }
                break;

                // The four RTS publish and subscribe result events share RtsStreamResultParcel and
                // forward url and result unchanged; only the listener method and feedback text
                // differ among them.
                case RTC_EVENT_ONPUBLISHSTREAMBYRTSRESULT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    RtsStreamResultParcel rtsResult = new RtsStreamResultParcel();
                    rtsResult.unmarshal(data);
                    if (rtsResult.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onPublishStreamByRtsResult Parcelable Exception");
                        }
                    }

                    eventListener.onPublishStreamByRtsUrlResult(rtsResult.url, rtsResult.result);
                }
                break;

                case RTC_EVENT_ONSTOPPUBLISHSTREAMBYRTSRESULT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    RtsStreamResultParcel rtsResult = new RtsStreamResultParcel();
                    rtsResult.unmarshal(data);
                    if (rtsResult.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onStopPublishStreamByRtsResult Parcelable Exception");
                        }
                    }

                    eventListener.onStopPublishStreamByRtsUrlResult(rtsResult.url, rtsResult.result);
                }
                break;

                case RTC_EVENT_ONSUBSCRIBESTREAMBYRTSRESULT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    RtsStreamResultParcel rtsResult = new RtsStreamResultParcel();
                    rtsResult.unmarshal(data);
                    if (rtsResult.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onSubscribeStreamByRtsResult Parcelable Exception");
                        }
                    }

                    eventListener.onSubscribeStreamByRtsUrlResult(rtsResult.url, rtsResult.result);
                }
                break;

                case RTC_EVENT_ONSTOPSUBSCRIBESTREAMBYRTSRESULT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    RtsStreamResultParcel rtsResult = new RtsStreamResultParcel();
                    rtsResult.unmarshal(data);
                    if (rtsResult.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onStopSubscribeStreamByRtsResult Parcelable Exception");
                        }
                    }

                    eventListener.onStopSubscribeStreamByRtsUrlResult(rtsResult.url, rtsResult.result);
                }
                break;

                // Passes on the url and the count from the parcel when subscribed RTS streams
                // exceed their limit.
                case RTC_EVENT_ONSUBSCRIBEDRTSSTREAMBEYONDLIMIT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    RtsStreamBeyondLimitParcel beyondLimit = new RtsStreamBeyondLimitParcel();
                    beyondLimit.unmarshal(data);
                    if (beyondLimit.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onSubscribedRtsStreamBeyondLimit Parcelable Exception");
                        }
                    }

                    eventListener.onSubscribedRtsStreamBeyondLimit(beyondLimit.url, beyondLimit.count);
                }
                break;

                // Pause and resume results share RtsStreamStateResultParcel and forward url and
                // result.
                case RTC_EVENT_ONPAUSERTSSTREAMRESULT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    RtsStreamStateResultParcel pauseResult = new RtsStreamStateResultParcel();
                    pauseResult.unmarshal(data);
                    if (pauseResult.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onPauseRtsStreamResult Parcelable Exception");
                        }
                    }

                    eventListener.onPauseRtsStreamResult(pauseResult.url, pauseResult.result);
                }
                break;

                case RTC_EVENT_ONRESUMERTSSTREAMRESULT_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    RtsStreamStateResultParcel resumeResult = new RtsStreamStateResultParcel();
                    resumeResult.unmarshal(data);
                    if (resumeResult.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "onResumeRtsStreamResult Parcelable Exception");
                        }
                    }

                    eventListener.onResumeRtsStreamResult(resumeResult.url, resumeResult.result);
                }
                break;

                // The audio device state is forwarded as the parcel's raw state value, not
                // converted into an enum.
                case RTC_EVENT_LOCAL_AUDIO_DEVICE_STATE_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }

                    AudioDeviceStateParcel audioDeviceException = new AudioDeviceStateParcel();
                    audioDeviceException.unmarshal(data);
                    if (audioDeviceException.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "AliRtcAudioDeviceState Parcelable Exception");
                        }
                    }
                    LogWrapper.logInfo(TAG, "[API][Callback]onLocalAudioStateChanged");
                    eventListener.OnLocalAudioStateChanged(
                            audioDeviceException.state
                    );
                }

                break;

                // The video state case reuses the local variable name of the audio case but parses
                // a LocalVideoStateParcel; its state is also forwarded raw.
                case RTC_EVENT_LOCAL_VIDEO_DEVICE_STATE_TYPE: {
                    AliRtcEngineEventListener eventListener = getEventListener();
                    if (eventListener == null) {
                        return;
                    }
                    LocalVideoStateParcel audioDeviceException = new LocalVideoStateParcel();
                    audioDeviceException.unmarshal(data);
                    if (audioDeviceException.hasError()) {
                        AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                        if (engineImpl != null) {
                            engineImpl.internalReportFeedback("", "", "OnLocalVideoStateChanged Parcelable Exception");
                        }
                    }
                    LogWrapper.logInfo(TAG, "[API][Callback]OnLocalVideoStateChanged");
                    eventListener.OnLocalVideoStateChanged(
                            audioDeviceException.state
                    );
                }
                break;

                default:
                    // Reached by ids outside the constants here, and also by the subscribe and
                    // publish ids that only onTrackStateChangedJNI handles.
                    Log.w(TAG, "wrong event id::event=" + event);
                    break;
            }
        }
    }

    /**
     * Auth-expired and will-expire events carry no data and go straight to the notify listener.
     */
    public void OnAuthInfoExpiredJNI() {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }

            notifyListener.onAuthInfoExpired();
        }
    }

    public void OnAuthInfoWillExpireJNI() {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }

            notifyListener.onAuthInfoWillExpire();
        }
    }

    /**
     * Forwards major, key and message unchanged; nothing is parsed.
     */
    public void OnCalledApiExecutedJNI(int major, String key, String message) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            notifyListener.onCalledApiExecuted(major, key, message);
        }
    }

    /**
     * Copies each parsed field into a new AliRtcLocalVideoStats, converting only the track through
     * getAliRtcVideoTrack. A field added to the parcel reaches the listener only if a matching
     * assignment is added here.
     */
    public void OnAliRTCLocalVideoStatsJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }

            LocalVideoStatsParcel videoStats = new LocalVideoStatsParcel();
            videoStats.unmarshal(data);
            if (videoStats.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback("", "", "onRtcLocalVideoStats Parcelable Exception");
                }
            }
            AliRtcEngine.AliRtcLocalVideoStats stats = new AliRtcEngine.AliRtcLocalVideoStats();
            stats.track = AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(videoStats.track);
            stats.captureWidth = videoStats.captureWidth;
            stats.captureHeight = videoStats.captureHeight;
            stats.encodeWidth = videoStats.encodeWidth;
            stats.encodeHeight = videoStats.encodeHeight;
            stats.targetEncodeBitrate = videoStats.targetEncodeBitrate;
            stats.actualEncodeBitrate = videoStats.actualEncodeBitrate;
            stats.sentBitrate = videoStats.sentBitrate;
            stats.captureFps = videoStats.captureFps;
            stats.sentFps = videoStats.sentFps;
            stats.encodeFps = videoStats.encodeFps;
            stats.avgQp = videoStats.avgQp;
            stats.rtt = videoStats.rtt;
            stats.videoSendBytes = videoStats.videoSendBytes;
            stats.renderFps = videoStats.renderFps;
            stats.codeType = videoStats.codeType;
            notifyListener.onRtcLocalVideoStats(stats);
        }
    }

    /**
     * Builds AliRtcRemoteAudioStats from the parcel. The track goes through fromNativeIndex, and
     * two delays change names on the way: networkTransportDelay becomes network_transport_delay
     * and jitterBufferDelay becomes jitter_buffer_delay.
     */
    public void OnAliRTCRemoteAudioStatsJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }

            RemoteAudioStatsParcel audioStats = new RemoteAudioStatsParcel();
            audioStats.unmarshal(data);
            if (audioStats.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback(audioStats.userId, "", "onRtcRemoteAudioStats Parcelable Exception");
                }
            }

            AliRtcEngine.AliRtcRemoteAudioStats stats = new AliRtcEngine.AliRtcRemoteAudioStats();
            stats.audioTrack = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(audioStats.audioTrack);
            stats.sampleRate = audioStats.sampleRate;
            stats.channels = audioStats.channels;
            stats.quality = audioStats.quality;
            stats.audioLossRate = audioStats.audioLossRate;
            stats.rcvdBitrate = audioStats.rcvdBitrate;
            stats.totalFrozenTimes = audioStats.totalFrozenTimes;
            stats.audioTotalFrozenTime = audioStats.audioTotalFrozenTime;
            stats.audioTotalFrozenRate = audioStats.audioTotalFrozenRate;
            stats.network_transport_delay = audioStats.networkTransportDelay;
            stats.jitter_buffer_delay = audioStats.jitterBufferDelay;
            stats.userId = audioStats.userId;
            stats.rtt = audioStats.rtt;
            stats.packetLossRate = audioStats.packetLossRate;
            stats.e2eDelay = audioStats.e2eDelay;
            stats.recvBytes = audioStats.recvBytes;
            notifyListener.onRtcRemoteAudioStats(stats);
        }
    }

    /**
     * Copies the local audio parcel into AliRtcLocalAudioStats, converting the track with
     * fromNativeIndex and copying every other field one to one.
     */
    public void OnAliRTCLocalAudioStatsJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }

            LocalAudioStatsParcel audioStats = new LocalAudioStatsParcel();
            audioStats.unmarshal(data);
            if (audioStats.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback("", "", "onRtcLocalAudioStats Parcelable Exception");
                }
            }

            AliRtcEngine.AliRtcLocalAudioStats stats = new AliRtcEngine.AliRtcLocalAudioStats();
            stats.track = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(audioStats.track);
            stats.sentSamplerate = audioStats.sentSamplerate;
            stats.numChannel = audioStats.numChannel;
            stats.sentBitrate = audioStats.sentBitrate;
            stats.sentLoss = audioStats.sentLoss;
            stats.sentCount = audioStats.sentCount;
            stats.targetEncodeBitrate = audioStats.targetEncodeBitrate;
            stats.actualEncodeBitrate = audioStats.actualEncodeBitrate;
            stats.rtt = audioStats.rtt;
            stats.sendBytes = audioStats.sendBytes;
            notifyListener.onRtcLocalAudioStats(stats);
        }
    }

    public void OnAliRTCRemoteVideoStatsJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }

            // A null payload ends the dispatch before parsing. No other stats entry point in this
            // class checks for a null array.
            if (data == null) {
                return;
            }

            RemoteVideoStatsParcel stats = new RemoteVideoStatsParcel();
            stats.unmarshal(data);
            if (stats.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback(stats.userId, "", "onRtcRemoteVideoStats Parcelable Exception");
                }
            }

            // Copies the remote video fields one to one after resolving the track with
            // getAliRtcVideoTrack; width and height here are those the parcel reports.
            AliRtcEngine.AliRtcRemoteVideoStats videoStats = new AliRtcEngine.AliRtcRemoteVideoStats();
            videoStats.track = AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(stats.track);
            videoStats.width = stats.width;
            videoStats.height = stats.height;
            videoStats.decodeFps = stats.decodeFps;
            videoStats.renderFps = stats.renderFps;
            videoStats.frozenTimes = stats.frozenTimes;
            videoStats.videoTotalFrozenTime = stats.videoTotalFrozenTime;
            videoStats.videoTotalFrozenRate = stats.videoTotalFrozenRate;
            videoStats.userId = stats.userId;
            videoStats.rtt = stats.rtt;
            videoStats.e2eDelay = stats.e2eDelay;
            videoStats.packetLossRate = stats.packetLossRate;
            videoStats.rtpLoss = stats.rtpLoss;
            videoStats.rtpCount = stats.rtpCount;
            videoStats.recvBitrate = stats.recvBitrate;
            videoStats.recvBytes = stats.recvBytes;
            notifyListener.onRtcRemoteVideoStats(videoStats);
        }
    }

    public void OnAliRtcStatsJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }

            RtcStatsParcel stats = new RtcStatsParcel();
            stats.unmarshal(data);
            if (stats.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();;
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback("", "", "onAliRtcStats Parcelable Exception");
                }
            }

            AliRtcEngine.AliRtcStats engineStats = new AliRtcEngine.AliRtcStats();
            engineStats.availableSendKbitrate = stats.availableSendKbitrate;
            engineStats.sentKbitrate = stats.sentKbitrate;
            engineStats.rcvdKbitrate = stats.rcvdKbitrate;
            engineStats.sentBytes = stats.sentBytes;
            engineStats.rcvdBytes = stats.rcvdBytes;
            // The two usage fields are sampled from DeviceMonitor at dispatch time, not read from
            // the native payload. The remaining fields come from the parcel, so these two can lag
            // or lead the network figures.
            engineStats.cpuUsage = DeviceMonitor.getCpuUsage();
            engineStats.systemCpuUsage = DeviceMonitor.getMemoryUsage();
            engineStats.videoRcvdKbitrate = stats.videoRcvdKbitrate;
            engineStats.videoSentKbitrate = stats.videoSentKbitrate;
            engineStats.callDuration = stats.callDuration;
            engineStats.sentLossRate = stats.sentLossRate;
            engineStats.sentLossPkts = stats.sentLossPkts;
            engineStats.sentExpectedPkts = stats.sentExpectedPkts;
            engineStats.rcvdLossRate = stats.rcvdLossRate;
            engineStats.rcvdLossPkts = stats.rcvdLossPkts;
            engineStats.rcvdExpectedPkts = stats.rcvdExpectedPkts;
            engineStats.lastmileDelay = stats.lastmileDelay;
            notifyListener.onAliRtcStats(engineStats);
        }
    }

    /**
     * The probe quality is mapped by ordinal into AliRtcNetworkQuality.values() for both the log
     * and the call, so it has to be a valid index.
     */
    public void OnLastmileDetectResultWithQualityJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }
            NetworkProbeResultParcel proberesult = new NetworkProbeResultParcel();
            proberesult.unmarshal(data);
            if (proberesult.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback("", "", "onNetworkQualityProbeTest Parcelable Exception");
                }
            }

            LogWrapper.logInfo(TAG, "[API][Callback]onNetworkQualityProbeTestJNI: " + "networkQuality:"
                    + AliRtcEngine.AliRtcNetworkQuality.values()[proberesult.quality]);
            eventListener.onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality.values()[proberesult.quality]);
            LogWrapper.logInfo(TAG, "[API][End][Callback]onNetworkQualityProbeTestJNI");
        }
    }

    /**
     * Takes its results as separate ints rather than a parcel. It builds an
     * AlirtcNetworkQualityProbeResult field by field and passes code separately as the first
     * argument; nothing is parsed, so no feedback path exists.
     */
    public void OnLastmileDetectResultWithBandWidthJNI(int code,
                                                       int rtt, int uplinkPacketLossRate, int upLinkJitter,
                                                       int upLinkAvailableBandwidth, int downLinkPacketLossRate,
                                                       int downLinkJitter, int downLinkAvailableBandwidth) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }
            LogWrapper.logInfo(TAG, "[API][Callback]OnLastmileDetectResultWithBandWidthJNI : "
                    + "code " + code
                    + " rtt " + rtt
                    + " upLoss:" + uplinkPacketLossRate
                    + " upJitter " + upLinkJitter
                    + " upBandWidth " + upLinkAvailableBandwidth
                    + " downLoss " + downLinkPacketLossRate
                    + " downJitter " + downLinkJitter
                    + " downBandWidth " + downLinkAvailableBandwidth);

            AliRtcEngine.AlirtcNetworkQualityProbeResult probeResult =
                    new AliRtcEngine.AlirtcNetworkQualityProbeResult();
            probeResult.rtt = rtt;
            probeResult.uplinkPacketLossRate = uplinkPacketLossRate;
            probeResult.upLinkAvailableBandwidth = upLinkAvailableBandwidth;
            probeResult.upLinkJitter = upLinkJitter;
            probeResult.downLinkPacketLossRate = downLinkPacketLossRate;
            probeResult.downLinkAvailableBandwidth = downLinkAvailableBandwidth;
            probeResult.downLinkJitter = downLinkJitter;
            eventListener.onNetworkQualityProbeTestResult(code, probeResult);
            LogWrapper.logInfo(TAG, "[API][End][Callback]onNetworkQualityProbeTestJNI");
        }
    }

    /**
     * Type and the stats JSON string go to OnProfileStats unchanged; the string is not parsed
     * here.
     */
    public void OnProfileStatsJNI(int type, String statsJson) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            notifyListener.OnProfileStats(type, statsJson);
        }
    }

    /**
     * Converts the audio track and the reason module with fromNativeIndex and copies user id and
     * description. The log is written before the listener call, despite its End marker.
     */
    public void OnAliRTCAudioStutterStatsJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            AudioStutterStatsParcel param = new AudioStutterStatsParcel();
            param.unmarshal(data);
            if (param.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback("", "", "onRtcLocalAudioStutterStats Parcelable Exception");
                }
            }

            AliRtcEngine.AliRtcAudioStutterStats stats = new AliRtcEngine.AliRtcAudioStutterStats();
            stats.userId = param.userId;
            stats.desc = param.desc;
            stats.audioTrack = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(param.audioTrack);
            stats.reasonModule = AliRtcEngine.AliRtcAudioModule.fromNativeIndex(param.reasonModule);
            LogWrapper.logInfo(TAG, "[API][End][Callback]onRtcAudioStutterStats uid=" + stats.userId
                    + ", track=" +  stats.audioTrack
                    + ", reason=" + stats.reasonModule
                    + ", desc=" + stats.desc);
            notifyListener.onRtcAudioStutterStats(stats);
        }
    }

    /**
     * Forwards the publish flag and push sequence of a finished external audio frame; the log is
     * written only when a notify listener exists.
     */
    public void onExternalAudioStreamFrameFinishedJNI(boolean publish, int pushSequence)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            LogWrapper.logInfo(TAG, "onExternalAudioStreamFrameFinishedJNI, publish=" + publish + ", pushSequence=" + pushSequence);
            notifyListener.onExternalAudioStreamFrameFinished(publish, pushSequence);
        }
    }

    /**
     * Passes the recording event code and file path on after logging both.
     */
    public void OnMediaRecordEventJNI(byte[] data) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            MediaRecordEventParcel recordInfo = new MediaRecordEventParcel();
            recordInfo.unmarshal(data);
            if (recordInfo.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback("", "", "onMediaRecordEvent Parcelable Exception");
                }
            }

            LogWrapper.logInfo(TAG, "[API][Callback]onMediaRecordEvent: " + "event:" + recordInfo.event + "&&"
                    + "file_path:" + recordInfo.filePath);
            notifyListener.onMediaRecordEvent(recordInfo.event, recordInfo.filePath);
            LogWrapper.logInfo(TAG, "[API][End][Callback]onMediaRecordEvent");
        }
    }

    /**
     * Passes uid, extension type and the message array straight through; the array is handed on by
     * reference.
     */
    public void OnMediaExtensionMsgReceived(String uid, int extType, byte[] message) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            notifyListener.onMediaExtensionMsgReceived(uid, extType, message);
        }
    }

    /**
     * The AI agent result goes to the event listener with its event code, data string and user
     * data unchanged.
     */
    public void OnAIAgentResultJNI(int event, String data, String userData){
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }
            eventListener.OnAIAgentResult(event, data, userData);
        }
    }

    /**
     * State and error code go through the fromNativeIndex helpers of their live-transcoding enums.
     * The WithTaskId variant below uses the same mapping and calls the listener's WithTaskId
     * method.
     */
    public void OnPublishLiveStreamStateChangedJNI(String url, int state, int errorCode)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }
            eventListener.onPublishLiveStreamStateChanged(url, AliRtcEngine.AliRtcLiveTranscodingState.fromNativeIndex(state), AliRtcEngine.AliEngineLiveTranscodingErrorCode.fromNativeIndex(errorCode));
        }
    }

    /**
     * The task state goes through AliRtcTrascodingPublishTaskStatus.fromNativeIndex; the
     * WithTaskId variant below maps it the same way.
     */
    public void OnPublishTaskStateChangedJNI(String taskId, int state)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }
            eventListener.onPublishTaskStateChanged(taskId, AliRtcEngine.AliRtcTrascodingPublishTaskStatus.fromNativeIndex(state));
        }
    }

    /**
     * Relay events and relay state changes pass their integer codes and message on without
     * converting them to enums.
     */
    public void OnChannelRelayEventJNI(int event) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            notifyListener.onChannelRelayEvent(event);
        }
    }

    public void OnChannelRelayStateChangedJNI(int state, int code, String msg) {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            notifyListener.onChannelRelayStateChanged(state, code, msg);
        }
    }

    /**
     * Passes the finished effect id on, logging before and after the listener call.
     */
    public void OnAudioEffectFinishedJNI(int effectId)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            LogWrapper.logInfo(TAG, "[API][Callback]OnAudioEffectFinished: " + effectId);
            notifyListener.onAudioEffectFinished(effectId);
            LogWrapper.logInfo(TAG, "[API][End][Callback]OnAudioEffectFinished");
        }
    }

    public void OnPublishLiveStreamStateChangedWithTaskIdJNI(String url, int state, int errorCode)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }
            eventListener.onPublishLiveStreamStateChangedWithTaskId(url, AliRtcEngine.AliRtcLiveTranscodingState.fromNativeIndex(state), AliRtcEngine.AliEngineLiveTranscodingErrorCode.fromNativeIndex(errorCode));
        }
    }

    public void OnPublishTaskStateChangedWithTaskIdJNI(String taskId, int state)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }
            eventListener.onPublishTaskStateChangedWithTaskId(taskId, AliRtcEngine.AliRtcTrascodingPublishTaskStatus.fromNativeIndex(state));
        }
    }

    /**
     * State and error code are each converted with fromNativeIndex. State is converted twice, once
     * for the log and once for the call.
     */
    public void OnAudioAccompanyStateChangedJNI(byte[] data){
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            AudioAccompanyStateParcel audioCode = new AudioAccompanyStateParcel();
            audioCode.unmarshal(data);
            if (audioCode.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback("", "", "onAudioAccompanyStateChanged Parcelable Exception");
                }
            }
            LogWrapper.logInfo(TAG, "[API][Callback]onAudioAccompanyStateChanged: " + "audioPlayingStatus:" +
                    AliRtcEngine.AliRtcAudioAccompanyStateCode.fromNativeIndex(audioCode.state));
            notifyListener.onAudioAccompanyStateChanged(AliRtcEngine.AliRtcAudioAccompanyStateCode.fromNativeIndex(audioCode.state),
                    AliRtcEngine.AliRtcAudioAccompanyErrorCode.fromNativeIndex(audioCode.errorCode));
            LogWrapper.logInfo(TAG, "[API][End][Callback]onAudioAccompanyStateChanged");
        }
    }

    /**
     * Wraps the file path and duration in a new AliRtcAudioFileInfo. The integer result becomes
     * the separate AliRtcAudioAccompanyErrorCode argument rather than a field of the info object.
     */
    public void OnAudioFileInfoJNI(int result, String file, long time_ms)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            LogWrapper.logInfo(TAG, "[API][Callback]OnAudioFileInfo: " + "errorCode:" + result + "filePath:" + file + "durationMs:" + time_ms);
            AliRtcEngine.AliRtcAudioFileInfo fileInfo = new AliRtcEngine.AliRtcAudioFileInfo();
            fileInfo.filePath = file;
            fileInfo.durationMs = time_ms;
            notifyListener.onAudioFileInfo(fileInfo, AliRtcEngine.AliRtcAudioAccompanyErrorCode.fromNativeIndex(result));
            LogWrapper.logInfo(TAG, "[API][End][Callback]OnAudioFileInfo");
        }
    }

    /**
     * Remote accompaniment start and finish forward only the user id.
     */
    public void OnRemoteAudioAccompanyStartedJNI(String userId)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            LogWrapper.logInfo(TAG, "[API][Callback]OnRemoteAudioAccompanyStartedJNI: " + userId);
            notifyListener.onRemoteAudioAccompanyStarted(userId);
            LogWrapper.logInfo(TAG, "[API][End][Callback]OnRemoteAudioAccompanyStartedJNI");
        }
    }

    public void OnRemoteAudioAccompanyFinishedJNI(String userId)
    {
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener == null) {
                return;
            }
            LogWrapper.logInfo(TAG, "[API][Callback]OnRemoteAudioAccompanyFinishedJNI: " + userId);
            notifyListener.onRemoteAudioAccompanyFinished(userId);
            LogWrapper.logInfo(TAG, "[API][End][Callback]OnRemoteAudioAccompanyFinishedJNI");
        }
    }

    /**
     * Reuses ResultCodeParcel, the parcel the bye event uses, and hands only its code to
     * onLiveStreamingSignalingResult.
     */
    public void OnLiveStreamingSignalingResultJNI(byte[] data){
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineEventListener eventListener = getEventListener();
            if (eventListener == null) {
                return;
            }
            ResultCodeParcel result = new ResultCodeParcel();
            result.unmarshal(data);
            if (result.hasError()) {
                AliRtcEngineImpl engineImpl = this.mAliRtcEngineImplRef.get();
                if (engineImpl != null) {
                    engineImpl.internalReportFeedback("", "", "onLiveStreamingSignalingResult Parcelable Exception");
                }
            }
            LogWrapper.logInfo(TAG, "[API][CallBack]OnLiveStreamingSignaling:"
                    + "Result:" + result.code);
            eventListener.onLiveStreamingSignalingResult(result.code);
            LogWrapper.logInfo(TAG, "[API][End][CallBack]OnLiveStreamingSignalingResult");
        }
    }

    /**
     * Takes scalars instead of a parcel. Track, state and reason are each converted through their
     * own get... helpers, and when no notify listener exists the call is skipped.
     */
    public void OnRemoteVideoChangedJNI(String userId, int track, int state, int reason){
        synchronized (AliRtcEngineImpl.mListenerLock) {
            AliRtcEngineNotify notifyListener = getNotifyListener();
            if (notifyListener != null) {
                notifyListener.onRemoteVideoChanged(userId, AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(track),
                    AliRtcEngine.AliRtcVideoState.getAliRtcVideoState(state), AliRtcEngine.AliRtcVideoReason.getAliRtcVideoReason(reason));
            }
        }
    }

    /**
     * Not synchronized by itself; the dispatchers call it while already holding mListenerLock. It
     * returns null both before any setter call and after the listener has been collected.
     */
    public AliRtcEngineEventListener getEventListener() {
        if(mEventListenerRef == null) return null;
        return mEventListenerRef.get();
    }

    /**
     * Same contract as getEventListener, for the notify listener: null when unset or collected, so
     * callers have to check before use.
     */
    public AliRtcEngineNotify getNotifyListener() {
        if(mNotifyListenerRef == null) return null;
        return mNotifyListenerRef.get();
    }


}
