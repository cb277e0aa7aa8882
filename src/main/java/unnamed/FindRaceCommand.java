/*
 * Builds a three-byte command from flagX, flagY and flagZ, queues it, and records it under the
 * stage name so the response can set its status.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class FindRaceCommand extends BaseStageHandler {
    public byte flagX;
    public byte flagY;
    public byte flagZ;

    public FindRaceCommand(MmiManager manager) {
        super(manager);
    }

    @Override
    public final void buildPacket() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low eight bits, so each flag adds exactly one
        // byte, in the order X, Y, Z.
        stream.write(this.flagX);
        stream.write(this.flagY);
        stream.write(this.flagZ);
        byte[] data = stream.toByteArray();

        CommandPacket2 pkt = new CommandPacket2(data, (byte) 90, this.commandId);
        this.packetQueue.offer(pkt);
        // Keying by stageName lets onResponse look this packet up; building again for the same
        // stage replaces the earlier entry.
        this.packetMap.put(this.stageName, pkt);
    }

    @Override
    public final void onResponse(int code, byte[] opCode, byte b, int i) {
        LogUtil.logStatus("RACE_FIND_ME resp status: ", b, this.tag, this.stageName);
        CommandPacket2 cmd = (CommandPacket2)this.packetMap.get(this.stageName);
        // A zero status byte means the command was accepted.
        if (b == 0) {
            cmd.status = SendStatus.Success;
        } else {
            cmd.status = SendStatus.NotSend;
        }
    }
}
