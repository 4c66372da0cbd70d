// Stand-in for media3's NetworkTypeObserver: tells a listener the current network type.
package androidx.media3.common.util;

public final class NetworkTypeObserver {
    public volatile int networkType;

    public interface Listener {
        void onNetworkTypeChanged(int networkType);
    }

    public static void a(NetworkTypeObserver observer, Listener listener) {
        listener.onNetworkTypeChanged(observer.networkType);
    }
}
