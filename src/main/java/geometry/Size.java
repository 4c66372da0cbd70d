/*
 * Immutable pair of float dimensions that compares by value and prints as width, a literal x, then
 * height.
 */
package geometry;

import validation.Checks;

public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        // Each dimension goes through Checks.checkValue under its own name before it is stored, so
        // width is checked before height.
        Checks.checkValue("width", width);
        this.width = width;
        Checks.checkValue("height", height);
        this.height = height;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Size)) {
            return false;
        } else {
            Size other = (Size) o;
            return other.width == this.width && other.height == this.height;
        }
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);
    }

    @Override
    public final String toString() {
        // Float concatenation keeps the decimal part, so a 1920 by 1080 size prints as
        // 1920.0x1080.0.
        return width + "x" + height;
    }
}
