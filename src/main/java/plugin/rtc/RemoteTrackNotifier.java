/*
 * Turns remote-user callbacks from the RTC engine into event maps sent through
 * PluginState.sendEvent, replacing a null uid with an empty string.
 */
package plugin.rtc;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineNotify;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class RemoteTrackNotifier extends AliRtcEngineNotify {
    @Override
    public final void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audio, AliRtcEngine.AliRtcVideoTrack video) {
        // Video counts as present for any non-null track other than AliRtcVideoTrackNo. The audio
        // track argument is not reported at all.
        boolean hasVideo = video != null && video != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
        boolean isNull = uid == null;
        String value = "";

        PluginState.sendEvent(MapsKt.mapOf(new Pair("event", "remoteTrack"), new Pair("uid", isNull ? value : uid), new Pair("video", hasVideo)));
    }

    @Override
    public final void onRemoteUserOnLineNotify(String uid, int elapsed) {
        PluginState.sendEvent(MapsKt.mapOf(
                new Pair("event", "remoteOnline"),
                new Pair("uid", uid == null ? "" : uid)));
    }
}
