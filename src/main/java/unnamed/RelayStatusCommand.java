/*
 * Stage command that sends its payload as one request and records the device's status answer on
 * the stored packet.
 */
package unnamed;

public final class RelayStatusCommand extends StageCommand {
    public byte[] payload;

    @Override
    public final void onStatusResponse(int commandId, byte[] packet, byte status, int packetType) {
        this.logger.d(this.tag, (this.isRelay ? "Relay" : "") + " resp status: " + ((int) status));
        // Relay commands report for the partner role, all others for the agent.
        DeviceRole deviceRole = this.isRelay ? DeviceRole.PARTNER : DeviceRole.AGENT;
        this.listener.onRoleStatus(deviceRole.getId(), status);
        // Relies on enqueueRequest having stored the packet under the same tag.
        CommandPacket commandPacket = (CommandPacket) this.packetMap.get(this.tag);
        if (status == 0) {
            commandPacket.status = SendStatus.Success;
        } else {
            commandPacket.status = SendStatus.NotSend;
        }
    }

    public RelayStatusCommand(StageContext stageContext) {
        super(stageContext);
    }

    @Override
    public final void enqueueRequest() {
        byte[] data = this.payload;
        // For example, a 3-byte payload gives a 5-byte request with the payload at indexes 2 to 4.
        byte[] request = new byte[data.length + 2];
        // Two-byte command header in front of the payload
        request[0] = 3;
        request[1] = -14;
        System.arraycopy(data, 0, request, 2, data.length);
        ChainedPacket packet = wrapPacket(new CommandPacket(request, (byte) 90, this.link));
        this.requestQueue.offer(packet);
        this.packetMap.put(this.tag, packet);
    }
}
