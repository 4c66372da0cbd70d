package app.windowlayout;

import V0.l_2;

import W0.g_2;
import W0.i_2;

import androidx.window.extensions.layout.WindowLayoutInfo;

/**
 * Function handed to the executor. Each WindowLayoutInfo it receives goes to the dispatcher's
 * updateLayout.
 */
public final class WindowLayoutInfoAdapter extends g_2 implements l_2 {
    public WindowLayoutInfoAdapter(WindowLayoutDispatcher windowLayoutDispatcher) {
        super(1, windowLayoutDispatcher, WindowLayoutDispatcher.class, "accept", "accept(Landroidx/window/extensions/layout/WindowLayoutInfo;)V", 0);
    }

    @Override
    public final Object invoke(Object obj) {
        WindowLayoutInfo windowLayoutInfo = (WindowLayoutInfo) obj;
        i_2.e(windowLayoutInfo, "p0");
        ((WindowLayoutDispatcher) this.b).updateLayout(windowLayoutInfo);
        return K0.i_2.a;
    }
}
