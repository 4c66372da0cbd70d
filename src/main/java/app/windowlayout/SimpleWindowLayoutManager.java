/*
 * Tracks layout callbacks per Context and shares one WindowLayoutDispatcher per context, so the
 * WindowLayoutComponent carries a single listener for each context however many callbacks attach.
 * a adds a callback and, on the first one for a context, creates the dispatcher and registers it
 * with the component. b removes a callback and unregisters the dispatcher once its set is empty.
 * Both maps change only under the one lock, which keeps dispatcher and callback entries in step.
 */
package app.windowlayout;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SimpleWindowLayoutManager implements o0.a_2 {
    public final WindowLayoutComponent windowLayoutComponent;
    public final ReentrantLock lock;
    public final LinkedHashMap consumersByContext;
    /**
     * Lets b find a callback's dispatcher without the caller passing the context again.
     */
    public final LinkedHashMap contextByCallback;

    public SimpleWindowLayoutManager(WindowLayoutComponent windowLayoutComponent) {
        this.windowLayoutComponent = windowLayoutComponent;
        this.lock = new ReentrantLock();
        this.consumersByContext = new LinkedHashMap();
        this.contextByCallback = new LinkedHashMap();
    }

    @Override
    public final void a(Context context, androidx.media3.exoplayer.dash.offline.a_2 executor,
            io.flutter.embedding.android.b_2 callback) {
        Unit added;
        Intrinsics.checkNotNullParameter(context, "context");
        this.lock.lock();
        try {
            WindowLayoutDispatcher windowLayoutDispatcher = (WindowLayoutDispatcher) this.consumersByContext.get(context);
            if (windowLayoutDispatcher != null) {
                windowLayoutDispatcher.addCallback(callback);
                this.contextByCallback.put(callback, context);
                added = Unit.INSTANCE;
            } else {
                added = null;
            }
            if (added != null) {
                // An existing dispatcher already listens, so no second listener is registered; the
                // finally still unlocks.
                return;
            }
            WindowLayoutDispatcher newDispatcher = new WindowLayoutDispatcher(context);
            this.consumersByContext.put(context, newDispatcher);
            this.contextByCallback.put(callback, context);
            newDispatcher.addCallback(callback);
            // The callback is in the set before the listener is added, so the first layout the
            // dispatcher receives reaches it.
            this.windowLayoutComponent.addWindowLayoutInfoListener(context, newDispatcher);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void b(io.flutter.embedding.android.b_2 callback) {
        this.lock.lock();
        try {
            // A callback never added, or already removed, has no entry, and b then does nothing.
            Context context = (Context) this.contextByCallback.get(callback);
            if (context != null) {
                WindowLayoutDispatcher windowLayoutDispatcher = (WindowLayoutDispatcher) this.consumersByContext.get(context);
                if (windowLayoutDispatcher != null) {
                    windowLayoutDispatcher.removeCallback(callback);
                    this.contextByCallback.remove(callback);
                    if (windowLayoutDispatcher.isCallbackSetEmpty()) {
                        this.consumersByContext.remove(context);
                        this.windowLayoutComponent.removeWindowLayoutInfoListener(windowLayoutDispatcher);
                    }
                }
            }
        } finally {
            this.lock.unlock();
        }
    }
}
