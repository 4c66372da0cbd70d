package semaphore;

import common.ItemHolder;
import runtime.SystemProps;

/**
 * Shared slot markers and sizing used by SemaphoreSegment.
 */
public abstract class SemaphoreConfig {

    public static final int maxSpinCycles = SystemProps.intProperty("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
    public static final ItemHolder permit = new ItemHolder(19, "PERMIT");
    public static final ItemHolder taken = new ItemHolder(19, "TAKEN");
    public static final ItemHolder broken = new ItemHolder(19, "BROKEN");
    public static final ItemHolder cancelled = new ItemHolder(19, "CANCELLED");
    /**
     * SemaphoreSegment sizes its slot array and reports size() from this one value, so the two
     * always agree.
     */
    public static final int segmentSize = SystemProps.intProperty("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
}
