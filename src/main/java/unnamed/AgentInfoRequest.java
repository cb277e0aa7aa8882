/*
 * Builds one device query, either the client version or the battery level, and interprets its
 * reply. kind 1 selects the battery query and kind 0 the version query in all three methods. The
 * constructor sets the tag, race id and race type. send() queues a one-byte packet under that tag.
 * onResponse() later fetches the same packet by tag and records success or failure on it. It then
 * either stores the agent or partner version in the session and notifies version listeners, or
 * compares the battery level with the session threshold and records an error when it is low.
 */
package unnamed;

import java.util.Collection;
import java.util.Locale;

public final class AgentInfoRequest extends BaseEraseCommand {
    /**
     * Selects the query: 1 for battery, 0 for version; read again by send() and onResponse().
     */
    public final int kind;
    /**
     * Sent as the single payload byte of the packet.
     */
    public final byte agentType;

    public AgentInfoRequest(Session session, byte agentType, int kind) {
        super(session);
        this.kind = kind;
        this.agentType = agentType;
        switch (kind) {
            case 1:
                BudRole.AGENT.getId();
                this.tag = "00_TwsGetBatery";
                this.raceId = 3286;
                this.raceType = 93;
                return;
            default:
                BudRole.AGENT.getId();
                this.tag = "00_GetAgentClientVersion";
                this.raceId = 7175;
                this.raceType = 93;
                // Only the version query sets commandType.
                this.commandType = ClientVersionCommand.GetAgentClientVersion;
                return;
        }
    }

    @Override
    public final void send() {
        switch (this.kind) {
            case 0: {
                // Both branches build the same packet: payload agentType, byte 90, and the race id
                // chosen in the constructor.
                CommandPacket2 packet = new CommandPacket2(new byte[]{this.agentType}, (byte) 90, this.raceId);
                this.commandQueue.offer(packet);
                // Stored under the tag so onResponse() can find this packet again, so send() must
                // run before the reply is handled.
                this.commandMap.put(this.tag, packet);
                return;
            }
            default: {
                CommandPacket2 packet = new CommandPacket2(new byte[]{this.agentType}, (byte) 90, this.raceId);
                this.commandQueue.offer(packet);
                this.commandMap.put(this.tag, packet);
                return;
            }
        }
    }

    @Override
    public final void onResponse(int resp, byte[] raw, byte status, int ev) {
        // Status 0 means success; any other status marks the packet NotSend and the payload is
        // ignored.
        switch (this.kind) {
            case 0: {
                LogFormat.logValue("resp status: ", status, this.logger, this.tag);
                CommandPacket2 packet = (CommandPacket2) this.commandMap.get(this.tag);
                if (status != 0) {
                    packet.status = SendStatus.NotSend;
                    return;
                }
                packet.status = SendStatus.Success;
                // Version reply layout: byte 7 is the role, byte 8 the string length, and the
                // string starts at byte 9; for example, length 5 copies bytes 9 to 13.
                byte role = raw[7];
                byte lenBytes = raw[8];
                // A zero length still marks the packet Success but leaves both stored versions
                // unchanged.
                if (lenBytes != 0) {
                    byte[] bytes = new byte[lenBytes];
                    System.arraycopy(raw, 9, bytes, 0, lenBytes);
                    if (role == BudRole.AGENT.getId()) {
                        this.session.agentVersion = ByteUtil.bytesToString(bytes);
                        ListenerRegistry registry = this.session.listenerRegistry;
                        byte id = BudRole.AGENT.getId();
                        String version = this.session.agentVersion;
                        // Null listener entries are skipped; every other listener receives the
                        // role id and the version just stored.
                        for (FotaCallback callback : (Collection<FotaCallback>) registry.listeners.values()) {
                            if (callback != null) {
                                callback.onVersionRead(id, version);
                            }
                        }
                        return;
                    } else {
                        if (role == BudRole.PARTNER.getId()) {
                            this.session.partnerVersion = ByteUtil.bytesToString(bytes);
                            ListenerRegistry registry = this.session.listenerRegistry;
                            byte id = BudRole.PARTNER.getId();
                            String version = this.session.partnerVersion;
                            for (FotaCallback callback : (Collection<FotaCallback>) registry.listeners.values()) {
                                if (callback != null) {
                                    callback.onVersionRead(id, version);
                                }
                            }
                            return;
                        }
                        // A role that matches neither the agent nor the partner id is ignored.
                        return;
                    }
                }
                return;
            }
            default: {
                LogFormat.logValue("resp status: ", status, this.logger, this.tag);
                CommandPacket2 packet = (CommandPacket2) this.commandMap.get(this.tag);
                if (status != 0) {
                    packet.status = SendStatus.NotSend;
                    return;
                }
                packet.status = SendStatus.Success;
                byte agentOrClient = raw[7];
                // Battery reply layout: byte 7 says agent or client, and byte 8 is the level.
                byte batteryStatus = raw[8];
                LogFormat.appendAndLog(new StringBuilder("battery thrd: "), this.session.batteryThreshold, this.session.logger, "AirohaRaceFotaMgr");
                ListenerRegistry registry = this.listenerRegistry;
                // Masking with 255 reads the level as 0 to 255, so byte -56 becomes 200 before the
                // comparison; with threshold 30, a level of 25 counts as low.
                if ((batteryStatus & 255) < this.session.batteryThreshold) {
                    for (FotaCallback callback : (Collection<FotaCallback>) registry.listeners.values()) {
                        if (callback != null) {
                            // Listeners of kind 0 are skipped; for the others, the target is cast
                            // to Session and BATTERY_LOW is reported to its errorReporter.
                            switch (callback.kind) {
                                case 0:
                                    continue;
                                default:
                                    ((Session) callback.target).errorReporter.report(BatteryAlert.BATTERY_LOW);
                                    continue;
                            }
                        }
                    }
                    // A low level also clears batteryOk and records the error code on this
                    // command.
                    this.session.batteryOk = false;
                    this.errorOccurred = true;
                    this.errorCode = BatteryAlert.BATTERY_LOW;
                } else {
                    this.session.batteryOk = true;
                }
                Locale locale = Locale.US;
                this.logger.d(this.tag, LogFormat.joinValues(agentOrClient, batteryStatus, "agentOrClient: ", ", batteryStatus: "));
                for (FotaCallback callback : (Collection<FotaCallback>) registry.listeners.values()) {}
                return;
            }
        }
    }
}
