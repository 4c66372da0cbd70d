package app.windowlayout;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.ArrayList;

import n0.j_2;

/**
 * Only static helpers; the private constructor keeps the class from being instantiated.
 */
public final class WindowLayoutInfoConverter {
    private WindowLayoutInfoConverter() {
    }

    /**
     * Converts an extension layout into the library's layout, carrying its display features over
     * in order. The context is not needed for that.
     */
    public static j_2 convert(Context context, WindowLayoutInfo windowLayoutInfo) {
        // new ArrayList copies the features, so later changes to the extension's list do not show
        // here.
        return new j_2(new ArrayList(windowLayoutInfo.getDisplayFeatures()));
    }
}
