// Stand-in for the fragment library's back-press dispatcher: keeps the callbacks hooked to it.
package androidx.fragment.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class G_2 {
    public final List<Object> callbacks = new CopyOnWriteArrayList<>();
}
