// Stand-in for the language runtime's function-reference base: a bound method reference's description.
package W0;

public abstract class g_2 {
    public final Object b;

    protected g_2(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        this.b = receiver;
    }
}
