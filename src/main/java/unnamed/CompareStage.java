package unnamed;

/**
 * Asks both sides for their FOTA states (RACE 0x1C12; reply: status, agent state, partner state,
 * 16 bits each, low byte first). When both are past erasing (0x0301 or 0x0310), an earlier run
 * stopped while programming: the compare and erase stages are left out (CompareErase_stages).
 */
public final class CompareStage extends FotaStage2 {
    public CompareStage(DeviceSession session) {
        super(session);
        this.commandId = 0x1C12;
        this.stageName = "11_CompareAgentPartition";
    }

    @Override
    public void execute() {
        FotaPacket packet = new FotaPacket(new byte[0], (byte) 0x5A, this.commandId);
        this.outQueue.offer(packet);
        this.packetsByKey.put(this.stageName, packet);
    }

    @Override
    public boolean handleResponse(byte[] packet, byte status, int raceType) {
        FotaPacket request = (FotaPacket) this.packetsByKey.get(this.stageName);
        if (request.isDone() || status != 0) {
            return false;
        }
        request.markDone();
        int agentState = ByteUtils.bytesToShort(packet[8], packet[7]) & 0xFFFF;
        int partnerState = ByteUtils.bytesToShort(packet[10], packet[9]) & 0xFFFF;
        boolean resumable = (agentState == 0x0301 || agentState == 0x0310) && (partnerState == 0x0301 || partnerState == 0x0310);
        this.skipType = resumable ? StageGroup.CompareErase_stages : StageGroup.None;
        return true;
    }
}
