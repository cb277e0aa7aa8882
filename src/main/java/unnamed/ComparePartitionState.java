/*
 * Works out which stages can be skipped by asking the device for hashes of flash regions and
 * comparing them with the expected hashes. prepare() turns the shared partitionMap into queued
 * PacketRequest commands, keyed in commandMap by address hex followed by role hex. onResponse()
 * stores each 32-byte hash the device returns. evaluate() waits until every request is finished,
 * then sets isDiff on the partitions and chooses skipType. The seven maps are recreated by each
 * prepare() and shared by all three steps, so prepare() must run before any response is handled.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class ComparePartitionState extends FotaStage2 {
    /**
     * Hash returned by the device for each group key that appears in sha1Groups.
     */
    public HashMap sha1Actual;
    /**
     * Expected sha2 of the single partition at lastIndex, keyed by its address with role 0.
     */
    public HashMap sha2Groups;
    /**
     * Partitions in each group, keyed by the address of the group's first partition.
     */
    public HashMap addressGroups;
    /**
     * Last entry of the partition list under role "0"; evaluate() compares its address with the
     * sha2 partition's address.
     */
    public HashMap rootPartitions;
    /**
     * Expected hash for each group, computed from the concatenated digests of its partitions.
     */
    public HashMap sha1Groups;
    /**
     * Maps the sha2 key back to its partition so that evaluate() can set isDiff on it.
     */
    public HashMap partitionsByKey;
    /**
     * Hash returned by the device for the sha2 key.
     */
    public HashMap sha2Actual;
    /**
     * Count of queued requests at prepare() time and count of responses accepted so far; both are
     * read only by the progress log.
     */
    public int totalCount;
    public int processedCount;

    public ComparePartitionState(DeviceSession session) {
        super(session);
        this.totalCount = 0;
        this.processedCount = 0;
        this.raceId = 1073;
        this.raceType = 93;
        this.tag = "14_CompareExt";
    }

    @Override
    public final void prepare() {
        this.logger.d("", "fota_step = Compare Partition");
        this.addressGroups = new HashMap();
        this.partitionsByKey = new HashMap();
        this.rootPartitions = new HashMap();
        this.sha1Groups = new HashMap();
        this.sha2Groups = new HashMap();
        this.sha1Actual = new HashMap();
        this.sha2Actual = new HashMap();

        byte[] buffer = new byte[4096];
        Arrays.fill(buffer, (byte) -1);
        try {
            // Which entries count as first and last depends on the iteration order of
            // partitionMap.
            ArrayList list = new ArrayList(FotaStage2.partitionMap.values());

            // When the first entry is excluded nothing is queued here, so evaluate() finds no root
            // key and chooses Erase_stages.
            if (!((ErasePartitionInfo) list.get(0)).excluded) {
                buildPartitions(list);
            }
        } catch (Exception e) {
            // An empty list (get(0) throws) or any other failure is only logged, and the early
            // return skips the counter reset.
            this.logger.e(e);
            return;
        }

        this.totalCount = this.commandQueue.size();
        this.processedCount = 0;
    }

    @Override
    public final boolean evaluate() {
        // Returns false until every queued request has been marked finished by onResponse().
        for (FeatureFlags flag : (Collection<FeatureFlags>) this.commandMap.values()) {
            if (!flag.isFinished()) {
                return false;
            }
        }
        this.logger.d(this.tag, "state = all resp collected");

        // Every key built in buildPartitions uses role "0", so this filter keeps all of them.
        String rootRole = String.valueOf(0);
        SkipType agentSkipType = SkipType.None;
        ArrayList allPartitionSha1List = new ArrayList();
        ArrayList allPartitionSha2List = new ArrayList();
        PartitionKey rootPartition = new PartitionKey();

        // 获取root sha2
        Set keySet = this.sha2Groups.keySet();

        for (PartitionKey key : (Set<PartitionKey>) keySet) {
            if (key.role.equals(rootRole)) {
                allPartitionSha2List.add(key);
                rootPartition = key;
            }
        }

        // No sha2 key means nothing was queued for the partition at lastIndex.
        if (allPartitionSha2List.size() == 0) {
            agentSkipType = SkipType.Erase_stages;
        } else {
            for (PartitionKey key : (Set<PartitionKey>) this.sha1Groups.keySet()) {
                if (key.role.equals(rootRole)) {
                    allPartitionSha1List.add(key);
                }
            }

            boolean isSha2Equal = true;

            for (Object key : allPartitionSha2List) {
                PartitionKey partitionKey = (PartitionKey) key;
                // A request that never got a reply leaves the actual hash null, so it compares as
                // different.
                boolean sha2Matches = Arrays.equals((byte[]) this.sha2Groups.get(partitionKey), (byte[]) this.sha2Actual.get(partitionKey));
                if (sha2Matches) {
                    this.logger.d(this.tag, "variable = SHA2 address: " + partitionKey.address + ", role: " + partitionKey.role + ", mIsDiff: " + false);
                    ((ErasePartitionInfo) this.partitionsByKey.get(partitionKey)).isDiff = false;
                } else {
                    this.logger.d(this.tag, "variable = SHA2 address: " + partitionKey.address + ", role: " + partitionKey.role + ", isSha2Equal: " + false);
                    isSha2Equal = false;
                }
            }

            // A matching sha2 with no groups is enough for Erase_stages.
            if (isSha2Equal && allPartitionSha1List.size() == 0) {
                agentSkipType = SkipType.Erase_stages;
            } else {
                boolean isAllShaOneEqual = true;

                for (Object key : allPartitionSha1List) {
                    PartitionKey partitionKey = (PartitionKey) key;
                    if (Arrays.equals((byte[]) this.sha1Groups.get(partitionKey), (byte[]) this.sha1Actual.get(partitionKey))) {
                        for (ErasePartitionInfo info : (List<ErasePartitionInfo>) this.addressGroups.get(partitionKey)) {
                            this.logger.d(this.tag, "variable = SHA1 address: " + partitionKey.address + ", role: " + partitionKey.role + ", mIsDiff: " + false);
                            info.isDiff = false;
                        }
                    } else {
                        this.logger.d(this.tag, "variable = SHA1 address: " + partitionKey.address + ", role: " + partitionKey.role + ", mIsDiff: " + true + ", isAllShaOneEqual: " + false);
                        isAllShaOneEqual = false;
                    }
                }

                if (isAllShaOneEqual) {
                    if (isSha2Equal) {
                        // The address check shows whether the sha2 partition is the real last
                        // entry. With five entries and none excluded, lastIndex is 4, the
                        // addresses match and the result is All_stages. If entry 3 is excluded,
                        // lastIndex is 2 and the result is Erase_stages.
                        byte[] rootAddress = ((ErasePartitionInfo) this.rootPartitions.get(rootRole)).address;
                        byte[] expectedAddress = ((ErasePartitionInfo) this.partitionsByKey.get(rootPartition)).address;

                        boolean sameAddress = Arrays.equals(rootAddress, expectedAddress);
                        agentSkipType = sameAddress ? SkipType.All_stages : SkipType.Erase_stages;
                    }
                } else {
                    // One mismatched group sets isDiff back to true on every partition, undoing
                    // the false values set above, and leaves agentSkipType at None.
                    this.logger.d(this.tag, "step = reset all partition mIsDiff = true");

                    ArrayList allPartitions = new ArrayList(FotaStage2.partitionMap.values());
                    int count = allPartitions.size();
                    for (int index = 0; index < count; index++) {
                        ((ErasePartitionInfo) allPartitions.get(index)).isDiff = true;
                    }
                }
            }
        }

        // The client side is fixed at All_stages. skipType becomes All_stages or Erase_stages from
        // the agent result, and stays unchanged when that result is None (sha2 differs while all
        // groups match, or any group differs).
        SkipType clientSkipType = SkipType.All_stages;
        this.logger.d(this.tag, "state = agentSkipType: " + agentSkipType.toString());
        this.logger.d(this.tag, "state = clientSkipType: " + clientSkipType);
        if (agentSkipType == clientSkipType) {
            this.skipType = SkipType.All_stages;
        } else if (agentSkipType == SkipType.Erase_stages) {
            this.skipType = SkipType.Erase_stages;
        }

        return true;
    }

    @Override
    public final boolean onResponse(byte[] data, byte status, int event) {

        // Only race type 93 replies belong to this step; other replies are logged and rejected.
        if (event != 93) {
            LogFormat.logValue("state = raceType: ", event, this.logger, this.tag);
            return false;
        }

        // A non-zero status is rejected without marking the request finished.
        if (status != 0) {
            return false;
        }

        this.processedCount++;
        Locale locale = Locale.US;
        this.logger.d(this.tag, "state = " + "Comparing: " + this.processedCount + " / " + this.totalCount);
        // Reply layout: byte 7 is remain, byte 8 the role, bytes 9 to 12 the address, 13 to 16 the
        // length, and 17 to 48 the 32-byte hash, so data needs at least 49 bytes.
        byte remain = data[7];
        byte role = data[8];

        byte[] add = new byte[4];
        System.arraycopy(data, 9, add, 0, add.length);

        // Same key format as buildPartitions, the address hex followed by the role hex, so the
        // reply finds the request that was sent for it.
        String key = ByteUtil.toHexString("", add) + ByteUtil.byteToHex(role);
        PartitionKey key2 = new PartitionKey();
        key2.address = ByteUtil.toHexString("", add);
        key2.role = String.valueOf(role);

        FeatureFlags flag = (FeatureFlags) this.commandMap.get(key);
        // A repeated reply for an already finished request is dropped; a reply with no matching
        // request still has its hash stored.
        if (flag != null) {
            if (flag.isFinished()) {
                return false;
            }
            flag.markFinished();
        }

        byte len[] = new byte[4];
        System.arraycopy(data, 13, len, 0, len.length);

        byte[] hash = new byte[32];
        System.arraycopy(data, 17, hash, 0, hash.length);


        // The hash is kept only for keys that prepare() registered.
        if (this.sha1Groups.containsKey(key2)) {
            this.sha1Actual.put(key2, hash);
        }

        if (this.sha2Groups.containsKey(key2)) {
            this.sha2Actual.put(key2, hash);
        }

        return true;
    }

    //构建分区信息列表并初始化
    public final void buildPartitions(ArrayList eraseRegionList) {
        Byte roleId = (byte) 0;
        int count = eraseRegionList.size();

        // The root is the list's last entry, even when that entry is excluded.
        this.rootPartitions.put(String.valueOf(roleId), (ErasePartitionInfo) eraseRegionList.get(count - 1));

        int lastIndex = -1;

        // Stops at the first excluded entry: for [a, b, c, excluded, e], lastIndex is 2.
        for (int index = 0; index < count && !((ErasePartitionInfo) eraseRegionList.get(index)).excluded; ++index) {
            lastIndex = index;
        }

        // The entry at lastIndex is checked on its own, against its own sha2.
        if (lastIndex >= 0) {
            ErasePartitionInfo segment = (ErasePartitionInfo) eraseRegionList.get(lastIndex);
            byte[] add = segment.address;
            byte[] len = ByteUtil.intToBytes(segment.length);
            String requestKey = ByteUtil.toHexString("", add) + ByteUtil.byteToHex((byte) 0);
            PartitionKey partitionKey = new PartitionKey();
            partitionKey.role = String.valueOf(roleId);
            partitionKey.address = ByteUtil.toHexString("", add);
            this.partitionsByKey.put(partitionKey, segment);
            this.sha2Groups.put(partitionKey, segment.sha2);
            PacketRequest request = new PacketRequest((byte) 0, this.session.getTargetType(), add, len, 8);
            this.commandQueue.offer(request);
            this.commandMap.put(requestKey, request);
        }

        if (lastIndex > 0) {
            ArrayList groupItems = new ArrayList();
            byte[] groupData = new byte[0];
            // With groupSize 16384 this gives 4, so entries 0 to 3 form one group keyed by entry
            // 0's address, and the last group closes early at lastIndex - 1.
            int blocksPerGroup = FotaStage2.groupSize / 4096;
            PartitionKey groupKey = null;

            for (int index = 0; index < lastIndex; index++) {
                ErasePartitionInfo segment = (ErasePartitionInfo) eraseRegionList.get(index);
                int position = index % blocksPerGroup;
                if (position == 0) {
                    groupItems = new ArrayList();
                    groupData = new byte[0];
                    groupKey = new PartitionKey();
                    groupKey.address = ByteUtil.toHexString("", segment.address);
                    groupKey.role = String.valueOf(roleId);
                }

                if (!segment.excluded) {
                    groupItems.add(segment);
                    // The group hash covers the digests joined in list order, so the order of
                    // entries changes the result.
                    groupData = ByteArrayOps.concat(groupData, segment.digest);
                }

                if (position == blocksPerGroup - 1 || index == lastIndex - 1) {
                    this.addressGroups.put(groupKey, groupItems);
                    this.sha1Groups.put(groupKey, Sha2Hash.compute(groupData));
                }
            }

            // Queues one request per non-empty group for its first address and the summed lengths;
            // for example, lengths 4096, 4096 and 8192 ask for 16384 bytes.
            for (ArrayList group : (Collection<ArrayList>) this.addressGroups.values()) {
                if (group.size() > 0) {
                    byte[] groupAddress = ((ErasePartitionInfo) group.get(0)).address;
                    int groupCount = group.size();
                    int totalLength = 0;

                    for (int index = 0; index < groupCount; ++index) {
                        totalLength += ((ErasePartitionInfo) group.get(index)).length;
                    }

                    byte[] lengthBytes = ByteUtil.intToBytes(totalLength);
                    String requestKey = ByteUtil.toHexString("", groupAddress) + ByteUtil.byteToHex((byte) 0);
                    PacketRequest request = new PacketRequest((byte) 0, this.session.getTargetType(), groupAddress, lengthBytes, 8);
                    this.commandQueue.offer(request);
                    this.commandMap.put(requestKey, request);
                }
            }
        }

    }


}
