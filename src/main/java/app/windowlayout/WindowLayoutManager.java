/*
 * Tracks layout callbacks per Context and shares one WindowLayoutDispatcher per context, like
 * SimpleWindowLayoutManager, but subscribes through consumerAdapter instead of registering the
 * dispatcher with the component directly. Only an Activity gets a subscription. Its returned
 * handle is kept in consumerHandles under the dispatcher, and b invokes that handle when the
 * dispatcher's last callback is removed. All three maps change only under the one lock.
 */
package app.windowlayout;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class WindowLayoutManager implements o0.a_2 {
    public final WindowLayoutComponent windowLayoutComponent;
    /**
     * Called with the component, WindowLayoutInfo's Kotlin class, the Activity and a function;
     * what it returns is the handle stored per dispatcher.
     */
    public final j0.a_2 consumerAdapter;
    public final ReentrantLock lock;
    public final LinkedHashMap consumersByContext;
    public final LinkedHashMap contextByCallback;
    /**
     * Holds entries only for dispatchers of Activity contexts.
     */
    public final LinkedHashMap consumerHandles;

    public WindowLayoutManager(WindowLayoutComponent windowLayoutComponent, j0.a_2 consumerAdapter) {
        this.windowLayoutComponent = windowLayoutComponent;
        this.consumerAdapter = consumerAdapter;
        this.lock = new ReentrantLock();
        this.consumersByContext = new LinkedHashMap();
        this.contextByCallback = new LinkedHashMap();
        this.consumerHandles = new LinkedHashMap();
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
                // The context already has a dispatcher, and for an Activity its subscription, so
                // nothing more is set up.
                return;
            }
            WindowLayoutDispatcher newDispatcher = new WindowLayoutDispatcher(context);
            this.consumersByContext.put(context, newDispatcher);
            this.contextByCallback.put(callback, context);
            // Added before any layout is pushed, so the empty layout below, or the first
            // subscribed one, reaches this callback.
            newDispatcher.addCallback(callback);
            // A non-Activity context gets one layout built from an empty list and no subscription.
            // It then has no consumerHandles entry, so b finds a null handle and skips the
            // unsubscribe.
            if (!(context instanceof Activity)) {
                newDispatcher.updateLayout(new WindowLayoutInfo(CollectionsKt.emptyList()));
                return;
            }
            WindowLayoutInfoAdapter windowLayoutInfoAdapter = new WindowLayoutInfoAdapter(newDispatcher);
            // Keyed by the new dispatcher, so b can still find the handle after removing the
            // context's entry.
            this.consumerHandles.put(newDispatcher, this.consumerAdapter.a(this.windowLayoutComponent, Reflection.getOrCreateKotlinClass(WindowLayoutInfo.class), (Activity) context, windowLayoutInfoAdapter));
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void b(io.flutter.embedding.android.b_2 callback) {
        this.lock.lock();
        try {
            Context context = (Context) this.contextByCallback.get(callback);
            if (context != null) {
                WindowLayoutDispatcher windowLayoutDispatcher = (WindowLayoutDispatcher) this.consumersByContext.get(context);
                if (windowLayoutDispatcher != null) {
                    windowLayoutDispatcher.removeCallback(callback);
                    this.contextByCallback.remove(callback);
                    // Reads the set directly; isCallbackSetEmpty would report the same state.
                    if (windowLayoutDispatcher.callbacks.isEmpty()) {
                        this.consumersByContext.remove(context);
                        // Removing the handle here means any later cleanup for this dispatcher
                        // finds null and skips the call.
                        k0.d_2 subscription = (k0.d_2) this.consumerHandles.remove(windowLayoutDispatcher);
                        if (subscription != null) {
                            try {
                                // If this call throws, the maps are already updated and the
                                // Throwable leaves b as is through rethrowUnchecked; the finally
                                // still releases the lock.
                                subscription.a.invoke(subscription.b, new Object[]{subscription.c});
                            } catch (Throwable throwable) {
                                // rethrowUnchecked never returns; the throw only tells the
                                // compiler that this path ends.
                                throw rethrowUnchecked(throwable);
                            }
                        }
                    }
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    // Rethrows any throwable as it is, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and a checked exception escapes
        // without a throws clause.
        throw (T) thrown;
    }
}
