/*
 * Keeps PluginState.eventSink equal to the current Flutter listener: it is set on listen and
 * cleared on cancel, and events sent while it is cleared are dropped.
 */
package plugin.rtc;

import io.flutter.plugin.common.EventChannel;

public final class EventStreamHandler implements EventChannel.StreamHandler {
    @Override
    public final void onCancel(Object args) {
        PluginState.eventSink = null;
    }

    @Override
    public final void onListen(Object args, EventChannel.EventSink events) {
        PluginState.eventSink = events;
    }
}
