// Stand-in for the coroutine runtime's Segment: one numbered run of slots linked to the previous run.
package runtime;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.CoroutineContext;

public abstract class Segment {
    public final long id;
    public final AtomicInteger clearedSlots = new AtomicInteger();

    protected Segment(long id, Segment prev, int pointers) {
        this.id = id;
    }

    public abstract int size();

    public abstract void cancelSlot(int index, CoroutineContext context);

    // Counts one more slot as cleared.
    public void onSlotCleared() {
        clearedSlots.incrementAndGet();
    }
}
