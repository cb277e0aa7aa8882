/*
 * Pairs a long timestamp with a ReasonCode in two final fields.
 */
package unnamed;

public final class TimedReason {
   public final long timestamp;
   public final ReasonCode reason;

   static {
      ReasonCode defaultReason = ReasonCode.REASON_UNKNOWN;
   }

   public TimedReason(long timestamp, ReasonCode reason) {
      this.timestamp = timestamp;
      this.reason = reason;
   }
}
