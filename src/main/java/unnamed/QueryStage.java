package unnamed;

import java.util.Arrays;

/**
 * Asks one side (role byte) for its firmware version (kind 0, RACE 0x1C07; reply: status, role,
 * length, ASCII version) or its battery level (kind 1, RACE 0x0CD6; reply: status, role, level). A
 * level under the battery threshold ends the run with BATTERY_LEVEL_LOW.
 */
public final class QueryStage extends FotaStage2 {
    public final byte role;
    public final int kind;

    public QueryStage(DeviceSession session, byte role, int kind) {
        super(session);
        this.role = role;
        this.kind = kind;
        this.commandId = kind == 1 ? 0x0CD6 : 0x1C07;
        this.stageName = kind == 1 ? "00_TwsGetBattery" : "00_GetAgentClientVersion";
    }

    @Override
    public void execute() {
        FotaPacket packet = new FotaPacket(new byte[] {this.role}, (byte) 0x5A, this.commandId);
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
        byte replyRole = packet[7];
        if (this.kind == 1) {
            int level = packet[8] & 0xFF;
            this.session.notifyBatteryStatus(level, replyRole);
            if (level < this.session.getBatteryThreshold()) {
                this.errorCode = FotaResult.BATTERY_LEVEL_LOW;
            }
            return true;
        }
        byte[] version = Arrays.copyOfRange(packet, 9, 9 + (packet[8] & 0xFF));
        if (replyRole == DeviceRole2.AGENT.getId()) {
            this.session.notifyAgentData(version);
        } else {
            this.session.notifyPartnerData(version);
        }
        return true;
    }
}
