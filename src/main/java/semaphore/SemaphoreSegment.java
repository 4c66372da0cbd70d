package semaphore;

import java.util.concurrent.atomic.AtomicReferenceArray;

import common.ItemHolder;
import kotlin.coroutines.CoroutineContext;
import runtime.Segment;

/**
 * A run of semaphore slots. Each slot is set independently through the atomic array.
 */
public final class SemaphoreSegment extends Segment {
    public final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment semaphoreSegment, int i) {
        super(id, semaphoreSegment, i);
        this.slots = new AtomicReferenceArray(SemaphoreConfig.segmentSize);
    }

    @Override
    public final int size() {
        return SemaphoreConfig.segmentSize;
    }

    @Override
    public final void cancelSlot(int i, CoroutineContext context) {
        ItemHolder itemHolder = SemaphoreConfig.cancelled;
        this.slots.set(i, itemHolder);
        onSlotCleared();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
    }

}
