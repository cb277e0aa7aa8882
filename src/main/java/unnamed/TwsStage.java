package unnamed;

/** A kind of FOTA stage the progress is spread over; the relay run queues none. */
public abstract class TwsStage extends FotaStage2 {
    protected TwsStage(DeviceSession session) {
        super(session);
    }
}
