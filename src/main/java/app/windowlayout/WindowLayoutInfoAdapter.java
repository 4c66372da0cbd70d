/*
 * Kotlin function reference of arity one, bound to a WindowLayoutDispatcher.
 */
package app.windowlayout;

import androidx.window.extensions.layout.WindowLayoutInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Function handed to the consumer adapter. Each WindowLayoutInfo it receives goes to the
 * dispatcher's updateLayout.
 */
public final class WindowLayoutInfoAdapter extends FunctionReferenceImpl implements Function1 {
    public WindowLayoutInfoAdapter(WindowLayoutDispatcher windowLayoutDispatcher) {
        // Records arity 1, the bound dispatcher as receiver, and accept's name and JVM signature
        // as the reference's metadata.
        super(1, windowLayoutDispatcher, WindowLayoutDispatcher.class, "accept", "accept(Landroidx/window/extensions/layout/WindowLayoutInfo;)V", 0);
    }

    @Override
    public final Object invoke(Object obj) {
        WindowLayoutInfo windowLayoutInfo = (WindowLayoutInfo) obj;
        Intrinsics.checkNotNullParameter(windowLayoutInfo, "p0");
        ((WindowLayoutDispatcher) this.receiver).updateLayout(windowLayoutInfo);
        // Function1 must return a value; Unit stands for none.
        return Unit.INSTANCE;
    }
}
