/*
 * Erase stage of a FOTA sequence. execute pairs pending partitions from the static leftMap and
 * rightMap into 18-byte erase requests, queues them in outQueue and indexes each in packetsByKey
 * by the hex of its two partition addresses. handleResponse rebuilds that key from each successful
 * race type 0x5D reply, marks the matching request done and counts it. isCompleted is true once
 * every indexed request is done, and the static stepTotal, reset in the constructor, is set to the
 * request count when execute finishes.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public final class TwsEraseFlashStep extends FotaStage2 {
    public int eraseTotal = 0;

    public TwsEraseFlashStep(DeviceSession deviceSession) {
        super(deviceSession);
        this.commandId = 0x430;
        this.raceType = 0x5D;
        FotaStage2.stepTotal = 0;
        this.needsAck = true;
        this.stageName = "21_Erase";
    }

    @Override
    public final void execute() {
        this.logger.d("", "fota_step = TWS Erase Flash");

        Collection leftCollection = FotaStage2.leftMap.values();
        Collection rightCollection = FotaStage2.rightMap.values();
        // An agent session walks leftMap with the first iterator; otherwise the maps swap, so the
        // first half of each payload always comes from the first iterator.
        Iterator leftIterator = this.session.isAgent() ? leftCollection.iterator() : rightCollection.iterator();
        Iterator rightIterator = this.session.isAgent() ? rightCollection.iterator() : leftCollection.iterator();

        byte[] emptyAddress = {(byte) 0, (byte) 0, (byte) 0, (byte) 0};
        byte[] rightMax;

        // Pair the next pending partition of each side into one erase request
        while (true) {
            // Both sides exhausted: the request count becomes outQueue's current size, responses
            // restart from zero and the shared stepTotal is set to match.
            if (!leftIterator.hasNext() && !rightIterator.hasNext()) {
                this.eraseTotal = this.outQueue.size();
                this.responseCount = 0;
                FotaStage2.stepTotal = this.eraseTotal;
                return;
            }

            // Addresses start as four zeros each round, so a side with nothing left sends a zero
            // address.
            byte[] leftMax = {(byte) 0, (byte) 0, (byte) 0, (byte) 0};
            rightMax = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
            byte[] leftMaxAddr = null;

            // Take the first partition that is active and not done; skipped entries are consumed.
            // The placeholder marks that this side found one.
            while (leftIterator.hasNext() && leftMaxAddr == null) {
                ErasePartitionInfo leftPartitionInfo = (ErasePartitionInfo) leftIterator.next();
                if (!leftPartitionInfo.active || leftPartitionInfo.done) {
                    continue;
                }

                leftMax = leftPartitionInfo.address;
                leftMaxAddr = FotaStage2.PLACEHOLDER_ADDRESS;
            }

            byte[] rightMaxAddr = null;
            while (rightIterator.hasNext() && rightMaxAddr == null) {
                ErasePartitionInfo rightPartitionInfo = (ErasePartitionInfo) rightIterator.next();
                if (!rightPartitionInfo.active || rightPartitionInfo.done) {
                    continue;
                }

                rightMax = rightPartitionInfo.address;
                rightMaxAddr = FotaStage2.PLACEHOLDER_ADDRESS;
            }

            // If neither side found a partition, nothing is queued and the loop checks exhaustion
            // again; otherwise the missing side gets zeros in its marker field.
            if (leftMaxAddr != null || rightMaxAddr != null) {
                if (leftMaxAddr == null) {
                    leftMaxAddr = emptyAddress;
                } else if (rightMaxAddr == null) {
                    rightMaxAddr = emptyAddress;
                }

                byte leftPartitionNumber = this.session.nextSequence();
                byte rightPartitionNumber = this.session.nextSequence();

                FotaPacket request = new PacketRequest(null, (byte) 0x5A, 0x430);

                // Layout: byte 0 left sequence, 1–4 left marker, 5–8 left address, byte 9 right
                // sequence, 10–13 right marker, 14–17 right address.
                byte[] payLoad = new byte[18];
                payLoad[0] = leftPartitionNumber;
                System.arraycopy(leftMaxAddr, 0, payLoad, 1, 4);
                System.arraycopy(leftMax, 0, payLoad, 5, 4);
                payLoad[9] = rightPartitionNumber;
                System.arraycopy(rightMaxAddr, 0, payLoad, 10, 4);
                System.arraycopy(rightMax, 0, payLoad, 14, 4);
                request.setPayload(payLoad);
                request.address = leftMax;

                this.outQueue.offer(request);

                // handleResponse rebuilds this same key from the response. Two requests with
                // the same address pair share one entry, and the later one wins.
                String key = ByteUtils.toHexString("", leftMax)
                        + ByteUtils.toHexString("", rightMax);

                packetsByKey.put(key, request);
            }
        }
    }

    @Override
    public final String describeResponse(int payloadOffset, int length, byte[] response) {
        try {
            byte finish = response[6];
            byte status = response[7];
            byte[] leftPayload = Arrays.copyOfRange(response, 8, 12);
            byte[] rightPayload = Arrays.copyOfRange(response, 12, 16);

            return "rsp = " + stageName +
                    ", race_id = 0x" +
                    ByteUtils.shortToHex((short) payloadOffset) +
                    ", flash_address = " + ByteUtils.toHexString("", rightPayload) +
                    ", status = 0x" + ByteUtils.byteToHex(finish);
        } catch (Exception exception) {
            this.logger.e(exception);
            return "";
        }
    }

    @Override
    public final boolean isCompleted() {
        // Returns false at the first request not yet done, and true with a log line once all are
        // done, including when execute queued none.
        Iterator addressToErasePartitionInfoMapIterator = packetsByKey.values().iterator();
        FotaPacket messagePacketInfo;
        do {
            if (!addressToErasePartitionInfoMapIterator.hasNext()) {
                String name = this.stageName;
                this.logger.d(name, "state = all resp collected");
                return true;
            }

            messagePacketInfo = (FotaPacket) addressToErasePartitionInfoMapIterator.next();
        } while (messagePacketInfo.isDone());

        return false;
    }

    @Override
    public final boolean handleResponse(byte[] responsePayload, byte raceStatus, int raceType) {
        // 93 is 0x5D, the race type set in the constructor; any other type is logged and rejected,
        // and a non-zero status returns false without logging.
        if (raceType == 93) {
            if (raceStatus == 0) {
                byte[] leftPartitionAddr = new byte[4];
                // Reply bytes 12–15 and 21–24 hold the left and right addresses, so this key
                // matches the one execute built; a reply shorter than 25 bytes throws.
                System.arraycopy(responsePayload, 12, leftPartitionAddr, 0, 4);

                byte[] rightPartitionAddr = new byte[4];
                System.arraycopy(responsePayload, 21, rightPartitionAddr, 0, 4);

                String key = ByteUtils.toHexString("", leftPartitionAddr)
                        + ByteUtils.toHexString("", rightPartitionAddr);

                FotaPacket request = (FotaPacket) packetsByKey.get(key);
                if (request != null) {
                    // A repeated reply for a finished request returns false and is not counted
                    // twice.
                    if (request.isDone()) return false;
                    request.markDone();

                    int collected = ++this.responseCount;
                    Locale locale = Locale.US;
                    StringBuilder sb = new StringBuilder();
                    sb.append("EraseFlash: ").append(collected).append(" / ").append(this.eraseTotal);

                    this.logger.d(this.stageName, "state = " + sb.toString());

                }

                // A successful reply whose key matches no request still returns true.
                return true;
            }

        } else LogUtils.logValue("state = raceType: ", raceType, this.logger, this.stageName);

        return false;
    }
}
