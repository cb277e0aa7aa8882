package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Writes the blocks the compare found different to both sides: RACE 0x0432 with the role, the
 * flash address (4 bytes, low first) and up to 512 bytes of data; reply: status, role, address.
 */
public final class PartnerProgressStage extends FotaStage2 {
    public static final int CHUNK = 512;

    public PartnerProgressStage(DeviceSession session) {
        super(session);
        this.commandId = 0x0432;
        this.stageName = "22_TwsProgram";
    }

    public static int countPackets() {
        int count = 0;
        for (LinkedHashMap side : new LinkedHashMap[] {leftMap, rightMap}) {
            for (Object block : side.values()) {
                if (((ErasePartitionInfo) block).isDiff) {
                    count += (((ErasePartitionInfo) block).size + CHUNK - 1) / CHUNK;
                }
            }
        }
        return count;
    }

    @Override
    public void execute() {
        byte leftRole = this.session.isAgent() ? DeviceRole2.AGENT.getId() : DeviceRole2.PARTNER.getId();
        queueSide(leftMap, leftRole);
        queueSide(rightMap, (byte) (1 - leftRole));
    }

    private void queueSide(LinkedHashMap side, byte role) {
        for (Object value : side.values()) {
            ErasePartitionInfo block = (ErasePartitionInfo) value;
            if (!block.isDiff) {
                continue;
            }
            int address = ByteUtils.bytesToInt(block.address);
            for (int start = 0; start < block.size; start += CHUNK) {
                byte[] data = Arrays.copyOfRange(block.data, start, Math.min(block.size, start + CHUNK));
                byte[] payload = new byte[5 + data.length];
                payload[0] = role;
                System.arraycopy(ByteUtils.toBytes(address + start), 0, payload, 1, 4);
                System.arraycopy(data, 0, payload, 5, data.length);
                FotaPacket packet = new FotaPacket(payload, (byte) 0x5A, this.commandId);
                this.outQueue.offer(packet);
                this.packetsByKey.put(role + ByteUtils.toHexString("", ByteUtils.toBytes(address + start)), packet);
            }
        }
    }

    @Override
    public boolean handleResponse(byte[] packet, byte status, int raceType) {
        FotaPacket request = (FotaPacket) this.packetsByKey.get(packet[7] + ByteUtils.toHexString("", Arrays.copyOfRange(packet, 8, 12)));
        if (request == null || request.isDone() || status != 0) {
            return false;
        }
        request.markDone();
        this.responseCount++;
        return true;
    }
}
