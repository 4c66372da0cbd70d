// Stand-in for the language runtime's empty list.
package L0;

import java.util.Collections;
import java.util.List;

public final class q {
    public static final List a = Collections.emptyList();

    private q() {
    }
}
