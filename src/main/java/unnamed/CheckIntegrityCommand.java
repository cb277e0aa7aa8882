/*
 * Sends one device command and handles its reply. enqueueRequest builds a packet that carries the
 * session's storage type, queues it and stores it in packetMap under tag. handleResponse later
 * fetches that same packet by tag and marks it Success or NotSend from the response status, so it
 * relies on enqueueRequest having run first.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

public final class CheckIntegrityCommand
    extends BaseCommand
{
    public CheckIntegrityCommand(Session session) {
        super(session);
        tag = "00_CheckIntegrity";
        commandId = 7169;
        responseType = 91;
        commandKind = ClientVersionCommand.CheckIntegrity;
    }

    @Override
    public final void enqueueRequest() {
        int commandIdValue = this.commandId;
        byte[] params = new byte[1];
        params[0] = session.storageType;
        CommandPacket2 packet2Init = new CommandPacket2(params, (byte)90, commandIdValue);

        // The queue and the map share one packet object, so the status that handleResponse sets is
        // seen on the queued packet too.
        this.commandQueue.offer(packet2Init);
        this.packetMap.put(tag, packet2Init);
    }

    @Override
    public final void handleResponse(int channelId, byte[] input, byte respStatus, int flags) {
        LogUtils.logValue("resp status: ", respStatus, this.logger, tag);
        CommandPacket2 packet2 = (CommandPacket2)this.packetMap.get(tag);
        if (respStatus == 0) {
            packet2.status = SendStatus.Success;
            // On success, byte 7 of the response is read as the storage type and only logged, so a
            // success response must hold at least eight bytes.
            byte storageType = input[7];
            LogUtils.logValue("storageType:", storageType, this.logger, tag);
        } else {
            packet2.status = SendStatus.NotSend;
        }
    }
}
