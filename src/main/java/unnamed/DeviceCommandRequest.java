/*
 * Builds one four-byte request that carries the current sequence number and the constant 1000,
 * queues it, and records it under requestKey. It then checks the length field of the reply. A
 * length of exactly 44 yields two 20-byte text fields, which go to the listener together with
 * callback. Mode picks one of two ways to build the packet, while reply handling is the same in
 * both modes. The inherited commandQueue and commandMap are shared state, so buildCommands must
 * run before handleResponse, which reads the entry stored under requestKey.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DeviceCommandRequest extends CommandBuilder {
    /**
     * Passed unchanged to listener.onResponse when the reply succeeds.
     */
    public DeviceRole2 callback;
    public final int mode;
    /**
     * Only the low 16 bits are sent, because the value is cast to short first.
     */
    public int sequence;

    public DeviceCommandRequest(AirohaMmiManager airohaMmiManager, int mode) {
        super(airohaMmiManager);
        this.mode = mode;
    }

    @Override
    public final void buildCommands() {
        int currentMode = this.mode;
        ConcurrentLinkedQueue queue = this.commandQueue;
        Map map = this.commandMap;
        switch (currentMode) {
            case 0:
                // The sequence is truncated to a short; for example, 70000 becomes 4464.
                byte[] sequenceBytes = ByteUtils.shortToBytes((short) this.sequence);
                // Mode 0 sets commandId 2560 and commandType 91 on this builder and sends a bare
                // packet. The default path instead passes type 90 into the packet and wraps it.
                this.commandId = 2560;
                this.commandType = 91;
                CommandPacket2 packet = new CommandPacket2(2560);
                byte[] valueBytes = ByteUtils.shortToBytes((short) 1000);
                // Payload layout: the two sequence bytes, then the two bytes of 1000.
                packet.setPayload(new byte[]{sequenceBytes[0], sequenceBytes[1], valueBytes[0], valueBytes[1]});
                queue.offer(packet);
                // Stored under requestKey so handleResponse can find it and set its sendStatus.
                map.put(this.requestKey, packet);
                return;
            default:
                byte[] sequenceBytes2 = ByteUtils.shortToBytes((short) this.sequence);
                byte[] valueBytes2 = ByteUtils.shortToBytes((short) 1000);
                byte[] payload = {sequenceBytes2[0], sequenceBytes2[1], valueBytes2[0], valueBytes2[1]};
                QueuedCommand command = wrap(new CommandPacket2(payload, (byte) 90, 2560));
                queue.offer(command);
                map.put(this.requestKey, command);
                return;
        }
    }

    @Override
    public final void handleResponse(int responseCode, byte[] response, byte responseType, int responseId) {
        switch (this.mode) {
            case 0:
                // The length comes from response bytes 3 and 2, in that argument order. A reply
                // shorter than four bytes throws ArrayIndexOutOfBoundsException.
                short length = ByteUtils.bytesToShort(response[3], response[2]);
                LogHelper.logValue("resp length: ", length, this.tag, this.requestKey);
                CommandPacket2 packet = (CommandPacket2) this.commandMap.get(this.requestKey);
                // Any length other than 44 marks the packet NotSend and sets status to -1; only a
                // length of exactly 44 goes on.
                if (length != 44) {
                    packet.sendStatus = SendStatus.NotSend;
                    this.isSuccess = false;
                    this.status = -1;
                    return;
                } else if (length > 40) {
                    // Two 20-byte windows at offsets 8 to 27 and 28 to 47. copyOfRange pads with
                    // zeros past the end of a short response, but throws if the response has fewer
                    // than 8 or 28 bytes.
                    byte[] firstRange = Arrays.copyOfRange(response, 8, 28);
                    byte[] secondRange = Arrays.copyOfRange(response, 28, 48);
                    String first = ByteUtils.bytesToText(firstRange);
                    String second = ByteUtils.bytesToText(secondRange);
                    this.isSuccess = true;
                    this.status = 0;
                    packet.sendStatus = SendStatus.Success;
                    // The listener is called only after isSuccess, status and sendStatus are set.
                    this.listener.onResponse(this.callback, first, second);
                    return;
                } else {
                    packet.sendStatus = SendStatus.NotSend;
                    return;
                }
            // Handles replies exactly as mode 0 does.
            default:
                short length2 = ByteUtils.bytesToShort(response[3], response[2]);
                LogHelper.logValue("resp length: ", length2, this.tag, this.requestKey);
                CommandPacket2 packet2 = (CommandPacket2) this.commandMap.get(this.requestKey);
                if (length2 != 44) {
                    packet2.sendStatus = SendStatus.NotSend;
                    this.isSuccess = false;
                    this.status = -1;
                    return;
                } else if (length2 > 40) {
                    byte[] firstRange2 = Arrays.copyOfRange(response, 8, 28);
                    byte[] secondRange2 = Arrays.copyOfRange(response, 28, 48);
                    String first2 = ByteUtils.bytesToText(firstRange2);
                    String second2 = ByteUtils.bytesToText(secondRange2);
                    this.isSuccess = true;
                    this.status = 0;
                    packet2.sendStatus = SendStatus.Success;
                    this.listener.onResponse(this.callback, first2, second2);
                    return;
                } else {
                    packet2.sendStatus = SendStatus.NotSend;
                    return;
                }
        }
    }
}
