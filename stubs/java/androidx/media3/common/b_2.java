// Stand-in for media3's DebugViewProvider.NONE body: no debug preview view.
package androidx.media3.common;

import android.view.SurfaceView;

public final class b_2 {
    private b_2() {
    }

    public static SurfaceView a(int width, int height) {
        return null;
    }
}
