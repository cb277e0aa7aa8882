/*
 * Asks the device for a one-byte index for module 21 and stores it in the config for the agent
 * role. fillCmdQueue builds a request with opcode 90 carrying the module id, queues it and records
 * it under the tag in pendingMap. handleResponse later fetches that packet by tag, validates the
 * reply, sets the packet status, respSuccess and resultCode, and stores byte 9 of the reply. The
 * variant chosen at construction decides whether the request is wrapped in a chained packet and
 * which config method receives the index.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

public final class GetAdaptiveEqIndexCommand extends AncCommandHandler {
    /**
     * Variant 0 and any value other than 1 send a plain packet with expectedCmdId; 1 wraps the
     * packet with wrapCommand and uses expectedMagic instead.
     */
    public final int variant;
    public short moduleId;
    public DeviceRole2 agent;

    public GetAdaptiveEqIndexCommand(AdvancedStageQueue context) {
        super(context);
        this.variant = 0;
        // Sent as two bytes, and later compared with the id decoded from bytes 6 and 7 of the
        // reply.
        this.moduleId = 21;
        this.tag = "AdvancedStageGetAdaptiveEqIndex";
        this.expectedCmdId = 2305;
        // The expected reply opcode 91 is one above the request opcode 90 used when filling the
        // queue.
        this.expectedOpcode = 91;
        this.agent = DeviceRole2.AGENT;
    }

    @Override
    public final void fillCmdQueue() {
        int variant = this.variant;

        switch (variant) {
            case 0: {
                byte[] moduleIdBytes = ByteUtils.shortToBytes(moduleId);
                CommandPacket2 packet = new CommandPacket2(moduleIdBytes, (byte) 90, expectedCmdId);
                cmdQueue.offer(packet);
                // Stored under the tag so that handleResponse can find the packet; fillCmdQueue
                // must run first, or the later status update has no packet to update.
                pendingMap.put(tag, packet);
                break;
            }
            case 1: {
                byte[] moduleIdBytes = ByteUtils.shortToBytes(moduleId);
                CommandPacket2 packet = new CommandPacket2(moduleIdBytes, (byte) 90, expectedMagic);
                ChainedPacket chain = wrapCommand(packet);
                cmdQueue.offer(chain);
                pendingMap.put(tag, chain);
                break;
            }
            default: {
                byte[] moduleIdBytes = ByteUtils.shortToBytes(moduleId);
                CommandPacket2 packet = new CommandPacket2(moduleIdBytes, (byte) 90, expectedCmdId);
                cmdQueue.offer(packet);
                pendingMap.put(tag, packet);
                break;
            }
        }
    }

    @Override
    public final void handleResponse(int cmdId, byte[] data, byte opcode, int statusCode) {
        switch (this.variant) {
            case 0:
            case 1: {
                AirohaLogger logger = this.logger;
                String tag = this.tag;
                LogUtils.logBytes(data, "", new StringBuilder("resp packet: "), logger, tag);

                CommandPacket2 packet = (CommandPacket2) pendingMap.get(this.tag);

                // A reply counts only if its id is 2305, it has at least 10 bytes so that index 9
                // exists, and byte 8 is zero. Example: a 10-byte reply whose bytes 6 and 7 decode
                // to 21, with byte 8 = 0 and byte 9 = 3, succeeds and stores 3.
                if (cmdId == 2305 && data.length >= 10 && data[8] == 0) {
                    short receivedModuleId = ByteUtils.bytesToShort(data[7], data[6]);
                    LogUtils.logValue("module id = ", receivedModuleId, this.logger, this.tag);
                    // A different module id is a failure even when the status byte is zero.
                    if (receivedModuleId != moduleId) {
                        respSuccess = false;
                        resultCode = -1;
                        packet.status = SendStatus.NotSend;
                    } else {
                        // Byte 9 carries the index that is handed to the config for the agent
                        // role.
                        byte eqIndex = data[9];
                        packet.status = SendStatus.Success;
                        respSuccess = true;
                        resultCode = 0;
                        config.setAgentValue(agent, eqIndex);
                    }
                } else {
                    respSuccess = false;
                    resultCode = -1;
                    packet.status = SendStatus.NotSend;
                }
                return;
            }
            // Other variants check the reply the same way but store the index with
            // updateAgentValue instead.
            default: {
                AirohaLogger logger = this.logger;
                String tag = this.tag;
                LogUtils.logBytes(data, "", new StringBuilder("resp packet: "), logger, tag);

                CommandPacket2 packet = (CommandPacket2) pendingMap.get(this.tag);

                if (cmdId == 2305 && data.length >= 10 && data[8] == 0) {
                    short receivedModuleId = ByteUtils.bytesToShort(data[7], data[6]);
                    LogUtils.logValue("module id = ", receivedModuleId, this.logger, this.tag);
                    if (receivedModuleId != moduleId) {
                        respSuccess = false;
                        resultCode = -1;
                        packet.status = SendStatus.NotSend;
                    } else {
                        packet.status = SendStatus.Success;
                        respSuccess = true;
                        resultCode = 0;
                        config.updateAgentValue(agent, data[9]);
                    }
                } else {
                    respSuccess = false;
                    resultCode = -1;
                    packet.status = SendStatus.NotSend;
                }
                return;
            }
        }
    }

    /**
     * Like the single-argument constructor, but with the given variant. moduleId, tag, the
     * expected ids and agent are set to the same values.
     */
    public GetAdaptiveEqIndexCommand(AdvancedStageQueue context, int variant) {
        super(context);
        this.variant = variant;
        this.moduleId = 21;
        this.tag = "AdvancedStageGetAdaptiveEqIndex";
        this.expectedCmdId = 2305;
        this.expectedOpcode = 91;
        this.agent = DeviceRole2.AGENT;
    }
}
