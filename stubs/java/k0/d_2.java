// Stand-in for the window library's consumer subscription: calling a on b with c unsubscribes.
package k0;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class d_2 {
    public final Call a;
    public final Object b;
    public final Object c;

    public d_2(Method a, Object b, Object c) {
        this.a = new Call(a);
        this.b = b;
        this.c = c;
    }

    /** Calls the method and throws what it throws, unwrapped. */
    public static final class Call {
        private final Method method;

        Call(Method method) {
            this.method = method;
        }

        public Object invoke(Object target, Object[] args) throws Throwable {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
