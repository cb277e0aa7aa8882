/*
 * Runs the firmware-update step that asks the device which 4 KB partitions of the image are
 * already erased. prepare cuts the image stream into partitions keyed by hex start address, then
 * queues one status request per blockSize span and stores each in pendingPackets under its address
 * plus role byte 00. handleResponse matches each race 93 reply to its request and, for role 0,
 * appends the status bytes and records their bit and byte counts. Once every pending packet is
 * received, checkCompletion maps those bits onto partitions in order and chooses the next stage.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class EraseStatusStep extends FotaStage2 {

    /**
     * Sum of length / 4096 over role 0 replies. It caps how many partitions checkCompletion
     * assigns a status to.
     */
    public int totalPartitionBits;
    public int erasedPartitionCount;

    /**
     * Only used as the denominator of the progress log in handleResponse.
     */
    public int pendingCommandCount = 0;
    public int receivedResponseCount = 0;
    public final ByteArrayOutputStream eraseStatusBuffer = new ByteArrayOutputStream();
    // {bit count, byte count} of each role 0 response, in the order its bytes were appended.
    private final ArrayList<int[]> responseBitRanges = new ArrayList<>();

    public EraseStatusStep(DeviceSession deviceSession) {
        super(deviceSession);

        this.commandId = 1075;
        // Matches the race id 93 that handleResponse accepts.
        this.raceType = 0x5D; //93
        this.stageName = "13_GetEraseStatusExt";
    }

    @Override
    public final void prepare() {
        logger.d("", "fota_step = Get Partition Erase Status");

        DeviceSession ds = session;

        int startAddress = ds.getStartAddress();
        InputStream stream = ds.getInputStream();

        partitionMap = new LinkedHashMap<>();
        byte[] buffer = new byte[4096];
        int read;
        int totalSize = 0;
        Arrays.fill(buffer, (byte) 0xFF);

        try {
            // split the image into 4096-byte partitions keyed by their start address
            while ((read = stream.read(buffer)) != -1) {
                // Each read, even a short one, counts as a whole 4096-byte partition, so totalSize
                // is always the partition count × 4096.
                totalSize += 4096;

                byte[] addrBytes = ByteUtils.toBytes(startAddress);
                String key = "" + ByteUtils.hexString("", addrBytes);
                ErasePartitionInfo partition = new ErasePartitionInfo(addrBytes, buffer, read);
                partitionMap.put(key, partition);

                startAddress += 4096; // update the new start address
            }

            // Example: 3 partitions (12288 bytes) with a blockSize of 8192 give one full request
            // and one 4096-byte remainder request.
            int totalCommandLen = totalSize / blockSize;
            int remainLen = totalSize % blockSize;

            byte[] blockSizeBytes = ByteUtils.toBytes(blockSize);
            byte[] remainLenBytes = ByteUtils.toBytes(remainLen);

            int start = ds.getStartAddress();
            Map pendings = pendingPackets;
            ConcurrentLinkedQueue q = packetQueue;

            for (int j = 0; j < totalCommandLen; j++) {
                byte[] startAddr = ByteUtils.toBytes(start);
                // The key is the hex start address plus the role byte 00, the same form
                // handleResponse builds from a reply's address and role.
                String key = ByteUtils.hexString("", startAddr) + ByteUtils.byteToHex((byte) 0);
                PacketRequest p = new PacketRequest((byte) 0, ds.getSessionId(), startAddr, blockSizeBytes, 13);
                q.offer(p);
                pendings.put(key, p);
                start += blockSize;
            }

            if (remainLen > 0) {
                byte[] startAddr = ByteUtils.toBytes(start);
                String key = "" + ByteUtils.hexString("", startAddr) + ByteUtils.byteToHex((byte) 0);
                PacketRequest p = new PacketRequest((byte) 0, ds.getSessionId(), startAddr, remainLenBytes, 13);
                q.offer(p);
                pendings.put(key, p);
            }
            pendingCommandCount = q.size();
            receivedResponseCount = 0;

            // Each partition accounts for 16 bytes and the packet count rounds up. For example, 5
            // partitions give 80 bytes, which is 2 packets when statusPacketSize is 64.
            int totalBufferSize = partitionMap.values().size() * 16;
            totalPacketCount = totalBufferSize / statusPacketSize;
            if(totalBufferSize % statusPacketSize != 0) {
                totalPacketCount++;
            }

        } catch (IOException e) {
            // On a read failure the step keeps whatever partitions and requests were built before
            // the exception.
            logger.e(e);
        }
    }

    @Override
    public final boolean checkCompletion() {
        // Decoding waits until every request is marked received, so a missing reply keeps the step
        // pending.
        for (FotaPacket o : (Collection<FotaPacket>) pendingPackets.values()) {
            if (!o.isReceived()) {
                return false;
            }
        }

        String log;
        logger.d(stageName, "state = all resp collected");

        byte[] allStatusBytes = eraseStatusBuffer.toByteArray();
        int numErasedPartitions = 0;

        //set the partition erase status from its bit in the collected status bytes
        ArrayList<ErasePartitionInfo> partitionList = new ArrayList<>(partitionMap.values());
        int numPartitionBits = Math.min(totalPartitionBits, partitionList.size());
        // The bound is the smallest of the reported bits, the known partitions and the bits
        // actually buffered. The multiplication is done in long so it cannot overflow.
        numPartitionBits = (int) Math.min((long) numPartitionBits, (long) allStatusBytes.length * 8L);
        int partitionStartIndex = 0;
        int respIdx = 0;
        int respBit = 0;
        int respByteBase = 0;
        while (partitionStartIndex < numPartitionBits) {
            // When the current reply's bit count is used up, its byte count moves the base to the
            // next reply, so pad bits in a reply's last byte are skipped. Example: if the first
            // reply reports 10 bits in 2 bytes, partition 10 reads the top bit of byte 2.
            while (respIdx < responseBitRanges.size() && respBit >= responseBitRanges.get(respIdx)[0]) {
                respByteBase += responseBitRanges.get(respIdx)[1];
                respIdx++;
                respBit = 0;
            }
            int byteIdx = respByteBase + respBit / 8;
            int byteBitIdx = respBit % 8;
            // Stops when a reply claims more bits than its bytes hold, and the remaining
            // partitions keep their previous status.
            if (byteIdx >= allStatusBytes.length) {
                break;
            }
            respBit++;
            byte byteVal = allStatusBytes[byteIdx];
            // Bits are read MSB first within each response's bytes. With one response, partition 0
            // is 0x80 of byte 0, and partition 9 is 0x40 of byte 1.
            int bitVal = 128 >> byteBitIdx;
            boolean isErased = (byteVal & bitVal) == bitVal;
            partitionList.get(partitionStartIndex).isErased = isErased;

            if (isErased) {
                numErasedPartitions++;
            }

            log = "partition " + partitionStartIndex + " isErased: " + isErased;
            logger.d(stageName, "state = " + log);
            partitionStartIndex++;
        }

        int allP = partitionMap.size();
        erasedPartitionCount = numErasedPartitions;
        partitionList = new ArrayList<>(partitionMap.values());
        // An empty partition map also lands here, because 0 erased equals 0 partitions.
        if (erasedPartitionCount == allP) {
            //all partitions are erased
            nextStage = FotaStages.CompareErase_stages;
            return true;
        }

        // The map is non-empty here, so index 0 exists.
        boolean firstErased = partitionList.get(0).isErased;
        if (firstErased) {
            nextStage = FotaStages.Compare_stages;
            return true;
        }

        // If neither case holds, nextStage keeps whatever value it already had.
        return true;
    }

    @Override
    public final boolean handleResponse(byte[] payload, byte status, int raceId) {
        AirohaLogger logger = this.logger;
        // Only race id 93 is handled, and false is returned for any other id.
        if (raceId != 93) {
            LogUtils.logInt("state = raceType: ", raceId, logger, stageName);
            return false;
        }

        if (status == 0) {
            // Reply layout: byte 7 is the partition type, byte 8 the role, bytes 9–12 the address,
            // 13–16 the length, 17–18 the status size and 19 onward the status bytes, so 19 is the
            // minimum length.
            if (payload == null || payload.length < 19) {
                return false;
            }
            byte partitionType = payload[7];
            byte role = payload[8];

            logger.d(stageName, "state = role: " + ByteUtils.byteToHex(role));

            byte[] addr = new byte[4];
            System.arraycopy(payload, 9, addr, 0, 4);
            logger.d(stageName, "state = partitionAddress: " + ByteUtils.hexString("", addr));

            String key = ByteUtils.hexString("", addr) + ByteUtils.byteToHex(role);
            FotaPacket existPacket = (FotaPacket) pendingPackets.get(key);

            // A repeated reply for an already received key is rejected. A reply whose key is not
            // pending is still parsed.
            if (existPacket != null) {
                if (existPacket.isReceived()) {
                    return false;
                }
                logger.d(stageName, "state = cmd success; key: " + key);
                // Save cmd status for check
                existPacket.markReceived();
            }

            byte[] lengthBytes = new byte[4];
            System.arraycopy(payload, 13, lengthBytes, 0, 4);
            logger.d(stageName, "state = partitionLength: " + ByteUtils.hexString("", lengthBytes));

            int totalCount = ByteUtils.toInt(lengthBytes);
            // One status bit per 4096-byte partition, so a length of 32768 gives 8 bits.
            int totalBitNum = totalCount / 4096;
            logger.d(stageName, "state = totalBitNum: " + totalBitNum);
            
            byte[] statusSizeBytes = new byte[2];
            System.arraycopy(payload, 17, statusSizeBytes, 0, 2);
            logger.d(stageName, "state = eraseStatusSize: " + ByteUtils.hexString("", statusSizeBytes));

            int validByteNum = ByteUtils.toUnsignedShort(statusSizeBytes[1], statusSizeBytes[0]);
            logger.d(stageName, "state = eraseStatusByteLen: " + validByteNum);
            // Rejects a declared status size larger than the bytes actually present after offset
            // 19.
            if (validByteNum > payload.length - 19) {
                return false;
            }
            
            byte[] statusBytes = new byte[validByteNum];
            System.arraycopy(payload, 19, statusBytes, 0, validByteNum);
            logger.d(stageName, "state = eraseStatus: " + ByteUtils.hexString("", statusBytes));

            // Only role 0 replies add status bits; replies with other roles are just marked
            // received.
            if ((int) role == 0) {
                totalPartitionBits += totalBitNum;
                
                try {
                    eraseStatusBuffer.write(statusBytes);
                    // The bit and byte counts are recorded only after the write succeeds, so
                    // buffer contents and ranges stay in step for checkCompletion.
                    responseBitRanges.add(new int[]{totalBitNum, validByteNum});
                    receivedResponseCount++;
                    logger.d(stageName, "state = " + String.format(Locale.US, "GetPartitionEraseStatus: %d / %d", receivedResponseCount, pendingCommandCount));
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
