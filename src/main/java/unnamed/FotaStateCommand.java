/*
 * Builds one FOTA request packet for a command type, queues it, and records it in the shared
 * packet map under the command's name. When the reply arrives, the same type decides how it is
 * read. The reply handling writes partition, storage, state and side values into the Session,
 * notifies listeners, chooses the next TWS action, and marks the recorded packet Success or
 * NotSend. buildRequest must run before onResponse, because onResponse fetches the packet from the
 * map by name and then sets its status. If no packet is recorded under that name, the lookup
 * yields null and setting the status throws NullPointerException. waitForDisconnect reacts to an
 * elapsed timeout for types 9 and 10 only.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class FotaStateCommand extends BaseCommand {
   public final int commandType;

   public FotaStateCommand(final Session session, final int commandType) {
      super(session);
      this.commandType = commandType;
      ClientVersionCommand clientCommand;
      String name;
      // Only types 2, 3 and 7 get a fixed name, packet id, opcode and client command here. Every
      // other type, including 0 and 1, takes the model-name name and client command and keeps
      // whatever packet id and opcode the base class set.
      switch(commandType) {
      case 2:
         name = "10_QueryState";
         this.packetId           = 7172;
         this.opcode             = 91;
         clientCommand = ClientVersionCommand.QueryState;
         break;
      case 3:
         name = "11_StartTranscation";
         this.packetId           = 7178;
         this.opcode             = 91;
         clientCommand = ClientVersionCommand.StartTranscation;
         break;
      case 7:
         name = "20_TwsQueryState";
         this.packetId           = 7186;
         this.opcode             = 93;
         clientCommand = ClientVersionCommand.TwsQueryState;
         break;
      default:
         name = "00_GetModelName";
         clientCommand = ClientVersionCommand.GetModelName;
      }

      this.name = name;
      this.clientCommand = clientCommand;
   }

   // Leaves name, packet id, opcode and client command as the base class set them
   public FotaStateCommand(final Session session, final int commandType, final boolean bare) {
      super(session);
      this.commandType = commandType;
   }

   @Override
   public final void buildRequest() {
      int commandType = this.commandType;
      Map pendingMap = super.packetMap;
      ConcurrentLinkedQueue queue = super.queue;
      // Each branch queues exactly one packet and puts it in the packet map under this command's
      // name, replacing any earlier packet stored under that name. onResponse later reads it back
      // by the same key.
      switch(commandType) {
      // Type 0 overrides packet id and opcode before building. Its four-byte payload is the two
      // bytes of the short -2816 followed by the two bytes of 1000, in the order
      // ByteUtils.shortToBytes produces.
      case 0:
         byte[] payloadA = ByteUtils.shortToBytes((short)-2816);
         this.packetId = 2560;
         this.opcode   = 91;
         CommandPacket2 packet0 = new CommandPacket2(2560);
         byte[] payloadB = ByteUtils.shortToBytes((short)1000);
         packet0.setPayload(new byte[]{payloadA[0], payloadA[1], payloadB[0], payloadB[1]});
         queue.offer(packet0);
         pendingMap.put(super.name, packet0);
         break;
      // Types 1, 4 and 6 send a single zero byte as payload. Type 4 passes 92 as the second
      // constructor argument, and the others pass 90. The packet id comes from this command's
      // packetId field.
      case 1:
         int packetId = this.packetId;
         CommandPacket2 packet1 = new CommandPacket2(new byte[]{0}, (byte)90, packetId);
         queue.offer(packet1);
         pendingMap.put(super.name, packet1);
         break;
      // Types 2, 3, 5, 7, 8, 9 and any unlisted type send a null payload, with 90 and the current
      // packetId.
      case 2:
         packetId = this.packetId;
         CommandPacket2 packet2 = new CommandPacket2(null, (byte)90, packetId);
         queue.offer(packet2);
         pendingMap.put(super.name, packet2);
         break;
      case 3:
         packetId = this.packetId;
         CommandPacket2 packet3 = new CommandPacket2(null, (byte)90, packetId);
         queue.offer(packet3);
         pendingMap.put(super.name, packet3);
         break;
      case 4:
         packetId = this.packetId;
         CommandPacket2 packet4 = new CommandPacket2(new byte[]{0}, (byte)92, packetId);
         queue.offer(packet4);
         pendingMap.put(super.name, packet4);
         break;
      case 5:
         packetId = this.packetId;
         CommandPacket2 packet5 = new CommandPacket2(null, (byte)90, packetId);
         queue.offer(packet5);
         pendingMap.put(super.name, packet5);
         break;
      case 6:
         packetId = this.packetId;
         CommandPacket2 packet6 = new CommandPacket2(new byte[]{0}, (byte)90, packetId);
         queue.offer(packet6);
         pendingMap.put(super.name, packet6);
         break;
      case 7:
         packetId = this.packetId;
         CommandPacket2 packet7 = new CommandPacket2(null, (byte)90, packetId);
         queue.offer(packet7);
         pendingMap.put(super.name, packet7);
         break;
      case 8:
         packetId = this.packetId;
         CommandPacket2 packet8 = new CommandPacket2(null, (byte)90, packetId);
         queue.offer(packet8);
         pendingMap.put(super.name, packet8);
         break;
      case 9:
         packetId = this.packetId;
         CommandPacket2 packet9 = new CommandPacket2(null, (byte)90, packetId);
         queue.offer(packet9);
         pendingMap.put(super.name, packet9);
         break;
      default:
         packetId = this.packetId;
         CommandPacket2 packetDefault = new CommandPacket2(null, (byte)90, packetId);
         queue.offer(packetDefault);
         pendingMap.put(super.name, packetDefault);
      }
   }

   @Override
   public boolean waitForDisconnect() {
      // Types 9 and 10 always return false, whether or not the timeout has elapsed. Every other
      // type defers to the base class.
      switch(this.commandType) {
      case 9:
         // Only once timeoutReached is set does this arm the session's disconnect timer and record
         // RHO_FAIL. The timer length comes from disconnectTimeout, not from the number in the log
         // text.
         if(super.timeoutReached) {
            super.logger.d(super.name, "wait for Disconnected event with timeout 15 sec");
            super.session.startDisconnectTimer(super.disconnectTimeout);
            super.errorCode = FotaErrorCode.RHO_FAIL;
         }
         return false;
      case 10:
         if(super.timeoutReached) {
            super.logger.d(super.name, "wait for Disconnected event with timeout 15 sec");
            super.session.startDisconnectTimer(super.disconnectTimeout);
            // Type 10 follows the same path as type 9 but records COMMIT_FAIL instead.
            super.errorCode = FotaErrorCode.COMMIT_FAIL;
         }
         return false;
      default:
         return super.waitForDisconnect();
      }
   }

   @Override
   public final void onResponse(final int requestId, final byte[] responseData, final byte statusByte, final int commandTypeArg) {
      final int commandType = this.commandType;
      // The branch is chosen by the type fixed at construction. In the branches that check the
      // status byte, status 0 marks the recorded packet Success and any other value marks it
      // NotSend.
      switch(commandType) {
      case 0: {
         // The length is built from bytes 3 and 2 through makeShort, so a reply shorter than 4
         // bytes throws ArrayIndexOutOfBoundsException.
         short length = ByteUtils.makeShort(responseData[3], responseData[2]);
         LogUtils.logStatus("resp length: ", length, super.logger, super.name);
         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         // Only a length above 40 counts as success: it sets timeoutReached, resets retryCount to
         // 0 and marks the packet Success. For example, a length of 40 leaves the packet NotSend.
         if(length > 40) {
            Arrays.copyOfRange(responseData, 8, 28);
            ByteUtils.dumpBytes(Arrays.copyOfRange(responseData, 28, 48));
            for(ListenerEntry entry : (Collection<ListenerEntry>)super.listenerMgr.listeners.values()) {
            }
            super.timeoutReached = true;
            super.retryCount = 0;
            packet.status = SendStatus.Success;
         } else {
            packet.status = SendStatus.NotSend;
         }
         return;
      }
      case 1: {
         Session session = super.session;
         AirohaLogger command = super.logger;
         LogUtils.logStatus("resp status: ", statusByte, command, super.name);
         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         // A status-0 reply carries a partition ID at byte 7, which is only logged, and a storage
         // type at byte 8. A four-byte address follows at bytes 9 to 12 and a four-byte length at
         // bytes 13 to 16. The address and length are stored on the session in the byte order
         // ByteUtils.bytesToInt uses.
         if(statusByte == 0) {
            packet.status = SendStatus.Success;
            byte partitionID = responseData[7];
            LogUtils.logStatus("partition ID: ", partitionID, command, super.name);
            session.storageType = responseData[8];
            LogUtils.logStatus("storageType: ", session.storageType, command, super.name);
            byte[] data = new byte[4];
            System.arraycopy(responseData, 9, data, 0, 4);
            int partitionAddress = session.partitionAddress = ByteUtils.bytesToInt(data);
            command.d(super.name, "partitionAddress : " + ByteUtils.formatBytes("", data) + " =  " + partitionAddress);
            byte[] lengthData = new byte[4];
            System.arraycopy(responseData, 13, lengthData, 0, 4);
            int partitionLength = session.partitionLength = ByteUtils.bytesToInt(lengthData);
            command.d(super.name, "partitionLength: " + ByteUtils.formatBytes("", lengthData) + "  = " + partitionLength);
         } else {
            packet.status = SendStatus.NotSend;
         }
         return;
      }
      case 2: {
         LogUtils.logStatus("resp status: ", statusByte, super.logger, super.name);
         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         if(statusByte == 0) {
            // The history state is bytes 7 and 8 combined low byte first. For example, byte 7 =
            // 0x11 and byte 8 = 0x02 give 0x11 | 0x02 << 8 = 529.
            byte[] data = new byte[2];
            data[0] = responseData[7];
            data[1] = responseData[8];
            Session session = this.session;
            session.logger.d("AirohaRaceFotaMgr", "setHistoryState");
            String statusMessage = ByteUtils.formatBytes("", data);
            LogUtils.logMessage(session.logger, "RACE_FOTA_QUERY_STATE resp state: ", statusMessage, "AirohaRaceFotaMgr");
            session.notifier.notifyDeviceState(statusMessage, ByteUtils.bytesToUnsignedShort(data[1], data[0]), DeviceRole2.AGENT.getId());
            session.historyState = data[0] & 255 | (data[1] & 255) << 8;
            session.logger.d("AirohaFotaMgrEx", "handleQueriedStates()");
            LogUtils.logInt(new StringBuilder("mHistoryState= "), session.historyState, session.logger, "AirohaFotaMgrEx");
            // Any state other than 529 can continue the flow. If StartFota is not the acting
            // action and a commit was in progress, the commit bookkeeping and pending tasks are
            // reset and the flow listeners are cleared. If no commit was in progress, StartFota
            // becomes the acting action and, when flash operations are allowed, a
            // FlashOperationTask is posted 1000 ms later. If StartFota is already acting, nothing
            // changes. State 529 instead clears the session state and reports the transfer
            // completed.
            if(session.historyState != 529) {
               session.logger.d("AirohaFotaMgrEx", "mActingSingleAciton= " + session.actingAction);
               LogUtils.logBool(new StringBuilder("mIsDoingCommit= "), session.isDoingCommit, session.logger, "AirohaFotaMgrEx");
               if(FotaAction.StartFota != session.actingAction) {
                  if(session.isDoingCommit) {
                     session.roleSwitchPending = false;
                     session.isDoingCommit = false;
                     session.pendingTaskA = null;
                     session.pendingTaskB = null;
                     session.actingAction = FotaAction.UNKNOWN;
                     session.flowMgr.clearListeners();
                     session.logger.d("AirohaFotaMgrEx", "mActingSingleAciton= " + session.actingAction);
                  } else {
                     session.actingAction = FotaAction.StartFota;
                     LogUtils.logBool(new StringBuilder("mIsFlashOperationAllowed= "), session.flashOperationAllowed, session.logger, "AirohaFotaMgrEx");
                     if(session.flashOperationAllowed) {
                        session.handler.postDelayed(new FlashOperationTask(session, 0), 1000L);
                     }
                  }
               }
            } else {
               session.clearState();
               session.flowMgr.notifyTransferCompleted();
            }

            packet.status = SendStatus.Success;
         } else {
            packet.status = SendStatus.NotSend;
         }
         return;
      }
      case 3:
         LogUtils.logStatus("resp status: ", statusByte, super.logger, super.name);
         // Types 3 and 8 hand the status byte to finishWithStatus and do not touch the recorded
         // packet here.
         this.finishWithStatus(statusByte);
         return;
      case 4: {
         LogUtils.logStatus("resp status: ", statusByte, super.logger, super.name);
         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         if(statusByte == 0) {
            packet.status = SendStatus.Success;
            for(ListenerEntry entry : (Collection<ListenerEntry>)super.listenerMgr.listeners.values()) {
            }
         } else {
            packet.status = SendStatus.NotSend;
         }
         return;
      }
      case 5: {
         LogUtils.logStatus("resp status: ", statusByte, super.logger, super.name);
         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         if(statusByte == 0) {
            // rightSide is true only when byte 7 equals exactly 1; any other value, including 0,
            // gives false.
            boolean rightSide = responseData[7] == 1;
            Session session = this.session;
            session.isRightSide = rightSide;
            // The flag goes to every non-null notifier entry whose kind is not 0. Such an entry's
            // target is cast to Session, so a target of any other type throws ClassCastException.
            // The value is then copied into each non-null agent channel registered on that
            // session's flow manager.
            for(ListenerEntry entry : (Collection<ListenerEntry>)session.notifier.listeners.values()) {
               if(entry != null) {
                  switch(entry.kind) {
                  case 0:
                     break;
                  default:
                     Session target = (Session)entry.target;
                     target.agentRightSide = rightSide;
                     LogUtils.logBool(new StringBuilder("onAgentChannelReceived: mIsAgentRightSide = "), target.agentRightSide, target.logger, "AirohaFotaMgrEx");
                     MultiListenerMgr flowMgr = target.flowMgr;
                     boolean agentRightSide = target.agentRightSide;
                     for(ListenerWrapper wrapper : (Collection<ListenerWrapper>)flowMgr.listeners.values()) {
                        if(wrapper != null) {
                           AgentChannel agent = wrapper.listener;
                           agent.logger.d("AB155xFotaControl", "function = onAgentChannelReceived: isRightSide: " + agentRightSide);
                           agent.isRightSide = agentRightSide;
                        }
                     }
                  }
               }
            }

            packet.status = SendStatus.Success;
         } else {
            packet.status = SendStatus.NotSend;
         }
         return;
      }
      case 6: {
         Session session = super.session;
         AirohaLogger command = super.logger;
         LogUtils.logStatus("resp status: ", statusByte, command, super.name);
         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         if(statusByte == 0) {
            // The packet is marked Success before the partition check below. A rejected partition
            // is reported only through failed and errorCode, not through the packet status.
            packet.status = SendStatus.Success;
            byte agentPartitionID = responseData[7];
            byte storageType = responseData[8];
            session.storageType = storageType;
            LogUtils.logStatus("agent storageType: ", storageType, command, super.name);
            // The layout after the storage type is: offset at bytes 9 to 12, length at 13 to 16, a
            // partition count at byte 17, a second offset at 18 to 21 and a second length at 22 to
            // 25. The reply therefore needs at least 26 bytes.
            byte[] data = new byte[4];
            System.arraycopy(responseData, 9, data, 0, 4);
            byte[] data2   = new byte[4];
            System.arraycopy(responseData, 13, data2, 0, 4);
            byte parittionCount = responseData[17];
            byte[] data3   = new byte[4];
            System.arraycopy(responseData, 18, data3, 0, 4);
            byte[] data4   = new byte[4];
            System.arraycopy(responseData, 22, data4, 0, 4);
            int  agentParitionOffset = ByteUtils.bytesToInt(data);
            int  agentParitionLength = ByteUtils.bytesToInt(data2);
            int  dualAgentParitionOffset    = ByteUtils.bytesToInt(data3);
            int  dualAgentParitionlength = ByteUtils.bytesToInt(data4);
            // The partition is accepted when the storage type is 1 or the offset is non-zero. In
            // that case the session takes the first offset as its address, the first length as its
            // length, and the second offset as partitionOffset. For example, storage type 0 with
            // offset 0 sets failed and WRONG_PARTITION_ADDR.
            if(storageType == 1 || agentParitionOffset != 0) {
               session.partitionAddress = agentParitionOffset;
               session.partitionLength = agentParitionLength;
               session.partitionOffset = dualAgentParitionOffset;
            } else {
               command.e(super.name, "WRONG_PARTITION_ADDR");
               super.failed = true;
               super.errorCode = FotaErrorCode.WRONG_PARTITION_ADDR;
            }
         } else {
            packet.status = SendStatus.NotSend;
         }
         return;
      }
      case 7: {
         LogUtils.logStatus("resp status: ", statusByte, super.logger, super.name);
         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         if(statusByte == 0) {
            // The agent state is bytes 7 and 8 and the partner state is bytes 9 and 10. Each pair
            // is combined low byte first into an int on the session, as in the single-device
            // query.
            byte[] data4  = new byte[]{responseData[7], responseData[8]};
            byte[] partnerData = new byte[]{responseData[9], responseData[10]};
            Session session = this.session;
            String agentFotaState = ByteUtils.formatBytes("", data4);
            LogUtils.logMessage(session.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", agentFotaState, "AirohaRaceFotaMgr");
            session.notifier.notifyDeviceState(agentFotaState, ByteUtils.bytesToUnsignedShort(data4[1], data4[0]), DeviceRole2.AGENT.getId());
            String partnerFotaState = ByteUtils.formatBytes("", partnerData);
            LogUtils.logMessage(session.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", partnerFotaState, "AirohaRaceFotaMgr");
            session.notifier.notifyDeviceState(partnerFotaState, ByteUtils.bytesToUnsignedShort(partnerData[1], partnerData[0]), DeviceRole2.PARTNER.getId());
            session.agentFotaState = data4[0] & 255 | (data4[1] & 255) << 8;
            session.partnerFotaState = partnerData[0] & 255 | (partnerData[1] & 255) << 8;
            session.logger.d("AirohaFotaMgrEx", "handleTwsQueriedStates()");
            LogUtils.logInt(new StringBuilder("mAgentFotaState= "), session.agentFotaState, session.logger, "AirohaFotaMgrEx");
            LogUtils.logInt(new StringBuilder("mPartnerFotaState= "), session.partnerFotaState, session.logger, "AirohaFotaMgrEx");
            // Every pair whose agent state is not 785 ends in a StartFota request. Agent 785 with
            // partner 785 clears the state and requests TwsCommit if StartFota is already the
            // acting TWS action, and otherwise requests StartFota. Agent 785 with any other
            // partner state sets roleSwitchPending and requests RoleSwitch; for example, agent 785
            // with partner 65535 gives RoleSwitch.
            decide: {
               if(session.agentFotaState == 65535) {
                  if(session.partnerFotaState == 65535) {
                     session.requestAction(TwsFotaAction.StartFota);
                     break decide;
                  }
                  if(session.partnerFotaState == 785) {
                     session.requestAction(TwsFotaAction.StartFota);
                     break decide;
                  }
               }
               if(session.agentFotaState == 257) {
                  if(session.partnerFotaState == 257) {
                     session.requestAction(TwsFotaAction.StartFota);
                     break decide;
                  }
                  if(session.partnerFotaState == 785) {
                     session.requestAction(TwsFotaAction.StartFota);
                     break decide;
                  }
               }
               if(session.agentFotaState == 785) {
                  if(session.partnerFotaState == 785) {
                     if(session.twsActingAction == TwsFotaAction.StartFota) {
                        session.clearState();
                        session.requestAction(TwsFotaAction.TwsCommit);
                     } else {
                        session.requestAction(TwsFotaAction.StartFota);
                     }
                  } else {
                     session.roleSwitchPending = true;
                     session.requestAction(TwsFotaAction.RoleSwitch);
                  }
               } else if(session.agentFotaState != 785 && session.partnerFotaState == 785) {
                  session.requestAction(TwsFotaAction.StartFota);
               } else {
                  if(session.agentFotaState == 513) {
                     if(session.partnerFotaState == 513) {
                        session.requestAction(TwsFotaAction.StartFota);
                        break decide;
                     }
                     if(session.partnerFotaState == 785) {
                        session.requestAction(TwsFotaAction.StartFota);
                        break decide;
                     }
                  }
                  if(session.agentFotaState == 784 && session.partnerFotaState == 785) {
                     session.requestAction(TwsFotaAction.StartFota);
                  } else {
                     session.requestAction(TwsFotaAction.StartFota);
                  }
               }
            }

            packet.status = SendStatus.Success;
         } else {
            packet.status = SendStatus.NotSend;
         }
         return;
      }
      case 8:
         LogUtils.logStatus("resp status: ", statusByte, super.logger, super.name);
         this.finishWithStatus(statusByte);
         return;
      case 9: {
         LogUtils.logStatus("resp status: ", statusByte, super.logger, super.name);
         // A non-zero status sets failed and RHO_FAIL. The packet is still marked Success below,
         // whatever the status.
         if(statusByte != 0) {
            super.failed = true;
            super.errorCode = FotaErrorCode.RHO_FAIL;
         }

         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         if(packet.status != SendStatus.Success) {
            packet.status = SendStatus.Success;
         }

         return;
      }
      default: {
         LogUtils.logStatus("resp status: ", statusByte, super.logger, super.name);
         CommandPacket2 packet = (CommandPacket2)super.packetMap.get(super.name);
         // This branch covers type 10 and any unlisted type. A non-zero status marks the packet
         // NotSend and records COMMIT_FAIL.
         if(statusByte == 0) {
            packet.status = SendStatus.Success;
            for(ListenerEntry entry : (Collection<ListenerEntry>)super.listenerMgr.listeners.values()) {
            }
         } else {
            packet.status = SendStatus.NotSend;
            super.errorCode = FotaErrorCode.COMMIT_FAIL;
         }
         return;
      }
      }
   }
}
