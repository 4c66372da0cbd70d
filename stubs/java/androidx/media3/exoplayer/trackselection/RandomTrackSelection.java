// Stand-in for media3's RandomTrackSelection: a selection over a definition's tracks.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.TrackGroup;

/**
 * Keeps group and tracks only; media3's selection also picks tracks at random.
 */
public final class RandomTrackSelection implements ExoTrackSelection {
    public final TrackGroup group;
    public final int[] tracks;

    public RandomTrackSelection(TrackGroup group, int[] tracks) {
        this.group = group;
        this.tracks = tracks;
    }

    public static final class Factory {
        public static ExoTrackSelection a(Factory factory, ExoTrackSelection.Definition definition) {
            return new RandomTrackSelection(definition.group, definition.tracks);
        }
    }
}
