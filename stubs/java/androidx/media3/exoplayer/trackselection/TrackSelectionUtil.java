// Stand-in for media3's TrackSelectionUtil: only its AdaptiveTrackSelectionFactory.
package androidx.media3.exoplayer.trackselection;

public final class TrackSelectionUtil {
    private TrackSelectionUtil() {
    }

    public interface AdaptiveTrackSelectionFactory {
        ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition);
    }
}
