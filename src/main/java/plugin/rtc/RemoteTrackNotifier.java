package plugin.rtc;

import pairs.KeyValuePair;

import maps.MapBuilders;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineNotify;

public final class RemoteTrackNotifier extends AliRtcEngineNotify {
    @Override
    public final void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audio, AliRtcEngine.AliRtcVideoTrack video) {
        // Video counts as present only for a non-null track other than AliRtcVideoTrackNo.
        boolean hasVideo = video != null && video != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo;
        boolean isNull = uid == null;
        String value = "";

        // A null uid is sent as an empty string so the map never holds null.
        PluginState.sendEvent(MapBuilders.of(new KeyValuePair("event", "remoteTrack"), new KeyValuePair("uid", isNull ? value : uid), new KeyValuePair("video", hasVideo)));
    }

    @Override
    public final void onRemoteUserOnLineNotify(String uid, int elapsed) {
        PluginState.sendEvent(MapBuilders.of(
                new KeyValuePair("event", "remoteOnline"),
                new KeyValuePair("uid", uid == null ? "" : uid)));
    }
}
