/*
 * Builds request stages for a connected device, queues them and starts them one at a time, and
 * turns incoming notify packets into callbacks on registered listeners. Each public request method
 * fills a stage's raceId, raceType and payload fields, offers it to stageQueue and calls
 * pollAndRunStage, which starts the queue head only while currentStage is null. Relay stages set
 * isRelay and send raceId 3329 with raceType 93, carrying the inner id and type in relayRaceId and
 * relayRaceType. The notify handlers check the type byte at index 1, a race id and often a module
 * id built from bytes 6 and 7. They return false for packets they do not claim and fan results out
 * through the MultiListenerMgr listener map, while the mode field picks log tags, dispatcher tags,
 * stage classes and the cast applied to the polled stage.
 */
package unnamed;

import android.os.Handler;

import com.airoha.liblogger.AirohaLogger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared state is guarded in three places: pollAndRunStage holds the instance monitor and
 * queueLock while it reads and sets currentStage, stopRspTimer holds timerLock while it clears the
 * timer fields, and listener registration and clearing synchronize on the MultiListenerMgr
 * instance.
 */
public final class AirohaMmiManager implements MmiManager {
   public AirohaLogger logger;
   public ConnectionSession dispatcher;
   /**
    * Raw-typed FIFO shared by every request method and by both enqueueStage overloads; it may hold
    * stages of several classes, and pollAndRunStage casts the polled head to MmiCommand,
    * CommandBuilder or BaseStageHandler according to mode, so a queued stage has to match the
    * class expected for this manager's mode.
    */
   public ConcurrentLinkedQueue stageQueue;
   /**
    * This class only cancels and clears responseTimer and timeoutTask, both inside stopRspTimer
    * while holding timerLock; code that sets them should take the same lock so it does not
    * interleave with that reset.
    */
   public Timer responseTimer;
   public TimerTask timeoutTask;
   public Handler handler;
   /**
    * Default wait of 2000 set by the three-argument constructor; requestSyncInfo gives its own
    * stage a timeout of 10000, five times this value.
    */
   public int responseTimeout;
   /**
    * Declared as Object, yet every use in this class casts it to MultiListenerMgr; its listeners
    * field is a ConcurrentHashMap keyed by tag, and both addListener overloads store into that one
    * map.
    */
   public Object listenerManager;
   /**
    * First type-5 entry from the latest 3328 partner packet, or null when that packet had none;
    * onPartnerStatusChanged compares the stored and new values to report the partner appearing or
    * going away.
    */
   public DeviceEntry partner;
   public boolean pollPending;
   /**
    * Taken inside the instance monitor in pollAndRunStage, with a wait of up to 5000 ms before the
    * attempt is abandoned.
    */
   public ReentrantLock queueLock;
   /**
    * Guards responseTimer and timeoutTask in stopRspTimer, with a wait of up to 3000 ms.
    */
   public ReentrantLock timerLock;
   /**
    * Stage now running; while it is non-null pollAndRunStage starts nothing new and only logs its
    * stageName, so the queue advances only after this field is set back to null and
    * pollAndRunStage runs again.
    */
   public StageCommand currentStage;

   /**
    * Fixed at construction: the constructor tests for 2, setKeyMap and setRole test for 1, and
    * destroy, stopRspTimer and pollAndRunStage test for 0 and 1, each sending every other value to
    * its default branch.
    */
   public final int mode;

   /**
    * Mode 2 registers with the dispatcher under the AirohaMmiMgr tag and every other mode under
    * AirohaMmiMgr1568; the two branches set the same fields and differ only in those tags and in
    * the integers passed to the listener objects and to MultiListenerMgr.
    */
   public AirohaMmiManager(ConnectionSession dispatcher1, Handler handler1, int mode) {
      this.mode = mode;
      switch (mode) {
         case 2: {
            this.logger = AirohaLogger.getInstance();
            this.stageQueue = new ConcurrentLinkedQueue<>();
            this.responseTimeout = 2000;
            this.pollPending = false;
            this.queueLock = new ReentrantLock();
            this.timerLock = new ReentrantLock();
            // The integers given here (5, 6 and 8) differ from the default branch (6, 7 and 6);
            // keep each set together with the tag it is registered under.
            StageListener stageListener = new StageListener(this, 5);
            ConnectListener connectListener = new ConnectListener(this, 6);
            this.handler = handler1;
            MultiListenerMgr listenerMgr = new MultiListenerMgr(8);
            listenerMgr.logger = AirohaLogger.getInstance();
            listenerMgr.listeners = new ConcurrentHashMap<>();
            this.listenerManager = listenerMgr;
            this.dispatcher = dispatcher1;
            // Registration comes after every field is set, so a callback from the dispatcher finds
            // the queue, locks and listener map already in place.
            dispatcher1.addConnectListener("AirohaMmiMgr", connectListener);
            dispatcher1.addStageListener("AirohaMmiMgr", stageListener);
            return;
         }
         // Modes 0 and 1 land here, and destroy removes the same AirohaMmiMgr1568 tags for those
         // modes, while mode 2 pairs with the AirohaMmiMgr removal in destroy's default branch.
         default: {
            this.logger = AirohaLogger.getInstance();
            this.stageQueue = new ConcurrentLinkedQueue<>();
            this.responseTimeout = 2000;
            this.pollPending = false;
            this.queueLock = new ReentrantLock();
            this.timerLock = new ReentrantLock();
            StageListener stageListener = new StageListener(this, 6);
            ConnectListener connectListener = new ConnectListener(this, 7);
            this.handler = handler1;
            MultiListenerMgr listenerMgr = new MultiListenerMgr(6);
            listenerMgr.logger = AirohaLogger.getInstance();
            listenerMgr.listeners = new ConcurrentHashMap<>();
            this.listenerManager = listenerMgr;
            this.dispatcher = dispatcher1;
            dispatcher1.addConnectListener("AirohaMmiMgr1568", connectListener);
            dispatcher1.addStageListener("AirohaMmiMgr1568", stageListener);
            return;
         }
      }
   }

   /**
    * Sets mode to 1 and nothing else, so logger, stageQueue, both locks and listenerManager stay
    * null and responseTimeout stays 0; the request, notify, timer and queue methods all read those
    * fields, so working instances come from the three-argument constructor.
    */
   public AirohaMmiManager() {
      this.mode = 1;
   }

