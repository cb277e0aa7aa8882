/*
 * Asks the device to hash ranges of two roles' partitions and compares the replies with expected
 * hashes to choose a StageGroup to skip to. execute resets all maps, builds requests through
 * queueComparePackets into pendingCompares and packetsByKey, then moves them to outQueue.
 * handleResponse matches each reply to its request by address and role, marks it done and stores
 * the returned hash. Once every request is done, isCompleted runs getSkipType for roles 0 and 1,
 * which updates isDiff on partitions, and combines both results into skipType.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TwsComparePartitionStep extends FotaStage2 {
   /**
    * Progress counters for the log: the total is the outQueue size after execute, and the compared
    * count rises once per first reply to a known request.
    */
   public int totalComparisons;
   public int comparedCount;
   /**
    * chunkGroups and chunkSha1s hold each group of partitions before a role's target and the
    * expected hash of their joined data, keyed by the group's first address and the role.
    */
   public LinkedHashMap chunkGroups;
   public LinkedHashMap targetPartitions;
   /**
    * Keyed by the role string "0" or "1"; holds the final entry of that role's list.
    */
   public LinkedHashMap lastPartitionByRole;
   public LinkedHashMap chunkSha1s;
   public LinkedHashMap targetSha2s;
   /**
    * Hashes returned by the device, stored under keys rebuilt from each reply; a lookup hits only
    * if PartitionKey compares by address and role.
    */
   public LinkedHashMap clientSha1s;
   public LinkedHashMap clientSha2s;
   public ConcurrentLinkedQueue pendingCompares;

   public TwsComparePartitionStep(DeviceSession session) {
      super(session);
      this.totalComparisons = 0;
      this.comparedCount = 0;
      this.commandId = 1073;
      this.raceType = 93;
      this.stageName = "24_TwsCompareExt";
   }

   @Override
   public final void execute() {
      AirohaLogger logger = this.logger;
      logger.d("", "fota_step = TWS Compare Partition");
      // Every map and the queue are recreated, so a second execute discards all results of the
      // first.
      this.chunkGroups = new LinkedHashMap<>();
      this.targetPartitions = new LinkedHashMap<>();
      this.lastPartitionByRole = new LinkedHashMap<>();
      this.chunkSha1s = new LinkedHashMap<>();
      this.targetSha2s = new LinkedHashMap<>();
      this.clientSha1s = new LinkedHashMap<>();
      this.clientSha2s = new LinkedHashMap<>();
      this.pendingCompares = new ConcurrentLinkedQueue<>();
      Arrays.fill(new byte[4096], (byte) -1);

      try {
         ArrayList agentPartitions;
         ArrayList clientPartitions;
         // Role byte 0 always carries the partitions of the side this session plays. A non-agent
         // session sends rightMap's partitions as role 0.
         if (this.session.isAgent()) {
            agentPartitions = new ArrayList<>(FotaStage2.leftMap.values());
            clientPartitions = new ArrayList<>(FotaStage2.rightMap.values());
         } else {
            agentPartitions = new ArrayList<>(FotaStage2.rightMap.values());
            clientPartitions = new ArrayList<>(FotaStage2.leftMap.values());
         }

         // An empty list throws on get(0); the catch logs it and returns before any request
         // reaches outQueue. A list whose first entry is erased gets no requests, so getSkipType
         // later returns Erase_stages for that role.
         if (!((ErasePartitionInfo) agentPartitions.get(0)).erased) {
            this.queueComparePackets((byte) 0, agentPartitions);
         }

         if (!((ErasePartitionInfo) clientPartitions.get(0)).erased) {
            this.queueComparePackets((byte) 1, clientPartitions);
         }
      } catch (Exception ex) {
         logger.e(ex);
         return;
      }

      // totalComparisons takes the size of the whole outQueue, including packets already in it
      // before this step.
      while (true) {
         FotaPacket packet = (FotaPacket) this.pendingCompares.poll();
         ConcurrentLinkedQueue queue = this.outQueue;
         if (packet == null) {
            this.totalComparisons = queue.size();
            this.comparedCount = 0;
            return;
         }

         queue.add(packet);
      }
   }

   @Override
   public final boolean isCompleted() {
      // Not complete while any request is unanswered; with no requests at all the loop passes at
      // once.
      for (FotaPacket packet : (Collection<FotaPacket>) this.packetsByKey.values()) {
         if (!packet.isDone()) {
            return false;
         }
      }

      StageGroup agentSkipType = this.getSkipType(String.valueOf(0));
      StageGroup clientSkipType = this.getSkipType(String.valueOf(1));
      DeviceSession session = this.session;
      session.setStageCallback(clientSkipType);
      AirohaLogger logger = this.logger;
      logger.d(this.stageName, "variable = agentSkipType: " + agentSkipType.toString());
      logger.d(this.stageName, "variable = clientSkipType: " + clientSkipType.toString());
      // Example: agent None with client Erase_stages gives Client_Erase_stages; agent None with
      // client None keeps Sinlge_StateUpdate_stages.
      this.skipType = StageGroup.Sinlge_StateUpdate_stages;
      StageGroup allStages = StageGroup.All_stages;
      if (agentSkipType == allStages) {
         this.skipType = allStages;
      } else if (clientSkipType == allStages || clientSkipType == StageGroup.Erase_stages) {
         StageGroup eraseStages = StageGroup.Erase_stages;
         if (agentSkipType == eraseStages) {
            this.skipType = eraseStages;
         } else {
            this.skipType = StageGroup.Client_Erase_stages;
         }
      }

      if (clientSkipType == allStages) {
         DeviceRole2 role = DeviceRole2.PARTNER;
         session.setCurrentRole(role);
         logger.d(this.stageName, "state = client SKIP All_stages, variable = mProgressRoleIndex: " + role);
      }

      logger.d(this.stageName, "variable = mSkipType: " + this.skipType.toString());
      return true;
   }

   @Override
   public final boolean handleResponse(byte[] data, byte raceId, int raceType) {
      AirohaLogger logger = this.logger;
      if (raceType != 93) {
         LogUtils.logValue("variable = raceType: ", raceType, logger, this.stageName);
         return false;
      } else if (raceId != 0) {
         return false;
      } else {
         // Reply layout: role at byte 8, a 4-byte address at 9 and a 32-byte hash at 17; data
         // shorter than 49 bytes throws ArrayIndexOutOfBoundsException.
         byte status = data[7];
         byte role = data[8];
         byte[] address = new byte[4];
         System.arraycopy(data, 9, address, 0, 4);
         System.arraycopy(data, 13, new byte[4], 0, 4);
         byte[] sha = new byte[32];
         System.arraycopy(data, 17, sha, 0, 32);
         // Built like the keys in queueComparePackets, hex address then hex role, so a reply finds
         // the request it answers.
         String key = ByteUtils.toHexString("", address) + ByteUtils.byteToHex(role);
         PartitionKey partitionKey = new PartitionKey();
         partitionKey.address = ByteUtils.toHexString("", address);
         partitionKey.role = String.valueOf(role);
         FotaPacket packet = (FotaPacket) this.packetsByKey.get(key);
         if (packet != null) {
            // A repeat reply for a request already done returns false and stores nothing.
            if (packet.isDone()) {
               return false;
            }
            packet.markDone();
            int compared = ++this.comparedCount;
            String tag = this.stageName;
            Locale locale = Locale.US;
            logger.d(tag, "state = ".concat("Comparing: " + compared + " / " + this.totalComparisons));
         }

         // Chunk-group keys are checked first; a key found in neither map is accepted without
         // storing and still returns true.
         if (this.chunkSha1s.containsKey(partitionKey)) {
            this.clientSha1s.put(partitionKey, sha);
            return true;
         }

         if (this.targetSha2s.containsKey(partitionKey)) {
            this.clientSha2s.put(partitionKey, sha);
         }

         return true;
      }
   }

   // Queues a compare request for the last non-erased partition and one for each chunk group before it.
   public final void queueComparePackets(Byte partitionRole, ArrayList partitions) {
      int size = partitions.size();
      // The final entry is kept whatever its erased flag, for the All_stages address check in
      // getSkipType.
      this.lastPartitionByRole.put(String.valueOf(partitionRole), (ErasePartitionInfo) partitions.get(size - 1));
      int theLastNotErasedIndex = -1;
      // Stops at the first erased entry, so the index lands on the end of the leading non-erased
      // run: erased flags false, false, false, true, false give 2, not 4.
      for (int i = 0; i < size && !((ErasePartitionInfo) partitions.get(i)).erased; i++) {
         theLastNotErasedIndex = i;
      }

      String tag = this.stageName;
      AirohaLogger logger = this.logger;
      LogUtils.logValue("variable = theLastNotErasedIndex: ", theLastNotErasedIndex, logger, tag);
      Map packets = this.packetsByKey;
      DeviceSession session = this.session;
      if (theLastNotErasedIndex >= 0) {
         ErasePartitionInfo partition = (ErasePartitionInfo) partitions.get(theLastNotErasedIndex);
         byte[] address = partition.address;
         byte[] length = ByteUtils.toBytes(partition.size);
         String key = ByteUtils.toHexString("", address) + ByteUtils.byteToHex(partitionRole);
         PartitionKey partitionKey = new PartitionKey();
         partitionKey.role = String.valueOf(partitionRole);
         partitionKey.address = ByteUtils.toHexString("", address);
         logger.d(this.stageName, "variable = target role: " + ByteUtils.byteToHex(partitionRole.byteValue()));
         this.targetPartitions.put(partitionKey, partition);
         this.targetSha2s.put(partitionKey, partition.sha2);
         PacketRequest request = new PacketRequest(partitionRole.byteValue(), session.nextSequence(), address, length, 8);
         this.pendingCompares.offer(request);
         // packetsByKey is keyed by hex address plus hex role, so a later request with the same
         // address and role replaces this one in the map.
         packets.put(key, request);
      }

      if (theLastNotErasedIndex > 0) {
         ArrayList group = new ArrayList<>();
         byte[] groupData = new byte[0];
         // Example: chunkSize 16384 gives 4 entries per group. A chunkSize under 4096 gives 0, and
         // the modulo below throws ArithmeticException.
         int chunksPerGroup = FotaStage2.chunkSize / 4096;
         PartitionKey groupKey = null;

         // Example: with 4 entries per group and a target index of 6, entries 0 to 3 form a group
         // keyed by entry 0's address and closed at i 3, and entries 4 and 5 form one keyed by
         // entry 4's address, closed at i 5.
         for (int i = 0; i < theLastNotErasedIndex; i++) {
            ErasePartitionInfo partition = (ErasePartitionInfo) partitions.get(i);
            int position = i % chunksPerGroup;
            if (position == 0) {
               group = new ArrayList<>();
               groupData = new byte[0];
               groupKey = new PartitionKey();
               groupKey.address = ByteUtils.toHexString("", partition.address);
               groupKey.role = String.valueOf(partitionRole);
            }

            if (!partition.erased) {
               group.add(partition);
               groupData = ByteArrays.concat(groupData, partition.data);
            }

            if (position == chunksPerGroup - 1 || i == theLastNotErasedIndex - 1) {
               this.chunkGroups.put(groupKey, group);
               this.chunkSha1s.put(groupKey, Sha2Hash.digest(groupData));
            }
         }

         // After the second call chunkGroups holds both roles' groups, so only keys of the current
         // role are sent; each request spans its group's first address and the sum of its entries'
         // sizes.
         for (PartitionKey key : (Set<PartitionKey>) this.chunkGroups.keySet()) {
            if (!key.role.equals(String.valueOf(partitionRole))) {
               continue;
            }

            ArrayList entries = (ArrayList) this.chunkGroups.get(key);
            if (entries.size() > 0) {
               byte[] address = ((ErasePartitionInfo) entries.get(0)).address;
               int count = entries.size();
               int totalLength = 0;
               int index = 0;
               while (index < count) {
                  Object entry = entries.get(index);
                  index++;
                  totalLength += ((ErasePartitionInfo) entry).size;
               }

               byte[] length = ByteUtils.toBytes(totalLength);
               String packetKey = ByteUtils.toHexString("", address) + ByteUtils.byteToHex(partitionRole);
               logger.d(this.stageName, "variable = target role: " + ByteUtils.byteToHex(partitionRole.byteValue()));
               PacketRequest request = new PacketRequest(partitionRole.byteValue(), session.nextSequence(), address, length, 8);
               this.pendingCompares.offer(request);
               packets.put(packetKey, request);
            }
         }
      }
   }

   /**
    * Returns Erase_stages when the role has no target key, or when the target hash matched and
    * there are no groups; All_stages when every hash matched and the target is the role's final
    * partition; Erase_stages when all matched but it is not; None otherwise.
    */
   public final StageGroup getSkipType(String role) {
      String tag = this.stageName;
      String message = "state = getSkipTypeV2, role = " + role.toString();
      AirohaLogger logger = this.logger;
      logger.d(tag, message);
      StageGroup result = StageGroup.None;
      ArrayList sha1Keys = new ArrayList<>();
      ArrayList sha2Keys = new ArrayList<>();
      PartitionKey lastSha2Key = new PartitionKey();
      // Each execute stores at most one target key per role, so lastSha2Key ends as that role's
      // single target.
      for (PartitionKey key : (Set<PartitionKey>) this.targetSha2s.keySet()) {
         if (key.role.equals(role)) {
            sha2Keys.add(key);
            lastSha2Key = key;
         }
      }

      if (sha2Keys.size() == 0) {
         logger.d(this.stageName, "variable = mapKeyListTargetSha2.size() is 0");
         return StageGroup.Erase_stages;
      }

      for (PartitionKey key : (Set<PartitionKey>) this.chunkSha1s.keySet()) {
         if (key.role.equals(role)) {
            sha1Keys.add(key);
         }
      }

      int sha2Count = sha2Keys.size();
      boolean isSha2Equal = true;
      int sha2Index = 0;
      while (sha2Index < sha2Count) {
         Object next = sha2Keys.get(sha2Index);
         sha2Index++;
         PartitionKey key = (PartitionKey) next;
         // An unanswered key reads as null here, which Arrays.equals treats as unequal to a stored
         // hash, so it counts as different.
         boolean equal = Arrays.equals((byte[]) this.targetSha2s.get(key), (byte[]) this.clientSha2s.get(key));
         String currentTag = this.stageName;
         if (equal) {
            logger.d(currentTag, "variable = SHA2 address: " + key.address + ", role: " + key.role + ", mIsDiff: false");
            ((ErasePartitionInfo) this.targetPartitions.get(key)).isDiff = false;
            continue;
         }
         logger.d(currentTag, "variable = SHA2 address: " + key.address + ", role: " + key.role + ", isSha2Equal: false");
         isSha2Equal = false;
      }

      logger.d(this.stageName, "variable = isSha2Equal : " + isSha2Equal);
      if (isSha2Equal && sha1Keys.size() == 0) {
         logger.d(this.stageName, "state = mapKeyListTargetSha1.size() is 0");
         return StageGroup.Erase_stages;
      }

      int sha1Count = sha1Keys.size();
      boolean isAllShaOneEqual = true;
      int sha1Index = 0;
      while (sha1Index < sha1Count) {
         Object next = sha1Keys.get(sha1Index);
         sha1Index++;
         PartitionKey key = (PartitionKey) next;
         if (Arrays.equals((byte[]) this.chunkSha1s.get(key), (byte[]) this.clientSha1s.get(key))) {
            Iterator iterator = ((List) this.chunkGroups.get(key)).iterator();
            while (iterator.hasNext()) {
               ((ErasePartitionInfo) iterator.next()).isDiff = false;
               logger.d(this.stageName, "variable = SHA1 address: " + key.address + ", role: " + key.role + ", mIsDiff: false");
            }
         } else {
            logger.d(
               this.stageName,
               "variable = SHA1 address: " + key.address + ", role: " + key.role
                  + ", mIsDiff: true, isAllShaOneEqual: false"
            );
            isAllShaOneEqual = false;
         }
      }

      logger.d(this.stageName, "variable = isAllShaOneEqual : " + isAllShaOneEqual);
      // If every group matched but the target did not, no branch returns and the result is None.
      if (isAllShaOneEqual) {
         if (isSha2Equal) {
            byte[] lastAddress = ((ErasePartitionInfo) this.lastPartitionByRole.get(role)).address;
            byte[] targetAddress = ((ErasePartitionInfo) this.targetPartitions.get(lastSha2Key)).address;
            if (Arrays.equals(lastAddress, targetAddress)) {
               return StageGroup.All_stages;
            }
            return StageGroup.Erase_stages;
         }
      } else {
         logger.d(this.stageName, "step = reset all partition mIsDiff = true");
         // Picks the list this role was built from in execute: role 0 on an agent session and role
         // 1 on a non-agent one both mean leftMap. Every partition in it is set to isDiff true,
         // overriding the false values set above.
         if (role.equals(String.valueOf(0)) == this.session.isAgent()) {
            ArrayList partitions = new ArrayList<>(FotaStage2.leftMap.values());
            int count = partitions.size();
            int index = 0;
            while (index < count) {
               Object partition = partitions.get(index);
               index++;
               ((ErasePartitionInfo) partition).isDiff = true;
            }
         } else {
            ArrayList partitions = new ArrayList<>(FotaStage2.rightMap.values());
            int count = partitions.size();
            int index = 0;
            while (index < count) {
               Object partition = partitions.get(index);
               index++;
               ((ErasePartitionInfo) partition).isDiff = true;
            }
         }
      }

      return result;
   }
}
