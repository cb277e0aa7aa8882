package unnamed;

/**
 * Records a FOTA state on one side (agent when the flag is 1, else partner): RACE 0x1C06 with the
 * role and the 16-bit state, low byte first; reply: status, role. 0x0300 program started, 0x0301
 * erased, 0x0310 programming, 0x0311 image written and checked.
 */
public final class ResponseStage extends FotaStage2 {
    public final int state;
    public final byte role;

    public ResponseStage(DeviceSession session, int state, int agent) {
        super(session);
        this.state = state;
        this.role = agent == 1 ? DeviceRole2.AGENT.getId() : DeviceRole2.PARTNER.getId();
        this.commandId = 0x1C06;
        this.stageName = "WriteState_" + Integer.toHexString(state) + "_" + this.role;
    }

    @Override
    public void execute() {
        FotaPacket packet = new FotaPacket(new byte[] {this.role, (byte) this.state, (byte) (this.state >> 8)}, (byte) 0x5A, this.commandId);
        this.outQueue.offer(packet);
        this.packetsByKey.put(this.stageName, packet);
    }

    @Override
    public boolean handleResponse(byte[] packet, byte status, int raceType) {
        FotaPacket request = (FotaPacket) this.packetsByKey.get(this.stageName);
        if (request.isDone() || status != 0 || packet[7] != this.role) {
            return false;
        }
        request.markDone();
        return true;
    }
}
