// Stand-in for media3's SphericalGLSurfaceView: keeps the surface texture it is given and a Surface on it.
package androidx.media3.exoplayer.video.spherical;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class SphericalGLSurfaceView {
    public SurfaceTexture surfaceTexture;
    public Surface surface;

    // The new texture replaces the old one, whose Surface is released.
    public static void b(SphericalGLSurfaceView view, SurfaceTexture surfaceTexture) {
        Surface old = view.surface;
        view.surfaceTexture = surfaceTexture;
        view.surface = new Surface(surfaceTexture);
        if (old != null) {
            old.release();
        }
    }
}
