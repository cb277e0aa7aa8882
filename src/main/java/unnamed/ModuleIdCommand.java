/*
 * Sends a module id and a channel to the device and checks that the reply echoes the same id.
 * fillCmdQueue builds a three-byte payload, queues the packet and stores it in pendingMap under
 * tag. handleResponse later fetches it by the same tag to mark its status. Variant 0 uses the base
 * class's expectedCmdId; any other variant uses command 2304 and wraps the packet first.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ModuleIdCommand extends AncCommandHandler {
    public short moduleId;
    public int channel;
    public DeviceRole2 sender;
    public final int variant;

    public ModuleIdCommand(AdvancedStageQueue stageQueue, int i) {
        super(stageQueue);
        this.variant = i;
    }

    @Override
    public final void fillCmdQueue() {
        int i = this.variant;
        Map map = this.pendingMap;
        ConcurrentLinkedQueue concurrentLinkedQueue = this.cmdQueue;
        byte[] bytes;
        CommandPacket2 packet;
        switch (i) {
            case 0:
                bytes = ByteUtils.toBytes(this.moduleId);
                // The payload is the two bytes ByteUtils gives for moduleId followed by the low
                // byte of channel, so a channel above 255 keeps only its low 8 bits.
                bytes = new byte[]{bytes[0], bytes[1], (byte)this.channel};
                packet = new CommandPacket2(bytes, (byte) 90, this.expectedCmdId);
                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            default:
                bytes = ByteUtils.toBytes(this.moduleId);
                bytes = new byte[]{bytes[0], bytes[1], (byte)this.channel};
                packet = new CommandPacket2(bytes, (byte) 90, 2304);
                QueuedCommand wrapped = this.wrapCommand(packet);
                concurrentLinkedQueue.offer(wrapped);
                map.put(this.tag, wrapped);
        }

    }

    @Override
    public final void handleResponse(int command, byte[] respData, byte respType, int packVersion) {
        int i = this.variant;
        CommandPacket2 cp;
        switch (i) {
            case 0:
                LogUtils.logBytes(respData, "", new StringBuilder("resp packet: "), this.logger, this.tag);
                cp = (CommandPacket2)this.pendingMap.get(this.tag);
                // Success needs command 2304, at least 9 response bytes, a zero at index 8, and a
                // module id built from bytes 7 and 6 that equals moduleId; only then does config
                // record the sender and channel. Example: a 9-byte reply ending in 0 whose id
                // differs gives statusCode -1 and NotSend.
                if (command == 2304 && respData.length >= 9 && respData[8] == 0) {
                    short id = ByteUtils.toShort(respData[7], respData[6]);
                    LogUtils.logValue("module id = ", id, this.logger, this.tag);
                    if (id != this.moduleId) {
                        this.respSuccess = false;
                        this.statusCode = -1;
                        cp.status = SendStatus.NotSend;
                        break;
                    }

                    cp.status = SendStatus.Success;
                    this.respSuccess = true;
                    this.statusCode = 0;
                    this.config.setModule(this.sender, (byte)this.channel);
                    break;
                }

                this.respSuccess = false;
                this.statusCode = -1;
                cp.status = SendStatus.NotSend;
                break;
            default:
                LogUtils.logBytes(respData, "", new StringBuilder("resp packet: "), this.logger, this.tag);
                cp = (CommandPacket2)this.pendingMap.get(this.tag);
                // Same checks and outcomes as variant 0.
                if (command == 2304 && respData.length >= 9 && respData[8] == 0) {
                    short id = ByteUtils.toShort(respData[7], respData[6]);
                    LogUtils.logValue("module id = ", id, this.logger, this.tag);
                    if (id != this.moduleId) {
                        this.respSuccess = false;
                        this.statusCode = -1;
                        cp.status = SendStatus.NotSend;
                        break;
                    }

                    cp.status = SendStatus.Success;
                    this.respSuccess = true;
                    this.statusCode = 0;
                    this.config.setModule(this.sender, (byte)this.channel);
                    break;
                }

                this.respSuccess = false;
                this.statusCode = -1;
                cp.status = SendStatus.NotSend;
        }

    }
}
