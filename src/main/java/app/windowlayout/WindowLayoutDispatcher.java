/*
 * Fans WindowLayoutInfo for one Context out to a set of callbacks. Each update is converted
 * against that context by WindowLayoutInfoConverter, cached in lastLayout, and passed to every
 * callback while the lock is held. A callback added later first gets the cached layout, so it need
 * not wait for the next change.
 */
package app.windowlayout;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.Intrinsics;

import n0.j_2;

public final class WindowLayoutDispatcher implements E.a_2, Consumer {
    public final Context context;
    public final ReentrantLock lock;
    public final LinkedHashSet callbacks;
    /**
     * Null until the first update, so addCallback delivers nothing before then.
     */
    public j_2 lastLayout;

    public WindowLayoutDispatcher(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.lock = new ReentrantLock();
        this.callbacks = new LinkedHashSet();
    }

    public final void updateLayout(WindowLayoutInfo windowLayoutInfo) {
        Intrinsics.checkNotNullParameter(windowLayoutInfo, "value");
        this.lock.lock();
        try {
            this.lastLayout = WindowLayoutInfoConverter.convert(this.context, windowLayoutInfo);
            Iterator it = this.callbacks.iterator();
            // Callbacks run on the updating thread with the lock held, in the order they were
            // added.
            while (it.hasNext()) {
                ((E.a_2) it.next()).accept(this.lastLayout);
            }
        } finally {
            this.lock.unlock();
        }
    }

    @Override // androidx.window.extensions.core.util.function.Consumer
    public final void accept(Object obj) {
        updateLayout((WindowLayoutInfo) obj);
    }

    public final void addCallback(io.flutter.embedding.android.b_2 callback) {
        this.lock.lock();
        try {
            j_2 layout = this.lastLayout;
            if (layout != null) {
                callback.accept(layout);
            }
            // The set ignores a callback already present, though that callback is still handed the
            // cached layout again.
            this.callbacks.add(callback);
        } finally {
            this.lock.unlock();
        }
    }

    public final boolean isCallbackSetEmpty() {
        // SimpleWindowLayoutManager.b checks this after removeCallback to decide whether to
        // unregister.
        return this.callbacks.isEmpty();
    }

    public final void removeCallback(io.flutter.embedding.android.b_2 callback) {
        this.lock.lock();
        try {
            this.callbacks.remove(callback);
        } finally {
            this.lock.unlock();
        }
    }
}
