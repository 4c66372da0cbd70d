// Stand-in for a subtitle-cue listener.
package subtitle;

import androidx.media3.extractor.text.CuesWithTiming;

public interface CuesListener {
    void onCues(CuesWithTiming cues);
}
