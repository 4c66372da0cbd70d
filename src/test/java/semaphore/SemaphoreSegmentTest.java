/*
 * Checks SemaphoreSegment against SemaphoreConfig: the slot count and slot array length both equal
 * SemaphoreConfig.segmentSize, onCancellation stores the shared cancelled marker in the given slot
 * while untouched slots stay null, an index equal to the size throws, and toString starts with the
 * id.
 */
package semaphore;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SemaphoreSegmentTest {
    @Test
    public void segmentSizedFromConfigAndCancelsSlots() {
        int n = SemaphoreConfig.segmentSize;
        SemaphoreSegment prev = new SemaphoreSegment(0, null, 0);
        SemaphoreSegment s = new SemaphoreSegment(7, prev, 2);
        assertEquals(n, s.getNumberOfSlots());
        assertEquals(n, s.slots.length());
        s.onCancellation(n - 1, null, null);
        s.onCancellation(3, null, null);
        assertSame(SemaphoreConfig.cancelled, s.slots.get(n - 1));
        assertNull(s.slots.get(0));
        assertThrows(IndexOutOfBoundsException.class, () -> s.onCancellation(n, null, null));
        assertTrue(s.toString().startsWith("SemaphoreSegment[id=7,"));
    }
}
