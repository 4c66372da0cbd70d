// Stand-in for the language runtime's Unit: the one unit value.
package K0;

public final class i_2 {
    public static final i_2 a = new i_2();

    private i_2() {
    }
}
