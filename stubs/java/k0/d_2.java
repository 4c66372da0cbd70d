// Stand-in for the window library's consumer subscription: calling a on b with c unsubscribes.
package k0;

import java.lang.reflect.Method;

public final class d_2 {
    public final Method a;
    public final Object b;
    public final Object c;

    public d_2(Method a, Object b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
