/*
 * Static state shared across the plugin: the app context, the live engine and the Flutter event
 * sink.
 */
package plugin.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alivc.rtc.AliRtcEngineImpl;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

public final class PluginState {
    public static Context appContext;
    public static AliRtcEngineImpl engine;
    public static EventChannel.EventSink eventSink;

    public static final void sendEvent(Map map) {
        // Reads the sink once, then posts a kind-0 DispatchRunnable to the main looper; when no
        // sink is set, the event is dropped.
        EventChannel.EventSink event = eventSink;
        if (event != null) {
            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(0, event, map));
        }
    }
}
