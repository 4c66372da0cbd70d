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
        assertEquals(n, s.size());
        assertEquals(n, s.slots.length());
        s.cancelSlot(n - 1, null);
        s.cancelSlot(3, null);
        assertSame(SemaphoreConfig.cancelled, s.slots.get(n - 1));
        assertNull(s.slots.get(0));
        assertThrows(IndexOutOfBoundsException.class, () -> s.cancelSlot(n, null));
        assertTrue(s.toString().startsWith("SemaphoreSegment[id=7,"));
    }
}
