/*
 * Stage of a staged device exchange that queues a request carrying a storage type and the session
 * sequence, then parses the reply and picks the next stage. The packet stored under key links
 * request and reply, and the stage counts as complete once a reply finds it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class RecipientStateCheck extends FotaStage2 {
    public RecipientStateCheck(DeviceSession session) {
        super(session);
    }

    public boolean stateSeen;
    public byte storageType;

    @Override
    public final void sendRequest() {
        final FotaPacket packet = new FotaPacket(null, (byte) 90, 7169);
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The payload is three bytes: 1, storageType, then the sequence;
        // ByteArrayOutputStream.write keeps only the low 8 bits of each int.
        stream.write(1);
        stream.write(storageType);
        stream.write(this.session.getSequence());
        packet.setPayload(stream.toByteArray());
        this.queue.offer(packet);
        this.map.put(this.key, packet);
    }

    @Override
    public final boolean isCompleted() {
        return stateSeen;
    }

    @Override
    public final boolean handleResponse(final byte[] response, final byte opCode, final int packetId) {
        // If the stored packet is already acknowledged, the reply is ignored and false is returned
        // without parsing.
        final FotaPacket packet = (FotaPacket) this.map.get(this.key);
        if(packet != null) {
            stateSeen = true;
            if(packet.isAcknowledged()) {
                return false;
            }
        }

        // The reply must hold at least 10 bytes, because indexes 7 to 9 are read directly. The
        // storage type read here goes into a local and leaves the field unchanged.
        final byte recipientCount = response[7];
        this.logger.d(this.key, String.format("state = recipientCount: %02X", recipientCount));
        final byte recipient = response[8];
        this.logger.d(this.key, String.format("state = recipient: %02X", recipient));
        final byte storageType = response[9];
        this.logger.d(this.key, String.format("state = storageType: %02X", storageType));

        // opCode 0 completes the packet and sets the stage to None; any other opCode moves to the
        // integrity-check stage and sets waiting.
        if(opCode == 0) {
            if(packet != null) {
                packet.markComplete();
            }
            stage = FotaStage.None;
            return true;
        }


        stage = FotaStage.WritePartnerStateCheckIntegrity_stages; waiting = true;
        return true;
    }
}
