// Stand-in for media3's AnalyticsListener: told which events happened.
package androidx.media3.exoplayer.analytics;

import androidx.media3.common.FlagSet;

public interface AnalyticsListener {
    void onEvents(FlagSet events);
}
