// Stand-in for androidx.activity's ComponentActivity accessor that hooks a back callback to a dispatcher.
package activity;

import androidx.fragment.app.G_2;

public final class ActivityBase {
    private ActivityBase() {
    }

    public static void _access$addObserverForBackInvoker(G_2 dispatcher, BackPressedCallback callback) {
        dispatcher.callbacks.add(callback);
    }
}
