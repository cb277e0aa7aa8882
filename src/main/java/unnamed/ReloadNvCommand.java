/*
 * Builds and answers one stage of an NV exchange with a device; the stage is fixed at
 * construction. enqueueRequest queues a packet built from nvId and records it in commandMap under
 * tag. onResponse later fetches that packet by tag, sets its status along with completed and
 * statusCode, and reports results through deviceData. Stages 0 and 1 send the id plus a size and
 * return an NV value. Every other stage sends only the id and gets back a status byte.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ReloadNvCommand extends CommandBuilder {
    /**
     * Must be set before enqueueRequest: the constructor leaves it at 0, every stage sends it, and
     * stage 0 and 1 replies are checked against it.
     */
    public short nvId;
    /**
     * Requests from 0 and 2 go direct, while 1 and every other value are wrapped for relay.
     * onResponse handles 0 like 1, and 2 like every other value.
     */
    public final int stage;

    public ReloadNvCommand(MmiManager manager, int stage) {
        super(manager);
        this.stage = stage;
    }

    @Override
    public final void enqueueRequest() {
        int stage = this.stage;
        int index = 0;
        Map commandMap = this.commandMap;
        ConcurrentLinkedQueue commandQueue = this.commandQueue;
        switch (stage) {
            case 0: {
                // Four-byte payload: the two id bytes, then the two bytes of the size 1000, each
                // in the order ByteUtils.shortToBytes returns them.
                byte[] idBytes = ByteUtils.shortToBytes(this.nvId);
                byte[] sizeBytes = ByteUtils.shortToBytes((short) 1000);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                for (int i = 0; i < 2; i++) {
                    stream.write(idBytes[i]);
                }
                for (; index < 2; index++) {
                    stream.write(sizeBytes[index]);
                }
                byte[] payload = stream.toByteArray();
                CommandPacket packet = new CommandPacket(payload, (byte) 0x5A, responseType);
                commandQueue.offer(packet);
                // Stored under tag so onResponse can find it; a later request under the same tag
                // replaces it.
                commandMap.put(tag, packet);
                return;
            }
            case 1: {
                byte[] idBytes = ByteUtils.shortToBytes(this.nvId);
                byte[] sizeBytes = ByteUtils.shortToBytes((short) 1000);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                for (int i = 0; i < 2; i++) {
                    stream.write(idBytes[i]);
                }
                for (; index < 2; index++) {
                    stream.write(sizeBytes[index]);
                }
                byte[] payload = stream.toByteArray();
                // Same payload as stage 0, but wrapped by toRelayPacket and expecting
                // relayResponseType.
                ChainedPacket packet = toRelayPacket(new CommandPacket(payload, (byte) 0x5A, relayResponseType));
                commandQueue.offer(packet);
                commandMap.put(tag, packet);
                return;
            }
            case 2: {
                byte[] idBytes = ByteUtils.shortToBytes(this.nvId);
                // Reload requests carry only the two id bytes.
                CommandPacket packet = new CommandPacket(idBytes, (byte) 0x5A, responseType);
                commandQueue.offer(packet);
                commandMap.put(tag, packet);
                return;
            }
            default: {
                byte[] idBytes = ByteUtils.shortToBytes(this.nvId);
                ChainedPacket packet = toRelayPacket(new CommandPacket(idBytes, (byte) 0x5A, relayResponseType));
                commandQueue.offer(packet);
                commandMap.put(tag, packet);
                return;
            }
        }
    }

    @Override
    public final void onResponse(int eventId, byte[] message, byte longPacketId, int packetId) {
        int stage = this.stage;
        String empty = "";
        switch (stage) {
            case 0: {
                // Bytes 2 and 3 are only logged; the checks below rely on message.length instead.
                LogUtils.logValue("resp length: ", ByteUtils.bytesToShort(message[3], message[2]), this.logger, this.tag);
                AirohaLogger logger = this.logger;
                String tag = this.tag;
                LogUtils.logPacket(message, "", new StringBuilder("resp packet: "), logger, tag);
                CommandPacket packet = (CommandPacket) commandMap.get(this.tag);
                // Anything other than event 0xA0C with at least 11 bytes fails. Bytes 7 and 8 hold
                // the returned id, bytes 9 and 10 the value length, and the value starts at byte
                // 11.
                if (eventId == 0xA0C && message.length >= 11) {
                    short returnedId = ByteUtils.bytesToShort(message[8], message[7]);
                    // A reply for a different id fails the stage without reporting a value.
                    if (this.nvId != returnedId) {
                        this.logger.d(this.tag, "NV Id does not match. queryNvId=" + (int) this.nvId + " returnNvId=" + (int) returnedId);
                        completed = false;
                        this.statusCode = -1;
                        packet.status = SendStatus.NotSend;
                    } else {
                        packet.status = SendStatus.Success;
                        completed = true;
                        this.statusCode = 0;
                        int length = ByteUtils.bytesToInt(message[10], message[9]);
                        // The length must be positive and fit after the 11-byte header. With a
                        // 15-byte message up to 4 is allowed: length 4 copies bytes 11 to 14,
                        // while 5 fails and undoes the success set just above.
                        if (length <= 0 || length > message.length - 11) {
                            completed = false;
                            this.statusCode = -1;
                            packet.status = SendStatus.NotSend;
                        } else {
                            byte[] value = new byte[length];
                            System.arraycopy(message, 11, value, 0, length);
                            // Reported for the partner when relayed, otherwise for the agent,
                            // together with byte 6 of the message.
                            deviceData.notifyNvValue((isRelay ? DeviceRole.PARTNER : DeviceRole.AGENT).getId(), message[6], this.nvId, value);
                        }
                    }
                } else {
                    completed = false;
                    this.statusCode = -1;
                    packet.status = SendStatus.NotSend;
                }
                return;
            }
            case 1: {
                // Parsed exactly as in stage 0; only the request route differed.
                LogUtils.logValue("resp length: ", ByteUtils.bytesToShort(message[3], message[2]), this.logger, this.tag);
                AirohaLogger logger = this.logger;
                String tag = this.tag;
                LogUtils.logPacket(message, "", new StringBuilder("resp packet: "), logger, tag);
                CommandPacket packet = (CommandPacket) commandMap.get(this.tag);
                if (eventId == 0xA0C && message.length >= 11) {
                    short returnedId = ByteUtils.bytesToShort(message[8], message[7]);
                    if (this.nvId != returnedId) {
                        this.logger.d(this.tag, "NV Id does not match. queryNvId=" + (int) this.nvId + " returnNvId=" + (int) returnedId);
                        completed = false;
                        this.statusCode = -1;
                        packet.status = SendStatus.NotSend;
                    } else {
                        packet.status = SendStatus.Success;
                        completed = true;
                        this.statusCode = 0;
                        int length = ByteUtils.bytesToInt(message[10], message[9]);
                        if (length <= 0 || length > message.length - 11) {
                            completed = false;
                            this.statusCode = -1;
                            packet.status = SendStatus.NotSend;
                        } else {
                            byte[] value = new byte[length];
                            System.arraycopy(message, 11, value, 0, length);
                            deviceData.notifyNvValue((isRelay ? DeviceRole.PARTNER : DeviceRole.AGENT).getId(), message[6], this.nvId, value);
                        }
                    }
                } else {
                    completed = false;
                    this.statusCode = -1;
                    packet.status = SendStatus.NotSend;
                }
                return;
            }
            case 2: {
                this.logger.d(this.tag,
                        MessageFormats.join(new StringBuilder("MmiStageReloadNv "), isRelay ? "Relay" : empty, " resp status: ", longPacketId));
                CommandPacket packet = (CommandPacket) commandMap.get(this.tag);
                // The status byte is reported whatever its value, before success is decided.
                deviceData.notifyNvReloaded((isRelay ? DeviceRole.PARTNER : DeviceRole.AGENT).getId(), longPacketId);
                // Zero means success. Any other status marks the packet NotSend but leaves
                // completed and statusCode unchanged.
                if (longPacketId == 0) {
                    packet.status = SendStatus.Success;
                    completed = true;
                    this.statusCode = 0;
                } else {
                    packet.status = SendStatus.NotSend;
                }
                return;
            }
            default: {
                // Handled the same as stage 2; the relayed request differs only when it is sent.
                this.logger.d(this.tag,
                        MessageFormats.join(new StringBuilder("MmiStageReloadNv "), isRelay ? "Relay" : empty, " resp status: ", longPacketId));
                CommandPacket packet = (CommandPacket) commandMap.get(this.tag);
                deviceData.notifyNvReloaded((isRelay ? DeviceRole.PARTNER : DeviceRole.AGENT).getId(), longPacketId);
                if (longPacketId == 0) {
                    packet.status = SendStatus.Success;
                    completed = true;
                    this.statusCode = 0;
                } else {
                    packet.status = SendStatus.NotSend;
                }
                return;
            }
        }
    }
}
