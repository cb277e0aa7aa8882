package unnamed;

/** A kind of FOTA stage the progress is spread over; the relay run queues none. */
public abstract class PartnerRetryStage extends FotaStage2 {
    protected PartnerRetryStage(DeviceSession session) {
        super(session);
    }
}
