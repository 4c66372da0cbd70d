// Stand-in for the language runtime's parameter null check.
package W0;

import runtime.Intrinsics;

public final class i_2 {
    private i_2() {
    }

    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
