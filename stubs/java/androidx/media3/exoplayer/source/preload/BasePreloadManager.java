// Stand-in for media3's BasePreloadManager: tells a listener that a source preloaded or failed.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaSource;

public class BasePreloadManager {
    public interface Listener {
        void onCompleted(MediaSource source);

        void onError(PreloadException error);
    }

    public static void a(MediaSource source, Listener listener) {
        listener.onCompleted(source);
    }

    public static void e(PreloadException error, Listener listener) {
        listener.onError(error);
    }
}
