package app.windowlayout;

import android.content.Context;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import n0.j_2;

/**
 * Keeps no registrations. a delivers one layout built from an empty list to the callback right
 * away, and b has nothing to undo.
 */
public final class NoopWindowLayoutBackend implements o0.a_2 {
    @Override
    public final void a(Context context, androidx.media3.exoplayer.dash.offline.a_2 executor,
            io.flutter.embedding.android.b_2 callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        callback.accept(new j_2(CollectionsKt.emptyList()));
    }

    @Override
    public final void b(io.flutter.embedding.android.b_2 callback) {
    }
}
