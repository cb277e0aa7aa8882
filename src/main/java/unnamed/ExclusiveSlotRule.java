package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Slot that can be taken only while it holds no value; releasing it clears the value.
 */
public final class ExclusiveSlotRule extends RuleBase {
    public final AtomicReference holder = new AtomicReference<>(null);

    @Override
    public final boolean tryAcquire(SlotRequest slot) {
        AtomicReference holder = this.holder;
        if (!holder.compareAndSet(null, SentinelValues.NONE)) {
            return false;
        }
        return true;
    }

    @Override
    public final CoroutineScopeMarker[] release(SlotRequest slot) {
        holder.set(null);
        return Effects.EMPTY;
    }
}
