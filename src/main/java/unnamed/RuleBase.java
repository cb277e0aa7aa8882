package unnamed;

/** A rule over slots: tryAcquire takes one, release gives it back with the continuations to resume. */
public abstract class RuleBase {
    public abstract boolean tryAcquire(SlotRequest slot);

    public abstract CoroutineScopeMarker[] release(SlotRequest slot);
}
