// Stand-in for the window library's WindowLayoutInfo (its display features).
package n0;

import java.util.List;

public final class j_2 {
    public final List a;

    public j_2(List a) {
        this.a = a;
    }
}
