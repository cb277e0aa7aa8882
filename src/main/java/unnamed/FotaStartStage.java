/*
 * First FOTA stage. It queues one start packet that names a target unit and its role id, then
 * settles that packet from the device's reply. execute must run before handleResponse, because
 * handleResponse looks up the packet stored under stageName. FotaPacket.active is a static flag
 * shared by all packets: it is set when the packet is sent and cleared by a failed reply.
 */
package unnamed;

public final class FotaStartStage extends FotaStage2 {
    public final boolean useAlternate;

    public FotaStartStage(DeviceSession deviceSession, boolean useAlternate) {
        super(deviceSession);
        this.commandId = 7176;
        this.useAlternate = useAlternate;
        this.raceType = 93;
        this.stageName = "FotaStage_00_Start";
    }

    @Override
    public void execute() {
        this.logger.d("", "fota_step = FOTA Start");
        int unitId = 0;
        byte output = 0;
        // Unit id 3 selects the alternate target (the partner) and 1 the default (the agent). The
        // second byte is that target's role id.
        if (this.useAlternate) {
            unitId = 3;
            output = (byte) this.session.getPartnerStage().type.getId();
        } else {
            unitId = 1;
            output = (byte) this.session.getAgentStage().type.getId();
        }
        FotaPacket startPacket = new FotaPacket(new byte[]{(byte) unitId, output}, (byte) 90, 7176);
        FotaPacket.active = true;
        this.outQueue.offer(startPacket);
        // The packet is stored under the stage name so that handleResponse can find it again.
        this.packetsByKey.put(this.stageName, startPacket);
    }

    @Override
    public boolean handleResponse(byte[] responseData, byte responseCode, int offset) {
        FotaPacket startPacket = (FotaPacket) this.packetsByKey.get(this.stageName);
        if (startPacket.isDone()) {
            return false;
        }
        if (responseCode == 0) {
            startPacket.markDone();
        } else {
            FotaPacket.active = false;
        }
        return true;
    }
}
