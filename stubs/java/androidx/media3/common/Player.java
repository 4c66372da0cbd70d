// Stand-in for media3's Player: only its Listener.
package androidx.media3.common;

public interface Player {
    interface Listener {
        void onRenderedFirstFrame();
    }
}
