package unnamed;

/**
 * Tells the device the host cancels the run (RACE 0x1C03: 7, 3 for both sides or 1 for the agent,
 * reason 0). The stage never completes: the retry that follows reports the cancel to the listeners.
 */
public final class CancelStage extends FotaStage2 {
    public final boolean dual;

    public CancelStage(DeviceSession session, boolean dual) {
        super(session);
        this.dual = dual;
        this.commandId = 0x1C03;
        this.stageName = "CancelFota";
    }

    @Override
    public void execute() {
        FotaPacket packet = new FotaPacket(new byte[] {7, (byte) (this.dual ? 3 : 1), 0}, (byte) 0x5A, this.commandId);
        this.outQueue.offer(packet);
        this.packetsByKey.put(this.stageName, packet);
    }

    @Override
    public boolean handleResponse(byte[] packet, byte status, int raceType) {
        ((FotaPacket) this.packetsByKey.get(this.stageName)).markDone();
        return true;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }
}
