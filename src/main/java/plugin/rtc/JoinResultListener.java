package plugin.rtc;

import pairs.KeyValuePair;

import maps.MapBuilders;

import com.alivc.rtc.AliRtcEngineEventListener;

public final class JoinResultListener extends AliRtcEngineEventListener {
    @Override
    public final void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
        // Only the result code is forwarded; channel, user and elapsed time are dropped.
        PluginState.sendEvent(MapBuilders.of(new KeyValuePair("event", "joinResult"), new KeyValuePair("code", result)));
    }
}
