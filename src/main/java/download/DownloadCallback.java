/*
 * Contract for starting a download of a given item with a listener, and for stopping one by
 * listener.
 */
package download;

import android.content.Context;

import io.flutter.embedding.android.b_2;

public interface DownloadCallback {
    public void startDownload(Context context, androidx.media3.exoplayer.dash.offline.a_2 downloadHelperItem, b_2 listener);

    public void stopDownload(b_2 listener);
}
