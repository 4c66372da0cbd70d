// Stand-in for media3's TrackSelectionOverride: the chosen track indices, stored in a Bundle and read back.
package androidx.media3.common;

import android.os.Bundle;

public final class TrackSelectionOverride {
    public final int[] trackIndices;

    public TrackSelectionOverride(int[] trackIndices) {
        this.trackIndices = trackIndices;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putIntArray("trackIndices", trackIndices);
        return bundle;
    }

    public static TrackSelectionOverride fromBundle(Bundle bundle) {
        return new TrackSelectionOverride(bundle.getIntArray("trackIndices"));
    }
}
