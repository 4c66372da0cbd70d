// Stand-in for the language runtime's function-reference base: a bound method reference's description.
package W0;

public abstract class g_2 {
    public final int arity;
    public final Object b;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;

    protected g_2(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        this.arity = arity;
        this.b = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
