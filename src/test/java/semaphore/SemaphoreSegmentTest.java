package semaphore;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SemaphoreSegmentTest {
    @Test
    public void segmentSizedFromConfigAndCancelsSlots() {
        assertEquals(16, SemaphoreConfig.segmentSize);
        assertEquals(100, SemaphoreConfig.maxSpinCycles);
        assertEquals("<CANCELLED>", SemaphoreConfig.cancelled.toString());
        SemaphoreSegment prev = new SemaphoreSegment(0, null, 0);
        SemaphoreSegment s = new SemaphoreSegment(7, prev, 2);
        assertEquals(16, s.size());
        assertEquals(16, s.slots.length());
        s.cancelSlot(15, null);
        s.cancelSlot(3, null);
        assertSame(SemaphoreConfig.cancelled, s.slots.get(15));
        assertNull(s.slots.get(0));
        assertEquals(2, s.clearedSlots.get());
        assertThrows(IndexOutOfBoundsException.class, () -> s.cancelSlot(16, null));
        assertTrue(s.toString().startsWith("SemaphoreSegment[id=7,"));
    }
}
