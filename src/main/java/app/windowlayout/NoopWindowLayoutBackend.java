package app.windowlayout;

import L0.q;

import W0.i_2;

import android.content.Context;

import n0.j_2;

/**
 * Keeps no registrations. a delivers one layout built from q.a to the callback right away, and b
 * has nothing to undo.
 */
public final class NoopWindowLayoutBackend implements o0.a_2 {
    @Override
    public final void a(Context context, androidx.media3.exoplayer.dash.offline.a_2 downloadTask,
            io.flutter.embedding.android.b_2 callback) {
        i_2.e(context, "context");
        callback.accept(new j_2(q.a));
    }

    @Override
    public final void b(io.flutter.embedding.android.b_2 callback) {
    }
}
