// Stand-in for media3's StreamKey: period, group and stream index, stored in a Bundle and read back.
package androidx.media3.common;

import android.os.Bundle;

public final class StreamKey {
    public final int periodIndex;
    public final int groupIndex;
    public final int streamIndex;

    public StreamKey(int periodIndex, int groupIndex, int streamIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.streamIndex = streamIndex;
    }

    /**
     * Keys are the plain field names; media3 writes short generated keys, so its bundles don't
     * read back here.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("periodIndex", periodIndex);
        bundle.putInt("groupIndex", groupIndex);
        bundle.putInt("streamIndex", streamIndex);
        return bundle;
    }

    public static StreamKey fromBundle(Bundle bundle) {
        return new StreamKey(bundle.getInt("periodIndex"), bundle.getInt("groupIndex"), bundle.getInt("streamIndex"));
    }
}
