// Stand-in for Flutter's ViewUtils: the visitor type and the two view tests its hierarchy walks use.
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    public interface ViewVisitor {
        boolean run(View view);
    }

    // Whether the view has focus (the test of childHasFocus).
    public static boolean a(View view) {
        return view.hasFocus();
    }

    // Whether the view is an instance of one of the types (the test of hasChildViewOfType).
    public static boolean b(Class[] types, View view) {
        for (Class type : types) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }
}
