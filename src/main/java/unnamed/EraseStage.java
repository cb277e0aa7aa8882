package unnamed;

/** A kind of FOTA stage the progress is spread over; the relay run queues none. */
public abstract class EraseStage extends FotaStage2 {
    protected EraseStage(DeviceSession session) {
        super(session);
    }
}
