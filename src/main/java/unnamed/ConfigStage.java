package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * One setting-up step of a FOTA run, by kind:
 * 1 commit both sides, 9 commit the agent (RACE 0x1C02 with 3 or 1; reply: status, agent state,
 * partner state); 5 the agent's FOTA state (RACE 0x1C04; reply: status, state); 6 both sides'
 * states (RACE 0x1C12; reply: status, agent state, partner state) - states are 16 bits, low byte
 * first, and go to the manager; 2 where each side's FOTA partition is (RACE 0x1C0C with the role;
 * reply: status, role, address, length, 4 bytes each, low first).
 * These make no request: 10 cuts the two images into 4 KB blocks at their partitions' addresses;
 * 8 marks the blocks the compare found different for erasing, 7 marks none; both count the erase
 * and program requests the progress is spread over.
 */
public final class ConfigStage extends FotaStage2 {
    public final int kind;

    public ConfigStage(DeviceSession session, int kind) {
        super(session);
        this.kind = kind;
        switch (kind) {
            case 1:
            case 9:
                this.commandId = 0x1C02;
                break;
            case 5:
                this.commandId = 0x1C04;
                break;
            case 6:
                this.commandId = 0x1C12;
                break;
            case 2:
                this.commandId = 0x1C0C;
                break;
            default:
                break;
        }
        this.stageName = "Config_" + kind;
    }

    @Override
    public void execute() {
        switch (this.kind) {
            case 1:
                queue("commit", new byte[] {3});
                return;
            case 9:
                queue("commit", new byte[] {1});
                return;
            case 5:
                queue("state", new byte[] {DeviceRole2.AGENT.getId()});
                return;
            case 6:
                queue("states", new byte[0]);
                return;
            case 2:
                queue(String.valueOf(DeviceRole2.AGENT.getId()), new byte[] {DeviceRole2.AGENT.getId()});
                queue(String.valueOf(DeviceRole2.PARTNER.getId()), new byte[] {DeviceRole2.PARTNER.getId()});
                return;
            case 10:
                buildBlocks();
                return;
            default:
                planErase(this.kind == 8);
        }
    }

    private void queue(String key, byte[] payload) {
        FotaPacket packet = new FotaPacket(payload, (byte) 0x5A, this.commandId);
        this.outQueue.offer(packet);
        this.packetsByKey.put(key, packet);
    }

    @Override
    public boolean handleResponse(byte[] packet, byte status, int raceType) {
        if (status != 0) {
            return false;
        }
        if (this.kind == 2) {
            FotaPacket request = (FotaPacket) this.packetsByKey.get(String.valueOf(packet[7]));
            if (request == null || request.isDone()) {
                return false;
            }
            request.markDone();
            partitionAddress[packet[7]] = ByteUtils.bytesToInt(Arrays.copyOfRange(packet, 8, 12));
            partitionLength[packet[7]] = ByteUtils.bytesToInt(Arrays.copyOfRange(packet, 12, 16));
            return true;
        }
        FotaPacket request = (FotaPacket) this.packetsByKey.values().iterator().next();
        if (request.isDone()) {
            return false;
        }
        request.markDone();
        byte[] agentState = Arrays.copyOfRange(packet, 7, 9);
        if (this.kind == 1 || this.kind == 6) {
            this.session.handleTwsQueriedStates(agentState, Arrays.copyOfRange(packet, 9, 11));
        } else {
            this.session.handleQueriedStates(agentState);
        }
        return true;
    }

    /** The left image goes to the agent's partition when the agent is the left side. */
    private void buildBlocks() {
        byte leftRole = this.session.isAgent() ? DeviceRole2.AGENT.getId() : DeviceRole2.PARTNER.getId();
        try {
            leftMap = blocksOf(this.session.getAgentInput(), leftRole);
            rightMap = blocksOf(this.session.getPartnerInput(), (byte) (1 - leftRole));
        } catch (IOException e) {
            this.logger.e(e);
            this.session.notifyFotaError(e.getMessage());
            this.errorCode = FotaResult.FOTA_BIN_FILE_NOT_FOUND;
        }
    }

    private LinkedHashMap blocksOf(InputStream input, byte role) throws IOException {
        input.skip(FotaStage.offset);
        byte[] image = input.readAllBytes();
        LinkedHashMap blocks = new LinkedHashMap();
        if (image.length > partitionLength[role]) {
            this.errorCode = FotaResult.FOTA_BIN_FILE_SIZE_TOO_LARGE;
            return blocks;
        }
        for (int start = 0; start < image.length; start += FotaStage.blockSize) {
            byte[] data = Arrays.copyOfRange(image, start, Math.min(image.length, start + FotaStage.blockSize));
            ErasePartitionInfo block = new ErasePartitionInfo(partitionAddress[role] + start, data, data.length);
            blocks.put(ByteUtils.toHexString("", block.address), block);
        }
        return blocks;
    }

    private void planErase(boolean erase) {
        int leftErase = 0;
        int rightErase = 0;
        for (Object block : leftMap.values()) {
            ((ErasePartitionInfo) block).active = erase && ((ErasePartitionInfo) block).isDiff;
            leftErase += ((ErasePartitionInfo) block).active ? 1 : 0;
        }
        for (Object block : rightMap.values()) {
            ((ErasePartitionInfo) block).active = erase && ((ErasePartitionInfo) block).isDiff;
            rightErase += ((ErasePartitionInfo) block).active ? 1 : 0;
        }
        agentSize = Math.max(leftErase, rightErase);
        partnerSize = PartnerProgressStage.countPackets();
    }
}
