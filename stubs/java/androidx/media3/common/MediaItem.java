// Stand-in for media3's MediaItem: only its SubtitleConfiguration, stored in a Bundle and read back.
package androidx.media3.common;

import android.net.Uri;
import android.os.Bundle;

public final class MediaItem {
    private MediaItem() {
    }

    public static final class SubtitleConfiguration {
        public final Uri uri;
        public final String mimeType;
        public final String language;

        public SubtitleConfiguration(Uri uri, String mimeType, String language) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.language = language;
        }

        /**
         * Writes only uri, MIME type and language under plain names; media3 also writes flags, a
         * label and an id, under its own keys.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", uri);
            bundle.putString("mimeType", mimeType);
            bundle.putString("language", language);
            return bundle;
        }

        public static SubtitleConfiguration fromBundle(Bundle bundle) {
            return new SubtitleConfiguration(bundle.getParcelable("uri"), bundle.getString("mimeType"), bundle.getString("language"));
        }
    }
}
