package unnamed;

/** Why something happened (TimedReason). */
public enum ReasonCode {
    REASON_UNKNOWN
}
