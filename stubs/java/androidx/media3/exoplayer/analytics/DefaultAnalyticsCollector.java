// Stand-in for media3's DefaultAnalyticsCollector: passes a set of events to a listener.
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.FlagSet;

public class DefaultAnalyticsCollector {
    public static void o0(AnalyticsListener listener, FlagSet events) {
        listener.onEvents(events);
    }
}
