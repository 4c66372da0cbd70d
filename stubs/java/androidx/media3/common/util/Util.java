// Stand-in for media3's Util: only the helper that sends an event through a listener set.
package androidx.media3.common.util;

import events.EventSource;
import events.ListenerEvent;

public final class Util {
    private Util() {
    }

    public static void b(EventSource source, ListenerEvent event) {
        source.sendEvent(event);
    }
}
