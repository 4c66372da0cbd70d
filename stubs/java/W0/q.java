// Stand-in for the language runtime's class-reference lookup; a Java Class serves as the reference.
package W0;

public final class q {
    private q() {
    }

    public static Class a(Class type) {
        return type;
    }
}