   /**
    * Handles partner reports with raceId 3328 and raceType 91 or 93 and ignores anything else. It
    * rebuilds the entry list, picks the partner, stores it, then calls onPartnerChanged on every
    * non-null listener cast to DeviceNotifyCallback, passing true when a partner exists and false
    * otherwise; these callbacks fire on every matching packet, even when nothing changed.
    */
   public void onPartnerStatusChanged(int raceId, int raceType, byte[] packet) {
      if ((raceType == 91 || raceType == 93) && raceId == 3328) {
         ArrayList partnerList = new ArrayList();

         // Entries are (type, value) byte pairs starting at index 6; the bound packet.length - 1
         // keeps index + 1 inside the array, so a 10-byte packet yields pairs at 6 and 8, an
         // 11-byte packet also yields two and ignores byte 10, and a packet of 7 bytes or fewer
         // yields none.
         for(int index = 6; index < packet.length - 1; index += 2) {
            DeviceEntry partnerTemp = new DeviceEntry();
            partnerTemp.type = packet[index];
            partnerTemp.value = packet[index + 1];
            partnerList.add(partnerTemp);
         }

         // first entry of type 5 is the partner
         DeviceEntry currentPartner = null;
         for (int index = 0; index < partnerList.size(); index++) {
            DeviceEntry partnerTemp = (DeviceEntry) partnerList.get(index);
            if (partnerTemp.type == 5) {
               currentPartner = partnerTemp;
               break;
            }
         }

         AirohaLogger logger1 = this.logger;
         if (currentPartner == null) {
            logger1.d("AirohaMmiMgr", "partner not existing");
         } else {
            logger1.d("AirohaMmiMgr", "partner found");
         }

         MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
         DeviceEntry previousPartner = this.partner;
         // Status 104 is sent with 1 only when a partner appears where none was stored, and with 0
         // only when a stored partner disappears; two reports in a row with the same presence send
         // nothing here.
         if (previousPartner == null && currentPartner != null) {
            listenerManager2.notifyUpdateDeviceStatus(104, 1);
         } else if (previousPartner != null && currentPartner == null) {
            listenerManager2.notifyUpdateDeviceStatus(104, 0);
         }

         // Stored before the callbacks run, so a listener that reads partner from inside
         // onPartnerChanged sees the new value.
         this.partner = currentPartner;
         if (this.partner != null) {
            Iterator iterator = listenerManager2.listeners.values().iterator();

            while(iterator.hasNext()) {
               DeviceNotifyCallback callbackFromTemp = (DeviceNotifyCallback)iterator.next();
               if (callbackFromTemp != null) {
                  callbackFromTemp.onPartnerChanged(true);
               }
            }
         } else {
            Iterator iterator = listenerManager2.listeners.values().iterator();

            while(iterator.hasNext()) {
               DeviceNotifyCallback callbackFromTemp = (DeviceNotifyCallback)iterator.next();
               if (callbackFromTemp != null) {
                  callbackFromTemp.onPartnerChanged(false);
               }
            }
         }

      }
   }

   /**
    * Same parsing as onPartnerStatusChanged, logged under AirohaMmiMgr1568, but it only replaces
    * partner: no status 104 update and no onPartnerChanged callbacks, so listeners learn nothing
    * from this path.
    */
   public void updatePartnerInfo(int raceId, int raceType, byte[] packet) {
      if (raceType == 91 || raceType == 93) {
         if (raceId == 3328) {
            ArrayList partnerList = new ArrayList();

            for(int index = 6; index < packet.length - 1; index += 2) {
               DeviceEntry entry = new DeviceEntry();
               entry.type = packet[index];
               entry.value = packet[index + 1];
               partnerList.add(entry);
            }

            // first entry of type 5 is the partner
            DeviceEntry currentPartner = null;
            for (int index = 0; index < partnerList.size(); index++) {
               DeviceEntry partnerTemp = (DeviceEntry) partnerList.get(index);
               if (partnerTemp.type == 5) {
                  currentPartner = partnerTemp;
                  break;
               }
            }

            AirohaLogger logger1 = this.logger;
            if (currentPartner == null) {
               logger1.d("AirohaMmiMgr1568", "partner not existing");
            } else {
               logger1.d("AirohaMmiMgr1568", "partner found");
            }

            this.partner = currentPartner;
         }
      }
   }

   /**
    * Identical to updatePartnerInfo apart from the AirohaMmiMgr158x log tag; it also overwrites
    * partner, with null when no type-5 entry is found, and notifies no listener.
    */
   public void updatePartnerInfoAlt(int raceId, int raceType, byte[] packet) {
      if (raceType == 91 || raceType == 93) {
         if (raceId == 3328) {
            ArrayList partnerList = new ArrayList();

            for(int index = 6; index < packet.length - 1; index += 2) {
               DeviceEntry partnerTemp = new DeviceEntry();
               partnerTemp.type = packet[index];
               partnerTemp.value = packet[index + 1];
               partnerList.add(partnerTemp);
            }

            // first entry of type 5 is the partner
            DeviceEntry currentPartner = null;
            for (int index = 0; index < partnerList.size(); index++) {
               DeviceEntry partnerTemp = (DeviceEntry) partnerList.get(index);
               if (partnerTemp.type == 5) {
                  currentPartner = partnerTemp;
                  break;
               }
            }

            AirohaLogger logger1 = this.logger;
            if (currentPartner == null) {
               logger1.d("AirohaMmiMgr158x", "partner not existing");
            } else {
               logger1.d("AirohaMmiMgr158x", "partner found");
            }

            this.partner = currentPartner;
         }
      }
   }

