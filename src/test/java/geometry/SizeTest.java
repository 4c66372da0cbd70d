/*
 * Checks that Size rejects non-finite width or height, naming the bad field in the message, and
 * that equality, hashing and toString work on the two float values.
 */
package geometry;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizeTest {
    @Test
    public void rejectsNonFiniteDimensions() {
        assertTrue(assertThrows(IllegalArgumentException.class, () -> new Size(Float.NaN, 1)).getMessage().contains("width"));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> new Size(1, Float.POSITIVE_INFINITY)).getMessage().contains("height"));
    }

    @Test
    public void equalityIsByValue() {
        assertEquals(new Size(2, 3), new Size(2, 3));
        // Positive and negative zero widths count as equal.
        assertEquals(new Size(0f, 1), new Size(-0f, 1));
        assertNotEquals(new Size(2, 3), new Size(3, 2));
        // Swapped dimensions are unequal yet share a hash code, so the hash does not depend on
        // order.
        assertEquals(new Size(2, 3).hashCode(), new Size(3, 2).hashCode());
        // toString prints width, then "x", then height, each in Java's float form.
        assertEquals("2.0x3.5", new Size(2, 3.5f).toString());
    }
}
