package semaphore;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * Shared slot markers and sizing used by SemaphoreSegment.
 */
public abstract class SemaphoreConfig {

    public static final int maxSpinCycles = SystemPropsKt.systemProp("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 1, Integer.MAX_VALUE);
    public static final Symbol permit = new Symbol("PERMIT");
    public static final Symbol taken = new Symbol("TAKEN");
    public static final Symbol broken = new Symbol("BROKEN");
    public static final Symbol cancelled = new Symbol("CANCELLED");
    /**
     * SemaphoreSegment sizes its slot array and reports getNumberOfSlots() from this one value, so
     * the two always agree.
     */
    public static final int segmentSize = SystemPropsKt.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16, 1, Integer.MAX_VALUE);
}
