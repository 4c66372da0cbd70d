// Stand-in for media3's SimpleBasePlayer: a player that sends events to its listeners.
package androidx.media3.common;

import events.EventSource;
import events.ListenerEvent;

public class SimpleBasePlayer {
    public final EventSource listeners = new EventSource();

    public static void p(SimpleBasePlayer player, ListenerEvent event) {
        player.listeners.sendEvent(event);
    }
}