   /**
    * Returns true for any packet with raceType 90, raceId 2304 and module id 20, whether or not
    * the device reported success, and false for other race types, ids or modules; only a success
    * result reaches listeners.
    */
   public boolean onRhoDoneNotify(int raceId, int raceType, byte[] packet) {
      AirohaLogger logger1 = this.logger;
      if (raceType == 90 && raceId == 2304) {
         logger1.d("AirohaMmiMgr", "isDeviceRhoDone()");
         // The module id comes from bytes 7 and 6 through ByteUtils.bytesToInt; the reads that
         // follow go up to index 9 and this method tests no length, so callers must pass a packet
         // of at least 10 bytes.
         if (ByteUtils.bytesToInt(packet[7], packet[6]) != 20) {
            logger1.d("AirohaMmiMgr", "module != 20");
            return false;
         } else {
            // Byte 8 is the result code, with 0 taken as success; byte 9 is the channel value,
            // where exactly 1 maps to true in onRhoDone and any other value, 0 or 2 alike, maps to
            // false.
            byte result = packet[8];
            byte agentChannel = packet[9];
            logger1.d("AirohaMmiMgr", "result = " + ByteUtils.byteToHex(result) + ", agentChannel = " + ByteUtils.byteToHex(agentChannel));
            boolean isSuc = false;
            if (result == 0) {
               isSuc = true;
            }

            MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
            listenerManager2.logger.d("AirohaMmiListenerMgr", "notifyRhoDone: status= " + isSuc + ", agentChannel= " + agentChannel);
            Iterator iterator = listenerManager2.listeners.values().iterator();

            DeviceNotifyCallback callback;
            while(iterator.hasNext()) {
               callback = (DeviceNotifyCallback)iterator.next();
            }

            // A nonzero result skips all onRhoDone calls, yet the method still returns true so the
            // caller treats the packet as handled.
            if (isSuc) {
               boolean isAgentChannel = false;
               if (agentChannel == 1) {
                  isAgentChannel = true;
               }

               iterator = listenerManager2.listeners.values().iterator();

               while(iterator.hasNext()) {
                  callback = (DeviceNotifyCallback)iterator.next();
                  if (callback != null) {
                     callback.onRhoDone(isAgentChannel);
                  }
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Handles two packet families for listeners cast to AncControl: type 92 with raceId 11394
    * carries a module status, and type 93 with one of six race ids carries raw data. Returns true
    * for either family and false otherwise.
    */
   public boolean onAppNotify(int raceId, byte[] packet) {
      MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
      AirohaLogger logger1 = this.logger;
      // The status path needs at least 9 bytes; a packet failing this test still reaches the
      // else-if, which reads index 1, so any packet passed in must hold at least 2 bytes.
      if (packet.length >= 9 && packet[1] == 92 && raceId == 11394) {
         LogUtils.appendHexAndLog(packet, "", LogUtils.logWithPrefix(logger1, "AirohaMmiMgr1568", "Get app common notify for status update from device.", "notify packet = "), logger1, "AirohaMmiMgr1568");
         // Module id is byte 7 shifted up 8 bits plus byte 6, both as signed bytes: bytes 6 = 3
         // and 7 = 0 give 3, and bytes 6 = 2 and 7 = 1 give 258.
         int module = packet[7] << 8;
         module += packet[6];
         // Module 6 bypasses the status callbacks: bytes 10 and 9 form a unit id passed to
         // notifyModuleValue, so such a packet must be at least 11 bytes long even though the
         // entry test only asks for 9.
         if (module == 6) {
            int unitId = ByteUtils.bytesToInt(packet[10], packet[9]);
            listenerManager2.notifyModuleValue(unitId);
            return true;
         }

         logger1.d("AirohaMmiMgr1568", LogMessages.build(module, "notifyUpdateDeviceStatus: module id = ", ", status code = ").append(packet[8]).toString());
         byte statusCode = packet[8];
         Iterator iterator = listenerManager2.listeners.values().iterator();

         AncControl callback;
         while(iterator.hasNext()) {
            callback = (AncControl)iterator.next();
            if (callback != null) {
               // The reported id is offset by 200, so module 3 reaches listeners as 203; the
               // status code is the raw signed byte at index 8.
               callback.onStatusUpdate(module + 200, statusCode);
            }
         }
      } else if (packet[1] != 93 || raceId != 8704 && raceId != 8705 && raceId != 8706 && raceId != 8707 && raceId != 8713 && raceId != 8714) {
         return false;
      } else {
         logger1.d("AirohaMmiMgr1568", LogUtils.logWithPrefix(logger1, "AirohaMmiMgr1568", "Get app le audio notify for data update from device.", "notify packet = ") + ByteUtils.bytesToHex("", packet));
         StringBuilder builder = new StringBuilder("notifyUpdateDeviceStatus: raceId = ").append(ByteUtils.byteToHex(packet[5]));
         LogMessages.appendAndLog(packet[4], builder, logger1, "AirohaMmiMgr1568");
         Iterator iterator = listenerManager2.listeners.values().iterator();

         while(iterator.hasNext()) {
            AncControl callback = (AncControl)iterator.next();
            if (callback != null) {
               // Every listener receives the very array the caller passed in, so a listener that
               // changes it changes what later listeners and the caller see.
               callback.onDataUpdate(raceId, packet);
            }
         }
      }

      return true;
   }

   /**
    * Same two families as onAppNotify with the AirohaMmiMgr158x log tag, but listeners are cast to
    * AirohaDeviceControlImpl, module 6 gets no special handling, and the data path also accepts
    * race ids 8965 and 8969.
    */
   public boolean onAppNotifyRace(int raceId, byte[] packet) {
      MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
      AirohaLogger logger1 = this.logger;
      if (packet.length >= 9 && packet[1] == 92 && raceId == 11394) {
         LogUtils.appendHexAndLog(packet, "", LogUtils.logWithPrefix(logger1, "AirohaMmiMgr158x", "Get app common notify for status update from device.", "notify packet = "), logger1, "AirohaMmiMgr158x");
         int module = packet[7] << 8;
         module += packet[6];
         logger1.d("AirohaMmiMgr158x", LogMessages.build(module, "notifyUpdateDeviceStatus: module id = ", ", status code = ").append(packet[8]).toString());
         byte statusCode = packet[8];
         Iterator iterator = listenerManager2.listeners.values().iterator();

         AirohaDeviceControlImpl callback;
         while(iterator.hasNext()) {
            callback = (AirohaDeviceControlImpl)iterator.next();
            if (callback != null) {
               callback.onStatusUpdate(module + 200, statusCode);
            }
         }
      } else if (packet[1] != 93 || raceId != 8704 && raceId != 8705 && raceId != 8706 && raceId != 8707 && raceId != 8713 && raceId != 8714 && raceId != 8965 && raceId != 8969) {
         return false;
      } else {
         logger1.d("AirohaMmiMgr158x", LogUtils.logWithPrefix(logger1, "AirohaMmiMgr158x", "Get app le audio notify for data update from device.", "notify packet = ") + ByteUtils.bytesToHex("", packet));
         StringBuilder builder = new StringBuilder("notifyUpdateDeviceStatus: raceId = ").append(ByteUtils.byteToHex(packet[5]));
         LogMessages.appendAndLog(packet[4], builder, logger1, "AirohaMmiMgr158x");
         Iterator iterator = listenerManager2.listeners.values().iterator();

         while(iterator.hasNext()) {
            AirohaDeviceControlImpl callback = (AirohaDeviceControlImpl)iterator.next();
            if (callback != null) {
               callback.onDataUpdate(raceId, packet);
            }
         }
      }

      return true;
   }

   /**
    * Claims every packet of at least 2 bytes whose type byte is 93, whatever its race id, logs it
    * and reports it to each listener with id -1.
    */
   public boolean onUnknownNotify(byte[] packet) {
      AirohaLogger logger1 = this.logger;
      if (packet.length >= 2 && packet[1] == 93) {
         LogUtils.appendHexAndLog(packet, "", LogUtils.logWithPrefix(logger1, "AirohaMmiMgr", "Get unknown notify from device.", "notify packet = "), logger1, "AirohaMmiMgr");
         // One copy is made and that same copy goes to every listener, so listeners share it with
         // each other but not with the caller's array.
         byte[] packetCopy = Arrays.copyOfRange(packet, 0, packet.length);
         Iterator iterator = ((MultiListenerMgr)this.listenerManager).listeners.values().iterator();

         while(iterator.hasNext()) {
            DeviceNotifyCallback callback = (DeviceNotifyCallback)iterator.next();
            if (callback != null) {
               callback.onDeviceNotify(-1, packetCopy);
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Accepts raceType 90, raceId 2304, at least 9 bytes and module id 10 from bytes 7 and 6, logs
    * it and returns true so the caller treats the packet as handled; every other packet returns
    * false.
    */
   public boolean onAudioPathNotify(int raceId, int raceType, byte[] packet) {
      if (raceType == 90 && raceId == 2304) {
         if (packet.length < 9) {
            return false;
         } else if (ByteUtils.bytesToInt(packet[7], packet[6]) != 10) {
            return false;
         } else {
            this.logger.d("AirohaMmiMgr", "isDeviceAudioPathNotify");
            byte result = packet[8];
            Iterator iterator = ((MultiListenerMgr)this.listenerManager).listeners.values().iterator();

            while(iterator.hasNext()) {
               DeviceNotifyCallback callback = (DeviceNotifyCallback)iterator.next();
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Claims packets of raceType 90, raceId 2305, length at least 9 and module 12; the tests run in
    * that order, so the length check happens before bytes 6 and 7 are read.
    */
   public boolean onShareModeNotify(int raceId, int raceType, byte[] packet) {
      if (raceType != 90) {
         return false;
      } else if (raceId != 2305) {
         return false;
      } else if (packet.length < 9) {
         return false;
      } else if (ByteUtils.bytesToInt(packet[7], packet[6]) != 12) {
         return false;
      } else {
         this.logger.d("AirohaMmiMgr1568", "isDeviceShareModeNotify");
         // Only a zero status at byte 8 passes the share mode at byte 9 to notifyShareModeState,
         // which needs a 10-byte packet although the length check asks for 9; a nonzero status
         // still returns true.
         if (packet[8] == 0) {
            byte shareMode = packet[9];
            ((MultiListenerMgr)this.listenerManager).notifyShareModeState(shareMode);
         }

         return true;
      }
   }

   /**
    * Same tests as onShareModeNotify under the AirohaMmiMgr158x tag, but it logs the state and
    * calls onShareModeState directly on each listener cast to AirohaDeviceControlImpl instead of
    * going through notifyShareModeState.
    */
   public boolean onShareModeStateNotify(int raceId, int raceType, byte[] packet) {
      if (raceType != 90) {
         return false;
      } else if (raceId != 2305) {
         return false;
      } else if (packet.length < 9) {
         return false;
      } else if (ByteUtils.bytesToInt(packet[7], packet[6]) != 12) {
         return false;
      } else {
         this.logger.d("AirohaMmiMgr158x", "isDeviceShareModeNotify");
         if (packet[8] == 0) {
            byte state = packet[9];
            MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
            AirohaLogger listenerLogger = listenerManager2.logger;
            LogMessages.appendAndLog(state, new StringBuilder("notifyShareModeState: state= "), listenerLogger, "AirohaMmiListenerMgr");
            Iterator iterator = listenerManager2.listeners.values().iterator();

            while(iterator.hasNext()) {
               AirohaDeviceControlImpl callback = (AirohaDeviceControlImpl)iterator.next();
               if (callback != null) {
                  callback.onShareModeState(state);
               }
            }
         }

         return true;
      }
   }

   /**
    * Both overloads append to the tail and then try to start the head, so a stage added while
    * another runs waits its turn in FIFO order.
    */
   public void enqueueStage(MmiCommand stage) {
      this.stageQueue.offer(stage);
      this.pollAndRunStage();
   }

   public void enqueueStage(CommandBuilder stage) {
      this.stageQueue.offer(stage);
      this.pollAndRunStage();
   }

   /**
    * The role's id goes into the stage's value with raceId 7175 and raceType 93, and the stage is
    * labelled 00_GetFwVersion for logging.
    */
   @Override
   public void getFwVersion(DeviceRole2 role) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      byte roleId = role.getId();
      AgentStage command = new AgentStage(this, 1);
      DeviceRole2.AGENT.getId();
      command.stageName = "00_GetFwVersion";
      command.raceId = 7175;
      command.value = roleId;
      command.raceType = 93;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Queues MmiStageHandler kind 3 with raceId 2305 and raceType 91; getShareModeState and
    * getPassThruGain use the same id and type with kinds 1 and 6, so the handler kind is what
    * separates the three.
    */
   @Override
   public void getDeviceState() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      BaseStageHandler command = new MmiStageHandler(this, 3);
      command.raceId = 2305;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Queues the local key map read first and, when withRelay is set, a relay read wrapping raceId
    * 2560 and type 91 inside 3329 and 93, so the local read runs before the relayed one.
    */
   @Override
   public void getKeyMap(boolean withRelay) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      BaseStageHandler command = new MmiStageHandler(this, 4);
      command.stageName = "MmiStageGetKeyMap";
      command.raceId = 2560;
      command.raceType = 91;
      queue.offer(command);
      if (withRelay) {
         command = new MmiStageHandler(this, 5);
         command.raceId = 3329;
         command.raceType = 93;
         command.relayRaceId = 2560;
         command.relayRaceType = 91;
         command.isRelay = true;
         queue.offer(command);
      }

      this.pollAndRunStage();
   }

   /**
    * Same id layout and order as getKeyMap but with handler kinds 7 and 8 and no stageName set on
    * either stage.
    */
   @Override
   public void getPeerKeyMap(boolean withRelay) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      BaseStageHandler command = new MmiStageHandler(this, 7);
      command.raceId = 2560;
      command.raceType = 91;
      queue.offer(command);
      if (withRelay) {
         command = new MmiStageHandler(this, 8);
         command.raceId = 3329;
         command.raceType = 93;
         command.relayRaceId = 2560;
         command.relayRaceType = 91;
         command.isRelay = true;
         queue.offer(command);
      }

      this.pollAndRunStage();
   }

   @Override
   public void getPassThruGain() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      BaseStageHandler command = new MmiStageHandler(this, 6);
      command.stageName = "MmiStageGetPassThruGain";
      command.raceId = 2305;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Uses the query race id 11395 with an MmiQueryStage; setTouchEnableStatus writes through
    * 11394.
    */
   @Override
   public void getTouchEnableStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      MmiCommand command = new MmiQueryStage(this, 5);
      command.stageName = "MmiStageGetTouchEnableStatus";
      command.raceId = 11395;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * The value 8 here matches configId 8 in setAdvancedPassthroughStatus: the getters send 11395
    * with a config id and the setters send 11394 with the same id, as with 2 for in-ear and 1 for
    * auto power off.
    */
   @Override
   public void getAdvancedPassthroughStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      SidetoneStage command = new SidetoneStage(this, 0);
      command.value = 8;
      command.stageName = "MmiStageGetAdvancedPassthroughStatus";
      command.raceId = 11395;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Config id 2, the id setInearEnableStatus writes.
    */
   @Override
   public void getInearEnableStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      SidetoneStage command = new SidetoneStage(this, 2);
      command.value = 2;
      command.stageName = "MmiStageGetInearEnableStatus";
      command.raceId = 11395;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Config id 1, the id setAutoPowerOffStatus writes.
    */
   @Override
   public void getAutoPowerOffStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      SidetoneStage command = new SidetoneStage(this, 1);
      command.value = 1;
      command.stageName = "MmiStageGetAutoPowerOffStatus";
      command.raceId = 11395;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   @Override
   public void getShareModeState() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      BaseStageHandler command = new MmiStageHandler(this, 1);
      command.raceId = 2305;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Sends agentStatus as the value of AgentStage kind 0 on raceId 3590, the same id that
    * setDeviceParams and setPassThruGain use.
    */
   @Override
   public void setRoleStatus(byte agentStatus) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      AgentStage command = new AgentStage(this, 0);
      command.value = agentStatus;
      command.raceId = 3590;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * With withRelay the queue order is relay write, local write, ConfigStage kind 5, ConfigStage
    * kind 4, each ConfigStage carrying -3350; without it only the local write and kind 4 are
    * queued. Here the relay stage goes first, unlike getKeyMap.
    */
   @Override
   public void setAgentStatus(boolean withRelay, byte value) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      AgentStage command;
      if (withRelay) {
         command = new AgentStage(this, 3);
         command.raceId = 3329;
         command.raceType = 93;
         command.value = value;
         command.relayRaceId = 2561;
         command.relayRaceType = 91;
         command.isRelay = true;
         queue.offer(command);
      }

      command = new AgentStage(this, 2);
      command.value = value;
      command.raceId = 2561;
      command.raceType = 91;
      queue.offer(command);
      if (withRelay) {
         // Kind 5 follows the relayed write and kind 4 the local one, the same pairing setKeyMap's
         // default branch uses with key -3353.
         queue.offer(new ConfigStage(this, (short)-3350, 5));
      }

      queue.offer(new ConfigStage(this, (short)-3350, 4));
      this.pollAndRunStage();
   }

   /**
    * Mode 1 queues KeyMapStage writes and a ReloadNvStage for key -3370 on raceId 2569; every
    * other mode queues MmiStageHandler writes and a ConfigStage for key -3353. In both, the three
    * local stages go before the three relay stages.
    */
   @Override
   public void setKeyMap(boolean withRelay) {
      switch (mode) {
         case 1: {
            ConcurrentLinkedQueue queue = this.stageQueue;
            CommandBuilder command = new KeyMapStage(this, 6);
            command.stageName = "MmiStageSetKeyMap";
            command.raceId = 2561;
            command.raceType = 91;
            queue.offer(command);
            command = new KeyMapStage(this, 8);
            command.stageName = "MmiStageSetPeerKeyMap";
            command.raceId = 2561;
            command.raceType = 91;
            queue.offer(command);
            // The reload sits behind both local key map writes, and since the queue starts stages
            // strictly in order it runs only after them.
            ReloadNvStage reloadCommand = new ReloadNvStage(this, 2);
            reloadCommand.stageName = "MmiStageReloadNv";
            reloadCommand.nvKey = -3370;
            reloadCommand.raceId = 2569;
            reloadCommand.raceType = 91;
            queue.offer(reloadCommand);
            if (withRelay) {
               command = new KeyMapStage(this, 7);
               command.stageName = "MmiStageSetKeyMapRelay";
               command.raceId = 3329;
               command.raceType = 93;
               command.relayRaceId = 2561;
               command.relayRaceType = 91;
               command.isRelay = true;
               queue.offer(command);
               command = new KeyMapStage(this, 9);
               command.stageName = "MmiStageSetPeerKeyMapRelay";
               command.raceId = 3329;
               command.raceType = 93;
               command.relayRaceId = 2561;
               command.relayRaceType = 91;
               command.isRelay = true;
               queue.offer(command);
               reloadCommand = new ReloadNvStage(this, 3);
               reloadCommand.stageName = "MmiStageReloadNvRelay";
               reloadCommand.nvKey = -3370;
               reloadCommand.raceId = 3329;
               reloadCommand.raceType = 93;
               reloadCommand.relayRaceId = 2569;
               reloadCommand.relayRaceType = 91;
               reloadCommand.isRelay = true;
               queue.offer(reloadCommand);
            }

            this.pollAndRunStage();
            return;
         }
         default: {
            ConcurrentLinkedQueue queue = this.stageQueue;
            BaseStageHandler command = new MmiStageHandler(this, 9);
            command.stageName = "MmiStageSetKeyMap";
            command.raceId = 2561;
            command.raceType = 91;
            queue.offer(command);
            command = new MmiStageHandler(this, 11);
            command.stageName = "MmiStageSetPeerKeyMap";
            command.raceId = 2561;
            command.raceType = 91;
            queue.offer(command);
            // Kind 4 follows the local writes and kind 5 the relay writes, matching
            // setAgentStatus.
            queue.offer(new ConfigStage(this, (short)-3353, 4));
            if (withRelay) {
               command = new MmiStageHandler(this, 10);
               command.stageName = "MmiStageSetKeyMapRelay";
               command.raceId = 3329;
               command.raceType = 93;
               command.relayRaceId = 2561;
               command.relayRaceType = 91;
               command.isRelay = true;
               queue.offer(command);
               command = new MmiStageHandler(this, 12);
               command.stageName = "MmiStageSetPeerKeyMapRelay";
               command.raceId = 3329;
               command.raceType = 93;
               command.relayRaceId = 2561;
               command.relayRaceType = 91;
               command.isRelay = true;
               queue.offer(command);
               queue.offer(new ConfigStage(this, (short)-3353, 5));
            }

            this.pollAndRunStage();
            return;
         }
      }
   }

   /**
    * Both enable flags are forced true on every call, whatever the arguments, and all three values
    * travel in one stage on raceId 3590.
    */
   @Override
   public void setDeviceParams(byte mConfig, byte air, byte touch) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      DeviceParamStage command = new DeviceParamStage(this);
      command.configEnabled = true;
      command.touchEnabled = true;
      command.config = mConfig;
      command.air = air;
      command.touch = touch;
      command.raceId = 3590;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Gain, channel and persist flag go into one stage on raceId 3590; there is no relay variant.
    */
   @Override
   public void setPassThruGain(short gain, byte channel, boolean persist) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      PassThruGainStage command = new PassThruGainStage(this);
      command.gain = gain;
      command.channel = channel;
      command.persist = persist;
      command.raceId = 3590;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Writes through raceId 11394, the set-side id paired with the 11395 query in
    * getTouchEnableStatus.
    */
   @Override
   public void setTouchEnableStatus(boolean enable) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      TouchStage command = new TouchStage(this);
      command.stageName = "MmiStageSetTouchEnableStatus";
      command.enable = enable;
      command.raceId = 11394;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Uses SidetoneStage kind 3 with the short level as its value; the getters use kinds 0 to 2 of
    * the same class on raceId 11395.
    */
   @Override
   public void setSidetoneLevel(short sidetoneLevel) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      SidetoneStage command = new SidetoneStage(this, 3);
      command.stageName = "MmiStageSetSidetoneLevel";
      command.value = sidetoneLevel;
      command.raceId = 11394;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * AdvancedPassthroughStage kind 1 with configId 2, the id the in-ear getter queries.
    */
   @Override
   public void setInearEnableStatus(boolean enable) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      AdvancedPassthroughStage command = new AdvancedPassthroughStage(this,1);
      command.configId = 2;
      command.stageName = "MmiStageSetInearEnableStatus";
      command.enable = enable;
      command.raceId = 11394;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * AutoPowerOffStage carries both the enable flag and a numeric value under configId 1.
    */
   @Override
   public void setAutoPowerOffStatus(int value, boolean enable) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      AutoPowerOffStage command = new AutoPowerOffStage(this);
      command.configId = 1;
      command.stageName = "MmiStageSetAutoPowerOffStatus";
      command.enable = enable;
      command.value = value;
      command.raceId = 11394;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Kind 0 of the same stage class as setInearEnableStatus, with configId 8.
    */
   @Override
   public void setAdvancedPassthroughStatus(boolean enable) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      AdvancedPassthroughStage command = new AdvancedPassthroughStage(this,0);
      command.configId = 8;
      command.stageName = "MmiStageSetAdvancedPassthroughStatus";
      command.enable = enable;
      command.raceId = 11394;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * The parameter named mode shadows the field, so the value sent is the argument and the
    * manager's mode is neither read nor changed here.
    */
   @Override
   public void setShareMode(byte mode) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      GameParamStage command = new GameParamStage(this, 2);
      command.stageName = "MmiStageSetShareMode";
      command.value = mode;
      command.raceId = 2304;
      command.raceType = 91;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Mode 1 uses RoleKeyStage with key 4099 and other modes RoleStage with key 62720. AGENT queues
    * only the local stage, PARTNER only the relay stage, and any other role both, local first.
    */
   @Override
   public void setRole(DeviceRole2 dstRole) {
      switch (mode) {
         case 1: {
            ConcurrentLinkedQueue contextQueue = this.stageQueue;
            DeviceRole2 currentRole = DeviceRole2.PARTNER;
            // currentRole is the constant PARTNER used for comparison; the local stage is queued
            // for any destination except PARTNER and always carries role AGENT.
            if (dstRole != currentRole) {
               RoleKeyStage command = new RoleKeyStage(this, 0);
               command.keyId = 4099;
               command.role = DeviceRole2.AGENT;
               contextQueue.offer(command);
            }

            // The relay stage is queued for any destination except AGENT and carries role PARTNER.
            if (dstRole != DeviceRole2.AGENT) {
               RoleKeyStage command = new RoleKeyStage(this, 1);
               command.keyId = 4099;
               command.raceId = 3329;
               command.raceType = 93;
               command.relayRaceId = 2560;
               command.relayRaceType = 91;
               command.isRelay = true;
               command.role = currentRole;
               contextQueue.offer(command);
            }

            this.pollAndRunStage();
            return;
         }
         // Same role split as mode 1, with RoleStage and key 62720.
         default: {
            ConcurrentLinkedQueue contextQueue = this.stageQueue;
            DeviceRole2 currentRole = DeviceRole2.PARTNER;
            if (dstRole != currentRole) {
               RoleStage command = new RoleStage(this, 0);
               command.keyId = 62720;
               command.role = DeviceRole2.AGENT;
               contextQueue.offer(command);
            }

            if (dstRole != DeviceRole2.AGENT) {
               RoleStage command = new RoleStage(this, 1);
               command.keyId = 62720;
               command.raceId = 3329;
               command.raceType = 93;
               command.relayRaceId = 2560;
               command.relayRaceType = 91;
               command.isRelay = true;
               command.role = currentRole;
               contextQueue.offer(command);
            }

            this.pollAndRunStage();
            return;
         }
      }
   }

   /**
    * Encodes the name as UTF-8 and rejects more than 30 bytes before queuing anything; with
    * supportRho a relay stage with the same bytes follows the local one.
    */
   @Override
   public void setDeviceName(String name, boolean supportRho) {
      ConcurrentLinkedQueue contextQueue = this.stageQueue;

      try {
         SetClassicDeviceNameStage command = new SetClassicDeviceNameStage(this);
         byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
         command.nameBytes = nameBytes;
         // The limit counts bytes, not characters: 30 ASCII letters pass, while 11 characters of 3
         // bytes each make 33 and fail, so nothing is queued and pollAndRunStage is not called.
         if (nameBytes == null || nameBytes.length > 30) {
            throw new Exception("invalid device name");
         }

         command.raceId = 2561;
         command.raceType = 91;
         contextQueue.offer(command);
         if (supportRho) {
            SetClassicDeviceNameRelayStage command2 = new SetClassicDeviceNameRelayStage(this);
            // The name is encoded again for the relay stage; it yields the same bytes as before,
            // so this second check cannot fail once the first has passed.
            nameBytes = name.getBytes(StandardCharsets.UTF_8);
            command2.nameBytes = nameBytes;
            if (nameBytes == null || nameBytes.length > 30) {
               throw new Exception("invalid device name");
            }

            command2.raceId = 3329;
            command2.raceType = 93;
            command2.relayRaceId = 2561;
            command2.relayRaceType = 91;
            command2.isRelay = true;
            contextQueue.offer(command2);
         }

         this.pollAndRunStage();
      } catch (Exception e) {
         // Any exception, including a null name failing in getBytes, ends up here and starts a new
         // thread running TaskRunner kind 9 instead of queuing stages.
         new Thread(new TaskRunner(this, 9)).start();
      }

   }

   /**
    * Sends partnerStatus on raceId 3286 with raceType 93, while expectedRaceType is set to 91,
    * apart from the type used to send.
    */
   @Override
   public void sendAgentCommand(byte partnerStatus) {
      ConcurrentLinkedQueue contextQueue = this.stageQueue;
      AgentStage command = new AgentStage(this, 4);
      DeviceRole2.AGENT.getId();
      command.raceId = 3286;
      command.value = partnerStatus;
      command.expectedRaceType = 91;
      command.raceType = 93;
      contextQueue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Same role split as setRole: any role but PARTNER queues two local ConfigStages with values
    * -3582 and -3581 on raceId 2560, and any role but AGENT queues the same two values relayed.
    */
   @Override
   public void sendRoleState(DeviceRole2 role) {
      ConcurrentLinkedQueue stageQueue = this.stageQueue;
      if (role != DeviceRole2.PARTNER) {
         ConfigStage command = new ConfigStage(this, 0);
         command.value = -3582;
         command.raceId = 2560;
         command.raceType = 91;
         stageQueue.offer(command);
         command = new ConfigStage(this, 2);
         command.value = -3581;
         command.raceId = 2560;
         command.raceType = 91;
         stageQueue.offer(command);
      }

      if (role != DeviceRole2.AGENT) {
         ConfigStage command = new ConfigStage(this, 1);
         command.value = -3582;
         command.raceId = 3329;
         command.raceType = 93;
         command.relayRaceId = 2560;
         command.relayRaceType = 91;
         command.isRelay = true;
         stageQueue.offer(command);
         command = new ConfigStage(this, 3);
         command.value = -3581;
         command.raceId = 3329;
         command.raceType = 93;
         command.relayRaceId = 2560;
         command.relayRaceType = 91;
         command.isRelay = true;
         stageQueue.offer(command);
      }

      this.pollAndRunStage();
   }

   /**
    * With withRelay, three relay stages (an MmiStageHandler, a length ConfigStage on 2563 and a
    * WriteNvStage on 2561) are queued before the two local ones, so the relayed write runs first;
    * each write allows up to 3 retries.
    */
   @Override
   public void sendPacket(int nvKey, boolean withRelay, byte[] data) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      short length;
      ConfigStage configStage;
      WriteNvStage writeStage;
      if (withRelay) {
         MmiStageHandler handlerStage = new MmiStageHandler(this);
         queue.offer(handlerStage);
         // The length is cast to short: 1000 bytes stays 1000, but 40000 bytes becomes 40000 -
         // 65536 = -25536.
         length = (short)data.length;
         configStage = new ConfigStage(this, 7);
         configStage.raceId = 3329;
         configStage.raceType = 93;
         configStage.relayRaceId = 2563;
         configStage.relayRaceType = 91;
         configStage.value = length;
         configStage.retryEnabled = true;
         configStage.isRelay = true;
         queue.offer(configStage);
         writeStage = new WriteNvStage(this, 1);
         writeStage.raceId = 3329;
         writeStage.raceType = 93;
         writeStage.relayRaceId = 2561;
         writeStage.relayRaceType = 91;
         writeStage.nvKey = nvKey;
         writeStage.nvData = data;
         writeStage.retryEnabled = true;
         writeStage.isRelay = true;
         writeStage.maxRetryCount = 3;
         queue.offer(writeStage);
      }

      length = (short)data.length;
      configStage = new ConfigStage(this, 6);
      configStage.raceId = 2563;
      configStage.raceType = 91;
      configStage.value = length;
      configStage.retryEnabled = true;
      queue.offer(configStage);
      writeStage = new WriteNvStage(this, 0);
      writeStage.raceId = 2561;
      writeStage.raceType = 91;
      writeStage.nvKey = nvKey;
      writeStage.nvData = data;
      writeStage.retryEnabled = true;
      writeStage.maxRetryCount = 3;
      queue.offer(writeStage);
      this.pollAndRunStage();
   }

   /**
    * Takes a complete raw packet rather than a payload: bytes 4 and 5 give the race id, byte 1 the
    * packet type, and bytes 6 onward the payload; rspType becomes raceType.
    */
   @Override
   public void sendCustomCommand(byte rspType, byte[] data) {
      this.logger.d("AirohaMmiMgr", "function = sendCustomCommand, variable = data: " + ByteUtils.bytesToHex("", data) + "; rspType: " + ByteUtils.byteToHex(rspType));
      ConcurrentLinkedQueue contextQueue = this.stageQueue;
      CustomCommandStage command = new CustomCommandStage(this);

      try {
         command.isRawPacket = true;
         // Race id from data[5] and data[4] via ByteUtils.bytesToShort.
         command.raceId = ByteUtils.bytesToShort(data[5], data[4]);
         command.packetType = data[1];
         command.raceType = rspType;
         // A 10-byte packet yields a 4-byte payload copied from indices 6 to 9; a 6-byte packet
         // gives an empty payload.
         int payloadLength = data.length - 6;
         byte[] payload = new byte[payloadLength];
         command.payload = payload;
         System.arraycopy(data, 6, payload, 0, payloadLength);
      } catch (Exception e) {
         command.logger.e(e);
      }

      contextQueue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Sends the three flags together in one FindRaceCommand on raceId 11265.
    */
   @Override
   public void setDeviceConfig(byte flagX, byte flagY, byte flagZ) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      FindRaceCommand command = new FindRaceCommand(this);
      command.raceId = 11265;
      command.raceType = 91;
      command.flagX = flagX;
      command.flagY = flagY;
      command.flagZ = flagZ;
      queue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Sync request with count 1 and a two-byte data buffer on raceId 3603 and type 93; its timeout
    * of 10000 is five times the manager's responseTimeout.
    */
   @Override
   public void requestSyncInfo() {
      ConcurrentLinkedQueue contextQueue = this.stageQueue;
      SyncStage command = new SyncStage(this);
      command.timeout = 10000;
      command.data = new byte[2];
      command.raceId = 3603;
      command.raceType = 93;
      command.count = 1;
      contextQueue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * The boolean becomes byte 1 or 0 in GameParamStage kind 3 on raceId 11394.
    */
   @Override
   public void setSidetoneState(boolean enable) {
      ConcurrentLinkedQueue contextQueue = this.stageQueue;
      GameParamStage command = new GameParamStage(this,3);
      command.stageName = "MmiStageSetSidetoneState";
      command.value = (byte)(enable ? 1 : 0);
      command.raceId = 11394;
      command.raceType = 91;
      contextQueue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Only the low 8 bits survive: 50 stays 50, 200 becomes the signed byte -56, and 300 becomes
    * 44.
    */
   @Override
   public void setGameChatMixRatio(int ratio) {
      ConcurrentLinkedQueue contextQueue = this.stageQueue;
      GameParamStage command = new GameParamStage(this,0);
      command.stageName = "MmiStageSetGameChatMixRatio";
      command.value = (byte)(ratio & 255);
      command.raceId = 11394;
      command.raceType = 91;
      contextQueue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Same masking as setGameChatMixRatio, with GameParamStage kind 1; a volume of 256 is sent as
    * 0.
    */
   @Override
   public void setGameMicVolume(int volume) {
      ConcurrentLinkedQueue contextQueue = this.stageQueue;
      GameParamStage command = new GameParamStage(this,1);
      command.stageName = "MmiStageSetGameMicVolume";
      command.value = (byte)(volume & 255);
      command.raceId = 11394;
      command.raceType = 91;
      contextQueue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * The enable flag goes into the gameModeOn field of a GameModeStageTask on raceId 4353.
    */
   @Override
   public void setPassthroughEnable(boolean enable) {
      ConcurrentLinkedQueue contextQueue = this.stageQueue;
      GameModeStageTask command = new GameModeStageTask(this);
      command.gameModeOn = enable;
      command.raceId = 4353;
      command.raceType = 91;
      contextQueue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Registration locks the MultiListenerMgr instance, the same monitor destroy holds while
    * clearing, so an add lands either before or after a clear. Both overloads share one map, while
    * each notify method casts every stored value to a single callback type.
    */
   @Override
   public void addListener(String tag, AncControl listener) {
      MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
      synchronized(listenerManager2) {
         if (!listenerManager2.listeners.contains(tag)) {
            listenerManager2.logger.d("AirohaMmiListenerMgr", "addListener: tag = ".concat(tag));
            listenerManager2.listeners.put(tag, listener);
         }

      }
   }

   /**
    * DeviceNotifyCallback overload; onPartnerStatusChanged, onRhoDoneNotify, onUnknownNotify and
    * the first branch of dispatchNotify cast listeners to this type.
    */
   @Override
   public void addListener(String tag, DeviceNotifyCallback listener) {
      MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
      synchronized(listenerManager2) {
         if (!listenerManager2.listeners.contains(tag)) {
            listenerManager2.logger.d("AirohaMmiListenerMgr", "addListener: tag = ".concat(tag));
            listenerManager2.listeners.put(tag, listener);
         }

      }
   }

   /**
    * Tries two formats in order and returns false when neither fits. The stricter one needs at
    * least 13 bytes; a packet that passes its header checks but has a sub-type other than 5 or 11
    * still falls through to the general status check.
    */
   @Override
   public boolean dispatchNotify(int opCode, byte[] packet) {
      MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
      AirohaLogger logger1 = this.logger;
      if (packet.length >= 13) {
         byte packetType = packet[1];
         // Type 92 or 93, opcode 2305, bytes 6 and 7 equal to 5 and 0 (module 5) and a zero status
         // at byte 8.
         if ((packetType == 92 || packetType == 93) && opCode == 2305 && packet[6] == 5 && packet[7] == 0 && packet[8] == 0) {
            byte subType = packet[12];
            if (subType == 5 || subType == 11) {
               LogUtils.appendHexAndLog(packet, "", LogUtils.logWithPrefix(logger1, "AirohaMmiMgr", "Get notify for status update from device.", "notify packet = "), logger1, "AirohaMmiMgr");
               int module = packet[7] << 8;
               module += packet[6];
               // Everything from index 9 on is copied, so a 13-byte packet gives a 4-byte payload;
               // listeners receive module 5 and share this one copy.
               byte[] payload = Arrays.copyOfRange(packet, 9, packet.length);
               Iterator iterator = listenerManager2.listeners.values().iterator();

               while(iterator.hasNext()) {
                  DeviceNotifyCallback callback = (DeviceNotifyCallback)iterator.next();
                  if (callback != null) {
                     callback.onDeviceNotify(module, payload);
                  }
               }

               return true;
            }
         }
      }

      // Any type 92 or 93 packet on opcode 2305 with at least 10 bytes and zero at byte 8 reports
      // status byte 9 for the module in bytes 6 and 7.
      if (packet.length >= 10) {
         byte packetType = packet[1];
         if ((packetType == 92 || packetType == 93) && opCode == 2305 && packet[8] == 0) {
            LogUtils.appendHexAndLog(packet, "", LogUtils.logWithPrefix(logger1, "AirohaMmiMgr", "Get notify for status update from device.", "notify packet = "), logger1, "AirohaMmiMgr");
            // Bytes are signed here: byte 7 = 0 with byte 6 = 12 gives 12, while byte 7 = 1 with
            // byte 6 = (byte)0x90 gives 256 - 112 = 144.
            int module = packet[7] << 8;
            module += packet[6];
            LogUtils.appendByteAndLog(LogMessages.build(module, "notifyUpdateDeviceStatus: module id = ", ", status code = "), packet[9], logger1, "AirohaMmiMgr");
            listenerManager2.notifyUpdateDeviceStatus(module, packet[9]);
            return true;
         }
      }

      return false;
   }

   /**
    * Queues MmiStageHandler kind 0 on raceId 3284 with raceType 91.
    */
   @Override
   public void requestStatus() {
      ConcurrentLinkedQueue contextQueue = this.stageQueue;
      BaseStageHandler command = new MmiStageHandler(this, 0);
      command.raceId = 3284;
      command.raceType = 91;
      contextQueue.offer(command);
      this.pollAndRunStage();
   }

   /**
    * Each branch stops the response timer, removes this manager from the dispatcher by tag when a
    * dispatcher is set, then clears all listeners; an exception is logged and skips the rest of
    * that branch.
    */
   @Override
   public final void destroy() {
      switch (mode) {
         // Mode 0 removes the AirohaMMI1568 client and the AirohaMmiMgr1568 listener tags.
         case 0:
            logger.d("AirohaMmiMgr1568", "destroy()");

            try {
               // The timer is stopped before the dispatcher removals, so a pending timeout task is
               // cancelled before the manager detaches.
               this.stopRspTimer();
               if (this.dispatcher != null) {
                  this.dispatcher.removeClient("AirohaMMI1568");
                  this.dispatcher.removeStageListener("AirohaMmiMgr1568");
                  this.dispatcher.removeConnectListener("AirohaMmiMgr1568");
               }

               MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
               listenerManager2.logger.d("AirohaMmiListenerMgr", "clearListener");
               synchronized(listenerManager2) {
                  listenerManager2.listeners.clear();
                  listenerManager2.logger.d("AirohaMmiListenerMgr", "cleared");
               }
            } catch (Exception e) {
               logger.e(e);
            }
            return;
         // Mode 1 removes client AirohaMMI158x but the AirohaMmiMgr1568 stage and connect tags,
         // which are the tags the constructor registers for any mode other than 2.
         case 1:
            logger.d("AirohaMmiMgr158x", "destroy()");

            try {
               this.stopRspTimer();
               if (this.dispatcher != null) {
                  this.dispatcher.removeClient("AirohaMMI158x");
                  this.dispatcher.removeStageListener("AirohaMmiMgr1568");
                  this.dispatcher.removeConnectListener("AirohaMmiMgr1568");
               }

               MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
               listenerManager2.logger.d("AirohaMmiListenerMgr", "clearListener");
               synchronized(listenerManager2) {
                  listenerManager2.listeners.clear();
                  listenerManager2.logger.d("AirohaMmiListenerMgr", "cleared");
               }
            } catch (Exception e) {
               logger.e(e);
            }
            return;
         // Mode 2 and every value other than 0 and 1 reach this branch, which removes the
         // AirohaMmiMgr tags.
         default:
            logger.d("AirohaMmiMgr", "destroy()");

            try {
               this.stopRspTimer();
               if (this.dispatcher != null) {
                  this.dispatcher.removeClient("AirohaMMI");
                  this.dispatcher.removeStageListener("AirohaMmiMgr");
                  this.dispatcher.removeConnectListener("AirohaMmiMgr");
               }

               MultiListenerMgr listenerManager2 = (MultiListenerMgr)this.listenerManager;
               listenerManager2.logger.d("AirohaMmiListenerMgr", "clearListener");
               synchronized(listenerManager2) {
                  listenerManager2.listeners.clear();
                  listenerManager2.logger.d("AirohaMmiListenerMgr", "cleared");
               }
            } catch (Exception e) {
               logger.e(e);
            }
            return;
      }
   }

   /**
    * Tries timerLock at once and then for up to 3000 ms; only with the lock held does it cancel
    * and null responseTimer and timeoutTask, so after a failed wait both stay as they were.
    */
   public final void stopRspTimer() {
      switch (mode) {
         case 0: {
            ReentrantLock timerLock1 = this.timerLock;
            AirohaLogger logger1 = this.logger;
            logger1.d("AirohaMmiMgr1568", "stopRspTimer()");

            try {
               // The untimed tryLock succeeds at once when the lock is free or already held by
               // this thread; the timed call is the fallback and can throw InterruptedException,
               // which the catch logs.
               if (timerLock1.tryLock() || timerLock1.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                  if (this.responseTimer != null) {
                     this.responseTimer.cancel();
                     this.responseTimer = null;
                  }

                  TimerTask task = (Notifier) this.timeoutTask;
                  if (task != null) {
                     task.cancel();
                     this.timeoutTask = null;
                  }
               }
            } catch (Exception e) {
               logger1.e(e);
            } finally {
               // Unlocks only when this thread holds the lock, so a failed acquisition does not
               // lead to IllegalMonitorStateException.
               if (timerLock1.isHeldByCurrentThread()) timerLock1.unlock();
            }
            return;
         }
         case 1: {
            ReentrantLock timerLock1 = this.timerLock;
            AirohaLogger logger1 = this.logger;
            logger1.d("AirohaMmiMgr158x", "stopRspTimer()");

            try {
               if (timerLock1.tryLock() || timerLock1.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                  if (this.responseTimer != null) {
                     this.responseTimer.cancel();
                     this.responseTimer = null;
                  }

                  TimerTask task = (Notifier) this.timeoutTask;
                  if (task != null) {
                     task.cancel();
                     this.timeoutTask = null;
                  }
               }
            } catch (Exception e) {
               logger1.e(e);
            } finally {
               if (timerLock1.isHeldByCurrentThread()) timerLock1.unlock();
            }
            return;
         }
         default: {
            ReentrantLock timerLock1 = this.timerLock;
            AirohaLogger logger1 = this.logger;
            logger1.d("AirohaMmiMgr", "stopRspTimer()");

            try {
               if (timerLock1.tryLock() || timerLock1.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                  if (this.responseTimer != null) {
                     this.responseTimer.cancel();
                     this.responseTimer = null;
                  }

                  TimerTask task = (Notifier) this.timeoutTask;
                  if (task != null) {
                     task.cancel();
                     this.timeoutTask = null;
                  }
               }
            } catch (Exception e) {
               logger1.e(e);
            } finally {
               if (timerLock1.isHeldByCurrentThread()) timerLock1.unlock();
            }
            return;
         }
      }
   }

   /**
    * The three branches differ only in log tag and in the class the polled stage is cast to; each
    * holds the instance monitor and queueLock while it checks and sets currentStage.
    */
   public final void pollAndRunStage() {
      switch (mode) {
         case 0:
            synchronized(this) {
               logger.d("AirohaMmiMgr1568", "startPollStageQueue");

               try {
                  // Waits up to 5000 ms for queueLock; if the wait ends without the lock nothing
                  // is started and nothing is logged.
                  if (queueLock.tryLock() || queueLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                     if (currentStage == null) {
                        // On an empty queue poll returns null, currentStage stays null, and start
                        // throws a NullPointerException that the catch logs, so calling this with
                        // nothing queued only writes a log entry.
                        MmiCommand stage = (MmiCommand) stageQueue.poll();
                        currentStage = stage;
                        stage.start();
                     } else {
                        // A stage is already running: the new request stays queued until
                        // currentStage is cleared and this method is called again.
                        logger.d("AirohaMmiMgr1568", "mCurrentStage is " + ((MmiCommand) currentStage).stageName);
                     }
                  }
               } catch (Exception e) {
                  logger.e(e);
               } finally {
                  // Unlocks only if held, since the timed tryLock may have failed or been
                  // interrupted.
                  if (queueLock.isHeldByCurrentThread()) queueLock.unlock();
               }
            }
            return;
         case 1:
            synchronized(this) {
               this.logger.d("AirohaMmiMgr158x", "startPollStageQueue");

               try {
                  if (this.queueLock.tryLock() || this.queueLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                     if (this.currentStage == null) {
                        CommandBuilder stage = (CommandBuilder)this.stageQueue.poll();
                        this.currentStage = stage;
                        stage.start();
                     } else {
                        this.logger.d("AirohaMmiMgr158x", "mCurrentStage is " + ((CommandBuilder) this.currentStage).stageName);
                     }
                  }
               } catch (Exception e) {
                  this.logger.e(e);
               } finally {
                  if (this.queueLock.isHeldByCurrentThread()) this.queueLock.unlock();
               }
            }
            return;
         default:
            synchronized(this) {
               this.logger.d("AirohaMmiMgr", "startPollStageQueue");

               try {
                  if (this.queueLock.tryLock() || this.queueLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                     if (this.currentStage == null) {
                        BaseStageHandler stage = (BaseStageHandler)this.stageQueue.poll();
                        this.currentStage = stage;
                        stage.start();
                     } else {
                        this.logger.d("AirohaMmiMgr", "mCurrentStage is " + ((BaseStageHandler) this.currentStage).stageName);
                     }
                  }
               } catch (Exception e) {
                  this.logger.e(e);
               } finally {
                  if (this.queueLock.isHeldByCurrentThread()) this.queueLock.unlock();
               }
            }
            return;
      }
   }
}
