// Stand-in for media3's DefaultTrackSelector: lists one TrackInfo per track of a renderer's group.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.TrackGroup;

import java.util.ArrayList;
import java.util.List;

public class DefaultTrackSelector {
    public static final class Parameters {
    }

    public static class TrackInfo {
        public final int rendererIndex;
        public final TrackGroup trackGroup;
        public final int trackIndex;
        public final int formatSupport;

        public TrackInfo(int rendererIndex, TrackGroup trackGroup, int trackIndex, int formatSupport) {
            this.rendererIndex = rendererIndex;
            this.trackGroup = trackGroup;
            this.trackIndex = trackIndex;
            this.formatSupport = formatSupport;
        }

        public interface Factory {
            List create(int rendererIndex, TrackGroup trackGroup, int[] formatSupports);
        }
    }

    /**
     * Ignores parameters and makes one TrackInfo per support value, for example [4, 0] gives
     * tracks 0 and 1; media3's track infos use the parameters.
     */
    public static List a(Parameters parameters, int rendererIndex, TrackGroup trackGroup, int[] formatSupports) {
        List<TrackInfo> infos = new ArrayList<>();
        for (int i = 0; i < formatSupports.length; i++) {
            infos.add(new TrackInfo(rendererIndex, trackGroup, i, formatSupports[i]));
        }
        return infos;
    }
}
