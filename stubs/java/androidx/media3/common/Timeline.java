// Stand-in for media3's Timeline: its Window and Period read from a Bundle.
package androidx.media3.common;

import android.os.Bundle;

public final class Timeline {
    private Timeline() {
    }

    public static final class Window {
        public final long durationUs;
        public final int firstPeriodIndex;
        public final int lastPeriodIndex;

        public Window(long durationUs, int firstPeriodIndex, int lastPeriodIndex) {
            this.durationUs = durationUs;
            this.firstPeriodIndex = firstPeriodIndex;
            this.lastPeriodIndex = lastPeriodIndex;
        }

        /**
         * A missing duration reads as 0 here, not C.TIME_UNSET as in media3; Period.fromBundle
         * does the same.
         */
        public static Window fromBundle(Bundle bundle) {
            return new Window(bundle.getLong("durationUs"), bundle.getInt("firstPeriodIndex"), bundle.getInt("lastPeriodIndex"));
        }
    }

    public static final class Period {
        public final int windowIndex;
        public final long durationUs;

        public Period(int windowIndex, long durationUs) {
            this.windowIndex = windowIndex;
            this.durationUs = durationUs;
        }

        public static Period fromBundle(Bundle bundle) {
            return new Period(bundle.getInt("windowIndex"), bundle.getLong("durationUs"));
        }
    }
}
