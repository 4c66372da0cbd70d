// Stand-in for the coroutine runtime's system-property reader (int property with a default and a range).
package runtime;

public final class SystemProps {
    private SystemProps() {
    }

    /**
     * Mask bit 4 means min was not given (default 1), bit 8 that max was not given (default
     * Integer.MAX_VALUE). An unset property gives def; a set one must parse and lie in min..max.
     */
    public static int intProperty(String name, int def, int min, int max, int mask) {
        if ((mask & 4) != 0) {
            min = 1;
        }
        if ((mask & 8) != 0) {
            max = Integer.MAX_VALUE;
        }
        String value = System.getProperty(name);
        if (value == null) {
            return def;
        }
        int parsed;
        try {
            parsed = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        if (parsed < min || parsed > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + "'");
        }
        return parsed;
    }
}
