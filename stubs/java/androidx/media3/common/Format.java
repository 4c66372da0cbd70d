// Stand-in for media3's Format: an id and labels, read back from a Bundle.
package androidx.media3.common;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class Format {
    public final String id;
    public final List<Label> labels;

    public Format(String id, List<Label> labels) {
        this.id = id;
        this.labels = labels;
    }

    // Bundles one label (the per-label step of writing a format).
    public static Bundle a(Label label) {
        return label.toBundle();
    }

    public static Format fromBundle(Bundle bundle) {
        List<Label> labels = new ArrayList<>();
        ArrayList<Bundle> labelBundles = bundle.getParcelableArrayList("labels");
        if (labelBundles != null) {
            for (Bundle labelBundle : labelBundles) {
                labels.add(Label.fromBundle(labelBundle));
            }
        }
        return new Format(bundle.getString("id"), labels);
    }
}
