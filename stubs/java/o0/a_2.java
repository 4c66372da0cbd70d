// Stand-in for the window library's WindowBackend: register and unregister layout callbacks.
package o0;

import android.content.Context;

public interface a_2 {
    void a(Context context, androidx.media3.exoplayer.dash.offline.a_2 executor, io.flutter.embedding.android.b_2 callback);

    void b(io.flutter.embedding.android.b_2 callback);
}
