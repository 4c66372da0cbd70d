/*
 * Tests the window layout managers against Comp, a fake component that keeps registered listeners
 * in a list and can be made to fail on removal. Delivered layouts are read back through each
 * callback's layout field, whose feature list the features helper exposes. The tests cover an
 * application context, activities, a per-context manager, a no-op backend and the dispatcher's
 * cache.
 */
package app.windowlayout;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import io.flutter.embedding.android.b_2;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import n0.j_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowLayoutTest {
    static class Comp implements WindowLayoutComponent {
        final List<Consumer> ls = new ArrayList<>();
        RuntimeException failRemove;

        public void addWindowLayoutInfoListener(Context c, Consumer l) { ls.add(l); }

        public void removeWindowLayoutInfoListener(Consumer l) {
            if (failRemove != null) throw failRemove;
            ls.remove(l);
        }

        /**
         * Iterates over a copy of the list, so listeners that unregister during delivery do not
         * disturb the loop. Each listener gets its own new WindowLayoutInfo.
         */
        void send(Object... features) {
            for (Consumer l : new ArrayList<>(ls)) l.accept(new WindowLayoutInfo(Arrays.asList(features)));
        }
    }

    final Comp comp = new Comp();
    final Context app = RuntimeEnvironment.getApplication();

    static List features(b_2 cb) {
        return ((j_2) cb.layout).a;
    }

    Activity activity() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void nonActivityGetsOneEmptyLayoutWithoutSubscribing() {
        WindowLayoutManager m = new WindowLayoutManager(comp, new j0.a_2());
        b_2 cb = new b_2(), late = new b_2();
        m.a(app, null, cb);
        assertTrue(features(cb).isEmpty());
        assertTrue(comp.ls.isEmpty());
        m.a(app, null, late);
        assertSame(cb.layout, late.layout);
        m.b(cb);
        m.b(late);
        assertTrue(m.consumersByContext.isEmpty() && m.contextByCallback.isEmpty());
        assertThrows(NullPointerException.class, () -> m.a(null, null, cb));
    }

    @Test
    public void activitySubscribesOnceAndUnsubscribesAfterLastCallback() {
        WindowLayoutManager m = new WindowLayoutManager(comp, new j0.a_2());
        Activity act = activity();
        b_2 c1 = new b_2(), c2 = new b_2(), late = new b_2();
        m.a(act, null, c1);
        m.a(act, null, c2);
        assertEquals(1, comp.ls.size());
        assertNull(c1.layout);
        comp.send("f1", "f2");
        assertEquals(Arrays.asList("f1", "f2"), features(c1));
        assertSame(c1.layout, c2.layout);
        m.a(act, null, late);
        assertSame(c1.layout, late.layout);
        m.b(new b_2());
        m.b(c1);
        m.b(late);
        assertEquals(1, comp.ls.size());
        comp.send("f3");
        assertEquals(Arrays.asList("f1", "f2"), features(c1));
        assertEquals(Arrays.asList("f3"), features(c2));
        m.b(c2);
        assertTrue(comp.ls.isEmpty());
        assertTrue(m.consumerHandles.isEmpty() && m.consumersByContext.isEmpty());
    }

    @Test
    public void failingUnsubscribePropagatesAndUnlocks() {
        WindowLayoutManager m = new WindowLayoutManager(comp, new j0.a_2());
        b_2 cb = new b_2();
        m.a(activity(), null, cb);
        comp.failRemove = new IllegalStateException("x");
        assertSame(comp.failRemove, assertThrows(InvocationTargetException.class, () -> m.b(cb)).getCause());
        assertFalse(m.lock.isLocked());
    }

    @Test
    public void simpleManagerRegistersDispatcherPerContext() {
        SimpleWindowLayoutManager m = new SimpleWindowLayoutManager(comp);
        Activity act = activity();
        b_2 c1 = new b_2(), c2 = new b_2(), other = new b_2();
        m.a(app, null, c1);
        m.a(app, null, c2);
        m.a(act, null, other);
        assertEquals(2, comp.ls.size());
        assertNull(c1.layout);
        comp.ls.get(0).accept(new WindowLayoutInfo(Arrays.asList("f")));
        assertSame(c1.layout, c2.layout);
        assertNull(other.layout);
        m.b(c1);
        assertEquals(2, comp.ls.size());
        m.b(c2);
        m.b(c2);
        assertEquals(1, comp.ls.size());
        assertSame(m.consumersByContext.get(act), comp.ls.get(0));
    }

    @Test
    public void noopBackendDeliversEmptyLayout() {
        NoopWindowLayoutBackend n = new NoopWindowLayoutBackend();
        b_2 cb = new b_2();
        n.a(app, null, cb);
        assertTrue(features(cb).isEmpty());
        n.b(cb);
        assertThrows(NullPointerException.class, () -> n.a(null, null, cb));
    }

    @Test
    public void dispatcherRedeliversCacheToDuplicateOnly() {
        WindowLayoutDispatcher d = new WindowLayoutDispatcher(app);
        b_2 cb = new b_2();
        d.addCallback(cb);
        assertNull(cb.layout);
        d.updateLayout(new WindowLayoutInfo(Arrays.asList("f")));
        Object first = cb.layout;
        cb.layout = null;
        d.addCallback(cb);
        assertSame(first, cb.layout);
        assertEquals(1, d.callbacks.size());
        d.removeCallback(new b_2());
        assertFalse(d.isCallbackSetEmpty());
    }
}
