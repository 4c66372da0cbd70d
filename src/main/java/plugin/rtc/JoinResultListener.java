/*
 * Reports each join outcome to Flutter as a map with event joinResult and code set to the result;
 * channel, user id and elapsed time are not sent.
 */
package plugin.rtc;

import com.alivc.rtc.AliRtcEngineEventListener;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class JoinResultListener extends AliRtcEngineEventListener {
    @Override
    public final void onJoinChannelResult(int result, String channel, String userId, int elapsed) {
        PluginState.sendEvent(MapsKt.mapOf(new Pair("event", "joinResult"), new Pair("code", result)));
    }
}
