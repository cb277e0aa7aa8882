package unnamed;

/** A slot that a RuleBase gives out. */
public interface SlotRequest {
}
