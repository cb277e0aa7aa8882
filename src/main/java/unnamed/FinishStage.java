package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Has one side (role byte) check the image it was given: RACE 0x1C01 with the role, the image
 * length (4 bytes, low first) and the image's SHA-256; reply: status (0 when the flash holds that
 * image), role.
 */
public final class FinishStage extends FotaStage2 {
    public final byte role;

    public FinishStage(DeviceSession session, byte role) {
        super(session);
        this.role = role;
        this.commandId = 0x1C01;
        this.stageName = "31_CheckIntegrity_" + role;
    }

    @Override
    public void execute() {
        boolean left = (this.role == DeviceRole2.AGENT.getId()) == this.session.isAgent();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        for (Object block : (left ? leftMap : rightMap).values()) {
            image.write(((ErasePartitionInfo) block).data, 0, ((ErasePartitionInfo) block).size);
        }
        byte[] payload = new byte[37];
        payload[0] = this.role;
        System.arraycopy(ByteUtils.toBytes(image.size()), 0, payload, 1, 4);
        System.arraycopy(Sha2Hash.digest(image.toByteArray()), 0, payload, 5, 32);
        FotaPacket packet = new FotaPacket(payload, (byte) 0x5A, this.commandId);
        this.outQueue.offer(packet);
        this.packetsByKey.put(this.stageName, packet);
    }

    @Override
    public boolean handleResponse(byte[] packet, byte status, int raceType) {
        FotaPacket request = (FotaPacket) this.packetsByKey.get(this.stageName);
        if (request.isDone() || packet[7] != this.role) {
            return false;
        }
        request.markDone();
        if (status != 0) {
            this.errorCode = FotaResult.ERROR_STATUS;
        }
        return true;
    }
}
