// Stand-in for a precondition helper: a value must be a finite number.
package validation;

public final class Checks {
    private Checks() {
    }

    public static void checkValue(String name, float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException(name + " must be finite, but was " + value);
        }
    }
}
