/*
 * Creates RtcPlatformView instances for Flutter, passing the decoded creation arguments through
 * only when they are a Map; any other value, including null, gives the view its defaults.
 */
package plugin.rtc;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public final class RtcPlatformViewFactory extends PlatformViewFactory {
    @Override // io.flutter.plugin.platform.PlatformViewFactory
    public PlatformView create(Context context, int viewId, Object args) {
        Map map = null;
        if (args instanceof Map) {
            map = (Map) args;
        }
        return new RtcPlatformView(context, map);
    }

    public RtcPlatformViewFactory(MessageCodec<Object> messageCodec) {
        // The base class keeps the codec used to decode creation arguments.
        super(messageCodec);
    }
}
