/*
 * Sends one packet carrying the two-byte sequence number and then checks the matching reply. A
 * reply whose length field is 6 marks that packet Success and hands the six payload bytes to every
 * non-null DeviceNotifyCallback in the manager; any other length marks it NotSend.
 */
package unnamed;

import java.util.Collection;

public final class ResponseCommand extends BaseStageHandler {
    public int sequence;

    @Override
    public final void onSend() {
        CommandPacket2 packet = createPacket(ByteUtils.shortToBytes((short) sequence));
        packetQueue.offer(packet);
        // The packet is stored under this handler's tag so that onResponse can find it and update
        // its status.
        packetMap.put(tag, packet);
    }

    @Override
    public final void onResponse(int i, byte[] respData, byte b, int retryCount) {
        // The length is built from header bytes 7 and 6 of the reply.
        short length = ByteUtils.bytesToShort(respData[7], respData[6]);
        LogUtils.logValue("resp length: ", length, logger, tag);
        CommandPacket2 commandPacket = (CommandPacket2) packetMap.get(tag);
        if (length != 6) {
            // A wrong length leaves responded and failCount unchanged, so only the packet status
            // records the failure.
            commandPacket.status = SendStatus.NotSend;
            return;
        }
        byte[] origin = new byte[6];
        // This copies reply bytes 8 to 13, so respData must hold at least 14 bytes or arraycopy
        // throws.
        System.arraycopy(respData, 8, origin, 0, 6);
        responded = true;
        failCount = 0;
        commandPacket.status = SendStatus.Success;
        for (DeviceNotifyCallback listener : (Collection<DeviceNotifyCallback>) manager.callbacks.values()) {
            if (listener != null) {
                listener.onData(origin);
            }
        }
    }

    public ResponseCommand(AirohaMmiManager manager) {
        super(manager);
    }
}
