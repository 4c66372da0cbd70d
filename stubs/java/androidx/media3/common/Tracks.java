// Stand-in for media3's Tracks: only its Group (per-track support and selection), stored in a Bundle and read back.
package androidx.media3.common;

import android.os.Bundle;

public final class Tracks {
    private Tracks() {
    }

    public static final class Group {
        public final int[] trackSupport;
        public final boolean[] trackSelected;

        public Group(int[] trackSupport, boolean[] trackSelected) {
            this.trackSupport = trackSupport;
            this.trackSelected = trackSelected;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putIntArray("trackSupport", trackSupport);
            bundle.putBooleanArray("trackSelected", trackSelected);
            return bundle;
        }

        public static Group fromBundle(Bundle bundle) {
            return new Group(bundle.getIntArray("trackSupport"), bundle.getBooleanArray("trackSelected"));
        }
    }
}
