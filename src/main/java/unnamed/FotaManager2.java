/*
 * Runs a firmware update over one or two connected devices by filling a queue of stage objects and
 * starting the head stage, and collects the replies those stages send back through the
 * DeviceSession methods. The start methods for single or dual update, commit and state query each
 * rebuild the queue, then poll and start its first stage. After that the stages drive each other
 * using the shared current stage, the static FotaStage2 counters and the timers held here. The
 * timers cover response timeout, retry, the long-packet thread, ping, reconnect checks and the
 * delayed cancel. Each is created and cancelled under one of three ReentrantLocks. Results go out
 * to three observer lists: FotaEventHandler observers, FotaListener listeners, and StateListener
 * entries whose state machines receive what-16 messages on their handlers.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.airoha.liblogger.AirohaLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the update's shared state in public mutable fields, so stage objects and timer tasks can
 * read and write it directly. Several locks guard the timer fields, but most flags are plain
 * fields.
 */
public final class FotaManager2 implements DeviceSession {
   /**
    * Static, so setRole on any instance changes the role seen by every instance.
    */
   public static DeviceRole2 sRole = DeviceRole2.AGENT;
   /**
    * Chunk size that startFota passes to startSingleFota. startSingleFota copies it into
    * FotaStage2.sChunkSize: 524288 bytes.
    */
   public static int defaultChunkSize = 524288;
   public byte lastByte;
   public LinkedList observers;
   public Timer retryTimer;
   public Timer responseTimer;
   public Timer cancelTimer;
   /**
    * Replaced only under longPacketLock. startLongPacketTimer stops the old thread before it
    * stores a new one.
    */
   public LongPacketTimer longPacketThread;
   /**
    * Delay in milliseconds for the retry timer that actionAfterStageNotCompleted schedules when
    * the current stage has no commands left to send.
    */
   public int retryDelay;
   public int totalPartitions;
   public boolean longPacketMode;
   public int chunkCounter;
   public boolean committing;
   public boolean queryInProgress;
   public boolean needsRetry;
   /**
    * Volatile because it is written from caller threads and may be read from Timer threads. It is
    * set true when the stage queue starts or ping starts, and cleared by the query handlers and
    * the terminal branches of retryAction.
    */
   public volatile boolean stateBusy;
   public boolean agentFotaStarted;
   public HostConnection hostLink;
   public boolean agentRight;
   public String lastMessage;
   public int commitCount;
   public int batteryThreshold;
   /**
    * Guards the ping timer, wake lock, reconnect timer and startFota.
    */
   public ReentrantLock agentLock;
   /**
    * Guards the response and retry timers, host switching and the building of the query queues.
    */
   public ReentrantLock stateLock;
   /**
    * Guards only longPacketThread. The waits on this lock are 5 s, longer than the 3 s used for
    * stateLock.
    */
   public ReentrantLock longPacketLock;
   public boolean connectionReady;
   public String filePath;
   public ConnectionHandler connectionHandler;
   public AirohaLogger logger;
   public int batteryVoltage;
   public LinkedList callbacks;
   public Timer pingTimer;
   public List listeners;
   public CheckTask pingTask;
   public LinkedList observerList;
   public PowerManager.WakeLock wakeLock;
   public Context context;
   public int twsStage;
   public ConnectionManager commHandler;
   public Timer reconnectTimer;
   public ConnectionSession device;
   public CheckTask reconnectTask;
   public String agentFilePath;
   public boolean partnerMode;
   public String partnerFilePath;
   public Handler mainHandler;
   public ConnectionSession agentDevice;
   public FotaStage stageGroup;
   public ConnectionSession partnerDevice;
   public FotaPacketHandler agentPacketHandler;
   /**
    * Agent state from handleQueriedStates, built little-endian from the first two reply bytes.
    */
   public int historyState;
   public FotaPacketHandler partnerPacketHandler;
   public int agentFotaState;
   public StageTask agentStageTask;
   public int partnerFotaState;
   public StageTask partnerStageTask;
   public boolean cancelRequested;
   public DeviceStageConfig agentParams;
   public DeviceStageConfig partnerParams;
   public boolean interrupted;
   /**
    * Replaced, never reused, by resetStageQueue. Stages run in the order offered, and
    * regenerateStageQueue can filter out stages before they run.
    */
   public Queue stageQueue;
   /**
    * The stage now running. Set only when the queue is polled, so it keeps the last stage after
    * the queue empties.
    */
   public FotaStage2 currentStage;
   public InputStream agentStream;
   public InputStream partnerStream;
   public int lastErrorCode;
   public int agentBatteryLevel;
   public int partnerBatteryLevel;
   public int batteryLevel;

   @Override
   public int getBatteryLevel() {
      return this.batteryLevel;
   }

   @Override
   public void setBatteryLevel(int level) {
      this.batteryLevel = level;
   }

   @Override
   public void setPartnerBatteryLevel(int level) {
      this.partnerBatteryLevel = level;
   }

   @Override
   public int getPartnerBatteryLevel() {
      return this.partnerBatteryLevel;
   }

   @Override
   public void setAgentBatteryLevel(int level) {
      this.agentBatteryLevel = level;
   }

   @Override
   public int getAgentBatteryLevel() {
      return this.agentBatteryLevel;
   }

   @Override
   public DeviceStageConfig getPartnerParams() {
      return this.partnerParams;
   }

   @Override
   public DeviceStageConfig getAgentParams() {
      return this.agentParams;
   }

   @Override
   public ConnectionSession getDevice() {
      return this.device;
   }

   @Override
   public boolean isConnectionReady() {
      return this.connectionReady;
   }

   @Override
   public boolean isAgentRight() {
      return this.agentRight;
   }

   @Override
   public int getLastErrorCode() {
      return this.lastErrorCode;
   }

   @Override
   public InputStream getAgentStream() {
      return this.agentStream;
   }

   @Override
   public InputStream getPartnerStream() {
      return this.partnerStream;
   }

   @Override
   public byte getLastByte() {
      return this.lastByte;
   }

   @Override
   public void setLastByte(byte value) {
      this.lastByte = value;
   }

   @Override
   public void setInterrupted(boolean val) {
      this.interrupted = val;
   }

   @Override
   public void setLastErrorCode(int code) {
      this.lastErrorCode = code;
   }

   @Override
   public ReentrantLock getStateLock() {
      return this.agentLock;
   }

   @Override
   public int getChunkCounter() {
      return this.chunkCounter;
   }

   /**
    * Logs the threshold before returning it. Negative values make the query and commit builders
    * leave out the extra QueryStage entries.
    */
   @Override
   public int getBatteryThreshold() {
      AirohaLogger log = this.logger;
      LogUtils.logInt(LogUtils.logAndStart(log, "AirohaLeaFotaMgr", "function = getBatteryThrd()", "variable = mBatteryThrd: "),
            this.batteryThreshold, log, "AirohaLeaFotaMgr");
      return this.batteryThreshold;
   }

   @Override
   public void setLongPacketMode(boolean value) {
      this.longPacketMode = value;
   }

   @Override
   public boolean isLongPacketMode() {
      return this.longPacketMode;
   }

   @Override
   public void setStageGroup(FotaStage stageGroup) {
      this.stageGroup = stageGroup;
   }

   @Override
   public FotaStage getStageGroup() {
      return this.stageGroup;
   }

   /**
    * Writes the static sRole, not an instance field, so the change applies across all managers.
    */
   @Override
   public void setRole(DeviceRole2 role) {
      sRole = role;
   }

   /**
    * Points the device field at the agent or partner session. Any other role leaves it unchanged.
    * If stateLock cannot be taken within 3 s, nothing changes and nothing is reported.
    */
   public void switchHost(DeviceRole2 role) {
      ReentrantLock lock = this.stateLock;

      try {
         // The untimed tryLock takes a free lock at once, ignoring fairness. Otherwise the timed
         // tryLock waits up to 3 s. If both fail the body is skipped. An interrupt during the wait
         // is caught below and only logged.
         if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            this.logger.d("AirohaLeaFotaMgr", "function = switchHost, variable = " + role.toString());
            if (role == DeviceRole2.AGENT) {
               this.device = this.agentDevice;
            } else if (role == DeviceRole2.PARTNER) {
               this.device = this.partnerDevice;
            }
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         // Unlocks only if this thread really took the lock, because the body may have been
         // skipped after both tryLock attempts failed.
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }
   }

   /**
    * Returns false only when there is no current stage. It returns true even if the lock could not
    * be taken and no timer was scheduled. The timeout comes from the stage's respTimeout in
    * milliseconds.
    */
   @Override
   public boolean startResponseTimer() {
      if (this.currentStage == null) {
         return false;
      } else {
         int timeout = this.currentStage.respTimeout;
         ReentrantLock lock = this.stateLock;

         try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
               // Clears any earlier response or retry timer first, so only one timeout is pending.
               // cancelTimers takes stateLock again, which succeeds at once because ReentrantLock
               // lets the holding thread re-enter.
               this.cancelTimers();
               this.logger.d("AirohaLeaFotaMgr", "timer = startRespTimer(" + timeout + ")");
               this.responseTimer = new Timer();
               // Schedules the same task kind, CheckTask code 3, that actionAfterStageNotCompleted
               // uses for its retry timer. A fresh Timer is needed because a cancelled Timer
               // cannot be rescheduled.
               this.responseTimer.schedule(new CheckTask(this, 3), (long)timeout);
            }
         } catch (Exception e) {
            this.logger.e(e);
         } finally {
            if (lock.isHeldByCurrentThread()) lock.unlock();
         }

         return true;
      }
   }

   /**
    * Cancels and nulls the retry and response timers, so repeat calls do nothing. The ping,
    * reconnect and cancel timers are left alone.
    */
   public void cancelTimers() {
      ReentrantLock lock = this.stateLock;

      try {
         if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            if (this.retryTimer != null) {
               this.retryTimer.cancel();
               this.retryTimer = null;
               this.logger.d("AirohaLeaFotaMgr", "timer = cancel mTimerForRetryTask");
            }

            if (this.responseTimer != null) {
               this.responseTimer.cancel();
               this.responseTimer = null;
               this.logger.d("AirohaLeaFotaMgr", "timer = cancel mTimerForRspTimeout");
            }
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   @Override
   public void stopLongPacketTimer() {
      ReentrantLock lock = this.longPacketLock;

      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            // Interrupts only a thread that is still running. A thread that has already ended
            // keeps its reference here until startLongPacketTimer replaces it.
            if (this.longPacketThread != null && this.longPacketThread.isAlive()) {
               this.longPacketThread.interrupt();
               this.longPacketThread = null;
               this.logger.d("AirohaLeaFotaMgr", "mTimerForLongPacket = null");
            }
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   /**
    * Restarts the long-packet watchdog thread with LongPacketTimer code 2.
    */
   @Override
   public void startLongPacketTimer() {
      ReentrantLock lock = this.longPacketLock;

      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            // Re-enters longPacketLock, so stopping the old thread and storing the new one happen
            // as one step with no gap.
            this.stopLongPacketTimer();
            this.longPacketThread = new LongPacketTimer(this, 2);
            this.longPacketThread.start();
            this.logger.d("AirohaLeaFotaMgr", "timer = new LongPacketTimer start()");
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   /**
    * Queues the stages for a state query on both devices. The order is ConfigStage 3, then, when
    * batteryThreshold is 0 or more, QueryStage kind 1 for ids 0 and 1, then QueryStage kind 0 for
    * ids 0 and 1, then ConfigStage 6. For example, a threshold of 30 gives six stages and -1 gives
    * four.
    */
   public void queryDualFotaInfo() {
      ReentrantLock lock = this.stateLock;

      try {
         if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            this.queryInProgress = false;
            this.logger.d("AirohaLeaFotaMgr", "function = queryDualFotaInfo");
            this.resetStageQueue();
            // Static, so every FotaPacket built afterwards, by any stage, is built with relay mode
            // off.
            FotaPacket.sRelayMode = false;
            this.stageQueue.offer(new ConfigStage(this, 3));
            if (this.batteryThreshold >= 0) {
               this.stageQueue.offer(new QueryStage(this, (byte)0, 1));
               this.stageQueue.offer(new QueryStage(this, (byte)1, 1));
            }

            this.stageQueue.offer(new QueryStage(this, (byte)0, 0));
            this.stageQueue.offer(new QueryStage(this, (byte)1, 0));
            this.stageQueue.offer(new ConfigStage(this, 6));
            this.startPollStageQueue();
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   /**
    * Single-device form of the query. It queues QueryStage kind 1 for id 0 when batteryThreshold
    * is 0 or more, then QueryStage kind 0 for id 0, then ConfigStage 5. That makes three stages,
    * or two for a negative threshold.
    */
   public void querySingleFotaInfo() {
      ReentrantLock lock = this.stateLock;

      try {
         if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            this.queryInProgress = false;
            this.logger.d("AirohaLeaFotaMgr", "function = querySingleFotaInfo");
            this.resetStageQueue();
            FotaPacket.sRelayMode = false;
            if (this.batteryThreshold >= 0) {
               this.stageQueue.offer(new QueryStage(this, (byte)0, 1));
            }

            this.stageQueue.offer(new QueryStage(this, (byte)0, 0));
            this.stageQueue.offer(new ConfigStage(this, 5));
            this.startPollStageQueue();
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   /**
    * Starts a periodic CheckTask code 2 under agentLock. It first calls stopPingTimerTask, which
    * also stops the current stage. Then it marks the manager busy, resets the shared missed-ping
    * counter, takes a wake lock and schedules the task.
    */
   public void startPingTimerTask() {
      this.logger.d("AirohaLeaFotaMgr", "function = startPingTimerTask()");

      try {
         if (this.agentLock.tryLock() || this.agentLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            this.stopPingTimerTask();
            this.stateBusy = true;
            PingStage.sMissedCount.set(0);
            this.pingTimer = new Timer();
            this.pingTask = new CheckTask(this, 2);
            // The string "power" is Context.POWER_SERVICE. Level 1 is
            // PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running with the screen off.
            PowerManager powerManager = (PowerManager)this.context.getSystemService("power");
            this.wakeLock = powerManager.newWakeLock(1, "MyApp::MyWakelockTag");
            // The timeout makes the system drop the wake lock after ten minutes even if
            // stopPingTimerTask is never called.
            this.wakeLock.acquire(10*60*1000L /*10 minutes*/);
            this.logger.d("AirohaLeaFotaMgr", "acquire WakeLock");
            // The first run comes 9 s after this call and then every 9 s. With fixed-rate
            // scheduling, runs that were delayed are caught up rather than skipped.
            this.pingTimer.scheduleAtFixedRate(this.pingTask, 9000L, 9000L);
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (this.agentLock.isHeldByCurrentThread()) this.agentLock.unlock();
      }

   }

   /**
    * Undoes startPingTimerTask under agentLock. It stops the current stage, cancels the timer and
    * task, and releases the wake lock. Each field is nulled, so a second call only stops the stage
    * again.
    */
   public void stopPingTimerTask() {
      ReentrantLock lock = this.agentLock;
      AirohaLogger log = this.logger;
      log.d("AirohaLeaFotaMgr", "function = stopPingTimerTask()");

      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            if (this.currentStage != null) {
               this.currentStage.stop();
            }

            if (this.pingTimer != null) {
               this.pingTimer.cancel();
               this.pingTimer = null;
               // The device tag is released only when a ping timer existed, which ties the release
               // to a ping started earlier.
               this.device.releaseTag("AirohaFOTA");
            }

            if (this.pingTask != null) {
               this.pingTask.cancel();
               this.pingTask = null;
            }

            if (this.wakeLock != null) {
               log.d("AirohaLeaFotaMgr", "release WakeLock");
               this.wakeLock.release();
               this.wakeLock = null;
            }
         }
      } catch (Exception e) {
         log.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   /**
    * Starts CheckTask code 1 on a new Timer. Any earlier reconnect timer is stopped first, so only
    * one runs at a time.
    */
   public void startCheckAgentReconnectTimerTask() {
      ReentrantLock lock = this.agentLock;
      AirohaLogger log = this.logger;
      log.d("AirohaLeaFotaMgr", "function = startCheckAgentReconnectTimerTask()");

      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            this.stopCheckAgentReconnectTimerTask();
            this.reconnectTask = new CheckTask(this, 1);
            this.reconnectTimer = new Timer();
            // Runs immediately and then every 500 ms until stopCheckAgentReconnectTimerTask
            // cancels it.
            this.reconnectTimer.scheduleAtFixedRate(this.reconnectTask, 0L, 500L);
         }
      } catch (Exception e) {
         log.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   public void stopCheckAgentReconnectTimerTask() {
      ReentrantLock lock = this.agentLock;
      AirohaLogger log = this.logger;
      log.d("AirohaLeaFotaMgr", "function = stopCheckAgentReconnectTimerTask()");

      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            if (this.reconnectTimer != null) {
               this.reconnectTimer.cancel();
               this.reconnectTimer = null;
            }

            if (this.reconnectTask != null) {
               this.reconnectTask.cancel();
               this.reconnectTask = null;
            }
         }
      } catch (Exception e) {
         log.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   /**
    * Clears the old queue before replacing it, so any stage or task still holding the old
    * reference finds it empty.
    */
   public void resetStageQueue() {
      this.logger.d("AirohaLeaFotaMgr", "function = renewStageQueue()");
      if (this.stageQueue != null) {
         this.stageQueue.clear();
      }

      this.stageQueue = new ConcurrentLinkedQueue();
   }

   /**
    * Builds the queue that remains when the current stage's skip list for the given group is
    * removed. It needs a non-null currentStage.
    */
   public Queue regenerateStageQueue(FotaStage stage) {
      this.logger.d("AirohaLeaFotaMgr", "function = reGenStageQueue(" + stage + ")");
      ConcurrentLinkedQueue<FotaStage2> newQueue = new ConcurrentLinkedQueue<FotaStage2>();
      LinkedList excluded = this.currentStage.getSkippedStages(stage);
      // With no skip list for this group, the current queue is returned untouched and stays
      // assigned.
      if (excluded == null) {
         return this.stageQueue;
      } else {
         // Drains stageQueue, leaving the field empty, so the caller must store the returned
         // queue. Order is kept. For example, [A, B, C] with B excluded returns [A, C], and
         // contains compares with equals.
         while (this.stageQueue.size() > 0) {
            FotaStage2 current = (FotaStage2) this.stageQueue.poll();
            if (!excluded.contains(current)) {
               newQueue.add(current);
            }
         }
         return newQueue;
      }
   }

   /**
    * Forwards to notifyError, so besides onError the state machines also receive Finish.
    */
   @Override
   public void notifyErrorCode(FotaResult errorCode) {
      this.logger.d("AirohaLeaFotaMgr", "function = notifyErrorCode");
      this.notifyError(errorCode);
   }

   @Override
   public void notifyErrorMessage(String errorMessage) {
      LogUtils.logConcat(this.logger, "fota_step = Error, error = ", errorMessage, "");
      for (FotaEventHandler handler : (LinkedList<FotaEventHandler>) this.observers) {
      }
   }

   /**
    * Maps the position inside one stage to an overall percentage and sends it to every non-null
    * FotaListener. Erase stages fill 0 up to eraseWeight, program stages fill eraseWeight up to
    * 99, and FinishStage fills 99 to 100. Any other stage gets start -1, and nothing is reported.
    */
   public void reportOverallProgress(DeviceRole2 role, FotaStage2 stage, int partitionIndex, int totalPartitions) {
      // The erase phase takes a share of the overall progress in proportion to its partition count
      int eraseCount = FotaStage2.sEraseCount;
      int eraseWeight;
      // The erase share applies only above 20 erase partitions. For example, 30 erase and 70
      // program partitions give (int)(30 / 100 * 100) = 30. With 20 or fewer the weight is 0.
      if (eraseCount > 20) {
         float eraseTotal = eraseCount;
         eraseWeight = (int)(eraseTotal / (FotaStage2.sProgramCount + eraseTotal) * 100.0F);
      } else {
         eraseWeight = 0;
      }

      boolean isTwsErase = stage instanceof TwsEraseFlashStep;
      ProgressRange baseRange;
      // An erase stage with 20 or fewer erase partitions does not match here. It falls to the
      // later checks and, unless it also matches one of them, gets start -1 and no report.
      if (isTwsErase && FotaStage2.sEraseCount > 20) {
         baseRange = new ProgressRange(0, eraseWeight, 4);
      } else if (stage instanceof PartnerProgressStage) {
         baseRange = new ProgressRange(eraseWeight, 99 - eraseWeight, 4);
      } else if (stage instanceof FinishStage) {
         baseRange = new ProgressRange(99, 1, 4);
      } else if (stage instanceof EraseStage && FotaStage2.sEraseCount > 20) {
         baseRange = new ProgressRange(0, eraseWeight, 4);
      } else if (stage instanceof PartnerRetryStage) {
         baseRange = new ProgressRange(eraseWeight, 99 - eraseWeight, 4);
      } else {
         baseRange = new ProgressRange(-1, 0, 4);
      }

      int groupWeight = baseRange.span;
      int groupStart = baseRange.start;

      // A negative start means no range was chosen, so the method returns without logging or
      // notifying.
      if (groupStart >= 0) {
         float start = groupStart;
         float done;
         float total;
         if (isTwsErase) {
            // Adds the partitions outside this call's range, so a run that covers only the
            // remaining partitions still counts the finished ones. For example, with sProgramCount
            // 70, a PartnerProgressStage given totalPartitions 50 and index 25 counts 45 of 70.
            done = partitionIndex + (FotaStage2.sEraseCount - totalPartitions);
            total = FotaStage2.sEraseCount;
         } else if (stage instanceof PartnerProgressStage) {
            done = partitionIndex + (FotaStage2.sProgramCount - totalPartitions);
            total = FotaStage2.sProgramCount;
         } else if (stage instanceof EraseStage) {
            done = partitionIndex + (FotaStage2.sEraseCount - totalPartitions);
            total = FotaStage2.sEraseCount;
         } else if (stage instanceof PartnerRetryStage) {
            done = partitionIndex + (FotaStage2.sProgramCount - totalPartitions);
            total = FotaStage2.sProgramCount;
         } else {
            done = partitionIndex;
            total = totalPartitions;
         }

         // Continuing the example with weight 30: 45 / 70 * 69 + 30 = 74.36, truncated to 74. With
         // total 0 the float division gives NaN for 0/0, which casts to 0, or infinity, which
         // casts to Integer.MAX_VALUE.
         int progress = (int)(done / total * groupWeight + start);

         // In partner mode every report is labelled PARTNER, whatever role the caller passed.
         if (partnerMode) {
            role = DeviceRole2.PARTNER;
         }

         logger.d("AirohaLeaFotaMgr",
               StringUtil.buildWithInt(progress, "state = over-all progress: ", "; ")
                     .append(stage.getClass().getSimpleName())
                     .toString());

         if (progress != -1) {
            for (FotaListener listener : (List<FotaListener>) listeners) {
               if (listener != null) {
                  listener.onProgress(progress, role);
               }
            }
         }
      }
   }


   /**
    * Posts the event to each registered state machine as a Message with what 16 and obj set to the
    * event. Delivery is asynchronous, on the thread of that machine's Handler.
    */
   public void dispatchStateUpdate(FotaStateEvent event) {
      Iterator iterator = this.observerList.iterator();

      while(iterator.hasNext()) {
         StateListener listener = (StateListener)iterator.next();
         if (null != listener) {
            FotaStateMachine stateMachine = listener.stateMachine;
            stateMachine.logger.d("AirohaLeaFotaStateMachine", "onStateUpdate action: " + event);
            Message message = new Message();
            message.what = 16;
            message.obj = event;
            Handler handler = stateMachine.handler;
            // A state machine with no handler yet is skipped after the log line, so it misses this
            // event.
            if (handler == null) {
               continue;
            }
            handler.sendMessage(message);
         }
      }

   }

   /**
    * Sends onError to the app listeners first, then Finish to the state machines. Both
    * notifyErrorCode and the commit-failure path go through here.
    */
   public void notifyError(FotaResult result) {
      this.logger.d("AirohaLeaFotaMgr", "function = notifyError: error: " + result.toString());
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         FotaListener listener = (FotaListener)iterator.next();
         if (null != listener) {
            listener.onError(result);
         }
      }

      // Every error therefore also ends the state machines' run.
      this.dispatchStateUpdate(FotaStateEvent.Finish);
   }

   @Override
   public void notifyTransmitInterval(byte interval, short value) {
      this.logger.d("AirohaLeaFotaMgr", String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)",
            Byte.valueOf(interval), Short.valueOf(value)));
      // In long-packet mode the shared packet counter restarts from 0 whenever the device reports
      // a new interval.
      if (this.longPacketMode) {
         FotaStage2.sPacketCounter = 0;
      }

      for (FotaEventHandler handler : (LinkedList<FotaEventHandler>) this.observers) {
      }

   }

   /**
    * Stores the side before notifying, so handlers that call isAgentRight during the callback
    * already see the new value.
    */
   @Override
   public void notifyAgentIsRight(boolean right) {
      this.agentRight = right;
      this.logger.d("AirohaLeaFotaMgr", "function = notifyAgentIsRight(" + right + ")");
      Iterator iterator = this.observers.iterator();

      while(iterator.hasNext()) {
         FotaEventHandler eventHandler = (FotaEventHandler)iterator.next();
         if (null != eventHandler) {
            eventHandler.setRightSide(right);
         }
      }

   }

   /**
    * Runs when a stage needs a retry. It only logs when the device is disconnected or no stage is
    * current. Otherwise it reports a user cancel, or a retry failure followed by an abort, or asks
    * the stage to retry.
    */
   public void retryAction() {
      this.logger.d("AirohaLeaFotaMgr", "function = retryAction()");
      if (!this.device.isConnected()) {
         this.logger.d("AirohaLeaFotaMgr", "state = device is disconnected");
      } else if (this.currentStage == null) {
         this.logger.d("AirohaLeaFotaMgr", "state = mCurrentStage is null");
      } else {
         try {
            // A CancelStage reaching retry ends the update as cancelled by the user. The Finish
            // dispatch inside notifyErrorCode happens before the tag is released and stateBusy is
            // cleared.
            if (this.currentStage instanceof CancelStage) {
               this.notifyErrorMessage("FOTA Cancelled by User");
               this.notifyErrorCode(FotaResult.USER_CANCELED);
               this.device.releaseTag("AirohaFOTA");
               this.stateBusy = false;
            } else if (this.currentStage.isRetryFailed()) {
               this.notifyErrorMessage(this.currentStage.getClass().getSimpleName() + " retry failed");
               this.notifyErrorCode(FotaResult.CMD_RETRY_FAIL);
               this.sendAbortCommand((byte)2);
               this.device.releaseTag("AirohaFOTA");
               this.stateBusy = false;
            } else {
               this.device.releaseTag("AirohaFOTA");
               this.currentStage.retry();
            }
         } catch (Exception e) {
            this.logger.e(e);
         }

      }
   }

   @Override
   public void notifyBatteryStatus(int val, byte deviceId) {
      this.logger.d("AirohaLeaFotaMgr", "function = notifyBatteryStatus(" + ByteUtils.byteToHex(deviceId) + "; " + val + ")");
      for (FotaEventHandler handler : (LinkedList<FotaEventHandler>) this.observers) {
      }

   }

   /**
    * Stops sending: the long-packet thread, the response and retry timers, the current stage, and
    * any queued stages. Then, 2000 ms later, it runs CheckTask code 0 on a new Timer.
    */
   public void cancelFota(boolean cancelRequested) {
      AirohaLogger log = this.logger;
      log.d("AirohaLeaFotaMgr", "function = cancelFota(" + cancelRequested + ")");
      log.d("", "fota_step = cancel FOTA");
      this.stopLongPacketTimer();
      this.cancelTimers();
      if (this.currentStage != null) {
         log.d("AirohaLeaFotaMgr", "state = stopping: ".concat(this.currentStage.getClass().getSimpleName()));
         this.currentStage.stop();
      }

      // Emptying the queue keeps any later poll from starting another stage after the cancel.
      if (this.stageQueue != null) {
         this.stageQueue.clear();
      }

      // Recorded for sendAbortCommand, which sends status 3 instead of 1 when this is true.
      this.cancelRequested = cancelRequested;
      log.d("AirohaLeaFotaMgr", "state = mTimerSendCancelCmd delay 2000ms");
      this.cancelTimer = new Timer();
      this.cancelTimer.schedule(new CheckTask(this, 0), 2000L);
   }

   /**
    * Sends an abort packet with type 90 and id 7171, the same pair that handleDeviceCancel
    * recognises. The payload is 7, then the status (1, or 3 after a requested cancel), then the
    * given reason.
    */
   public void sendAbortCommand(byte reason) {
      byte status = 1;
      if (this.cancelRequested) {
         status = 3;
      }

      // Clears the commit flag, so a later handleTwsQueriedStates does not treat its reply as a
      // commit result.
      this.committing = false;
      FotaPacket pkt = new FotaPacket(new byte[]{7, status, reason}, (byte)90, 7171);
      this.device.send(pkt.toBytes());
   }

   public void notifyAppListenerStatus(String statusMessage) {
      this.logger.d("AirohaLeaFotaMgr", "function = notifyAppListnerStatus(" + statusMessage + ")");
      for (FotaEventHandler handler : (LinkedList<FotaEventHandler>) this.observers) {
      }
   }

   public void notifyAppListenerCompleted(String result) {
      this.logger.d("AirohaLeaFotaMgr", "function = notifyAppListenerCompleted(" + result + ")");
      for (FotaEventHandler handler : (LinkedList<FotaEventHandler>) this.observers) {
      }
   }

   /**
    * Reports INTERRUPTED through onError only. Unlike notifyError, it sends nothing to the state
    * machines.
    */
   public void notifyAppListenerInterrupted() {
      this.logger.d("AirohaLeaFotaMgr", "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");
      Iterator iterator = this.listeners.iterator();
      while(iterator.hasNext()) {
         FotaListener listener = (FotaListener)iterator.next();
         if (null != listener) {
            listener.onError(FotaResult.INTERRUPTED);
         }
      }
   }

   public void notifyDeviceState(String tag, int state, byte deviceId) {
      for (FotaEventHandler handler : (LinkedList<FotaEventHandler>) this.observers) {
      }
   }


   /**
    * Converts the bytes with ByteUtils.bytesToString and hands the text to every non-null observer
    * under the partner id. Unlike the agent version, it does not store the text.
    */
   @Override
   public void notifyPartnerMessage(byte[] msg) {
      String partnerMessage = ByteUtils.bytesToString(msg);
      Iterator iterator = this.observers.iterator();
      while(iterator.hasNext()) {
         FotaEventHandler eventHandler = (FotaEventHandler)iterator.next();
         if (null != eventHandler) {
            eventHandler.onFotaInfoReceived(DeviceRole2.PARTNER.getId(), partnerMessage);
         }
      }
   }

   /**
    * Keeps the latest agent text in lastMessage before passing it to observers under the agent id.
    */
   @Override
   public void notifyAgentMessage(byte[] msg) {
      this.lastMessage = ByteUtils.bytesToString(msg);

      Iterator iterator = this.observers.iterator();
      while(iterator.hasNext()) {
         FotaEventHandler eventHandler = (FotaEventHandler)iterator.next();
         if (null != eventHandler) {
            eventHandler.onFotaInfoReceived(DeviceRole2.AGENT.getId(), this.lastMessage);
         }
      }
   }

   /**
    * Handles a cancel sent by the device, which has type 90 and id 7171. It returns true when it
    * handled the packet and false when the packet is something else.
    */
   public boolean handleDeviceCancel(int raceId, int raceType, byte[] data) {
      if (raceType == 90 && raceId == 7171) {
         // Bytes 6 to 8 hold sender, recipient and reason, so data must be at least 9 bytes long
         // or this throws ArrayIndexOutOfBoundsException.
         byte sender = data[6];
         byte recipient = data[7];
         byte reason = data[8];
         String detail = String.format("sender:%02X; recipient:%02X; reason:%02X", sender, recipient, reason);
         this.logger.d("AirohaLeaFotaMgr", "notify = Device Cancel FOTA, race_id = 0x" + ByteUtils.shortToHex((short)raceId) + ", race_type = 0x" + ByteUtils.byteToHex((byte)raceType) + ", variable = " + detail);
         this.notifyErrorMessage(detail);

         // The response packet (type 91, payload 0) goes out before local work stops. The type 93
         // packet echoing sender, recipient and reason is sent only after the stage is stopped and
         // the queue cleared.
         FotaPacket ackPacket = new FotaPacket(new byte[]{0}, (byte)91, 7171);
         this.device.send(ackPacket.toBytes());
         if (this.currentStage != null) {
            this.currentStage.stop();
         }

         // Clearing the queue keeps any stage after the stopped one from starting.
         this.stageQueue.clear();
         FotaPacket resultPacket = new FotaPacket(new byte[]{sender, recipient, reason}, (byte)93, 7171);
         this.device.send(resultPacket.toBytes());
         // Reasons 0 to 4 map to specific results. Any other byte value, including negative ones,
         // reports the unknown-reason result.
         switch(reason) {
         case 0:
            this.notifyErrorCode(FotaResult.DEVICE_CANCELLED);
            break;
         case 1:
            this.notifyErrorCode(FotaResult.Device_Cancelled_FOTA_FAIL);
            break;
         case 2:
            this.notifyErrorCode(FotaResult.Device_Cancelled_FOTA_TIMEOUT);
            break;
         case 3:
            this.notifyErrorCode(FotaResult.Device_Cancelled_PartnerLoss);
            break;
         case 4:
            this.notifyErrorCode(FotaResult.Device_Cancelled_FOTA_NOT_ALLOWED);
            break;
         default:
            this.notifyErrorCode(FotaResult.FotaCanceled_ByDevice_UnKnownReason);
            break;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Handles the role-switch notice, type 90 and id 2304. It returns true only when the module
    * field is 20 and the result byte is 0. A matching packet with any other result also returns
    * false.
    */
   public boolean handleRhoDone(int raceId, int raceType, byte[] data) {
      if (raceType == 90 && raceId == 2304) {
         // Bytes 6 and 7 form the module field through ByteUtils.bytesToShort with data[7] passed
         // first. Byte 8 is the result, and byte 9 is logged as the agent channel.
         if (ByteUtils.bytesToShort(data[7], data[6]) != 20) {
            this.logger.d("AirohaLeaFotaMgr", "state = module is not 20");
            return false;
         } else {
            byte result = data[8];
            StringUtil.logByte(data[9],
                  new StringBuilder("notify = RhoDone, race_id = 0x").append(ByteUtils.shortToHex((short)raceId))
                  .append(", race_type = 0x").append(ByteUtils.byteToHex((byte)raceType)).append(", variable = result: ")
                  .append(ByteUtils.byteToHex(result)).append("; agentChannel: "), this.logger, "AirohaLeaFotaMgr");
            // Only a zero result tells the listeners the roles switched.
            if (result == 0) {
               Iterator iterator = this.listeners.iterator();

               while(iterator.hasNext()) {
                  FotaListener listener = (FotaListener)iterator.next();
                  if (null != listener) {
                     listener.onRoleSwitched();
                  }
               }

               return true;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Moves the current stage on after a reply that did not finish it. The caller passes the number
    * of commands it had sent.
    */
   public void actionAfterStageNotCompleted(int sentCount) {
      AirohaLogger log = this.logger;
      log.d("AirohaLeaFotaMgr", "function = actionAfterStageNotCompleted(" + sentCount + ")");
      // With nothing left to send, a retry timer fires CheckTask code 3 after retryDelay ms. Each
      // call creates a new Timer.
      if (this.currentStage.cmdQueue.isEmpty()) {
         log.d("AirohaLeaFotaMgr", "state = mCurrentStage isCmdQueueEmpty");
         this.retryTimer = new Timer();
         this.retryTimer.schedule(new CheckTask(this, 3), (long)this.retryDelay);
      } else if (!this.longPacketMode) {
         // Sends the next command only if no command has gone out since the caller's count, so a
         // late or repeated reply does not cause an extra send.
         if (sentCount == this.currentStage.sentCmdCount) {
            log.d("AirohaLeaFotaMgr", "state = send next cmd");
            this.currentStage.sendNextCmd();
         }
      } else {
         log.d("AirohaLeaFotaMgr", "state = LongPacketMode");
         // In long-packet mode the next command goes out only once no responses are outstanding.
         // The watchdog thread is stopped before it.
         if (this.currentStage.waitingRespCount == 0) {
            this.stopLongPacketTimer();
            log.d("AirohaLeaFotaMgr", "state = send next LongPacket cmd");
            this.currentStage.sendNextCmd();
         } else {
            LogUtils.logInt(new StringBuilder("state = WaitingRespCount= "), this.currentStage.waitingRespCount, log, "AirohaLeaFotaMgr");
         }
      }

   }

   /**
    * Handles a single-device state reply. It reports the state, stores it, clears the busy and
    * retry flags, and posts a HandleStateTask to mainHandler.
    */
   @Override
   public void handleQueriedStates(byte[] state) {
      String stateText = ByteUtils.toHexString(state);
      LogUtils.logConcat(this.logger, "fota_step = agent state: ", stateText, "");
      this.notifyDeviceState(stateText, ByteUtils.bytesToInt(state[1], state[0]), DeviceRole2.AGENT.getId());
      // state[0] is the low byte and state[1] the high byte, each masked to 0–255. For example,
      // [0x01, 0x01] gives 257. The array must hold at least two bytes.
      this.historyState = (state[1] & 255) << 8 | state[0] & 255;
      this.logger.d("AirohaLeaFotaMgr", "function = handleQueriedStates()");
      LogUtils.logInt(new StringBuilder("state = historyState: "), this.historyState, this.logger, "AirohaLeaFotaMgr");
      this.stateBusy = false;
      this.needsRetry = false;
      int queriedState = this.historyState;
      HandleStateTask task = new HandleStateTask(this, queriedState, 2);
      // The 1000 ms delay runs the task on mainHandler's thread a second after the reply.
      this.mainHandler.postDelayed(task, 1000L);
   }


   /**
    * Handles the two-device state reply and picks the next action from both 16-bit states, each
    * built little-endian from its first two bytes.
    */
   @Override
   public void handleTwsQueriedStates(byte[] agentState, byte[] partnerState) {
      String agentText = ByteUtils.bytesToHex("", agentState);
      LogUtils.logConcat(this.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", agentText, "AirohaLeaFotaMgr");
      this.notifyDeviceState(agentText, ByteUtils.bytesToInt(agentState[1], agentState[0]), DeviceRole2.AGENT.getId());
      String partnerText = ByteUtils.bytesToHex("", partnerState);
      LogUtils.logConcat(this.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", partnerText, "AirohaLeaFotaMgr");
      this.notifyDeviceState(partnerText, ByteUtils.bytesToInt(partnerState[1], partnerState[0]), DeviceRole2.PARTNER.getId());
      // Both states use the same byte order, even though the two lines are written differently.
      this.agentFotaState = (agentState[1] & 255) << 8 | agentState[0] & 255;
      this.partnerFotaState = partnerState[0] & 255 | (partnerState[1] & 255) << 8;
      this.logger.d("AirohaLeaFotaMgr", "function = handleTwsQueriedStates()");
      LogUtils.logInt(new StringBuilder("state = mAgentFotaState: "), this.agentFotaState, this.logger, "AirohaLeaFotaMgr");
      LogUtils.logInt(new StringBuilder("state = mPartnerFotaState: "), this.partnerFotaState, this.logger, "AirohaLeaFotaMgr");
      LogUtils.logBoolean(new StringBuilder("state = mIsAgentFotaStarted: "), this.agentFotaStarted, this.logger, "AirohaLeaFotaMgr");
      LogUtils.logBoolean(new StringBuilder("state = mIsDoingCommit: "), this.committing, this.logger, "AirohaLeaFotaMgr");
      this.stateBusy = false;
      this.needsRetry = false;
      Iterator iterator;
      FotaListener listener;
      // When both states equal 785, the partner phase is signalled, partner progress jumps to 100
      // and onTransferDone fires. If only the agent equals 785 and the agent update has started,
      // the manager stays busy and AgentFota is sent. Otherwise control falls through to
      // AgentQuery.
      if (this.agentFotaState == 785) {
         if (this.partnerFotaState == 785) {
            this.dispatchStateUpdate(FotaStateEvent.PartnerFota);
            iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
               listener = (FotaListener)iterator.next();
               if (null != listener) {
                  listener.onProgress(100, DeviceRole2.PARTNER);
               }
            }

            iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
               listener = (FotaListener)iterator.next();
               if (null != listener) {
                  listener.onTransferDone();
               }
            }

            return;
         }

         // If the agent has not started, or the partner state differs, control reaches the
         // AgentQuery dispatch at the end.
         if (this.agentFotaStarted) {
            this.stateBusy = true;
            this.dispatchStateUpdate(FotaStateEvent.AgentFota);
            return;
         }
      } else if (this.committing) {
         this.stateBusy = false;
         this.committing = false;
         this.filePath = null;
         FotaAction action = FotaAction.RoleSwitch;

         if (this.agentFotaState == 257 && this.partnerFotaState == 257) {
            iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
               listener = (FotaListener)iterator.next();
               if (null != listener) {
                  listener.onCommitted();
               }
            }
         } else {
            // notifyError already sends Finish, so on this path the state machines receive Finish
            // twice.
            this.notifyError(FotaResult.COMMIT_FAIL);
         }

         this.dispatchStateUpdate(FotaStateEvent.Finish);
         return;
      }

      this.dispatchStateUpdate(FotaStateEvent.AgentQuery);
   }

   /**
    * Builds and starts the two-device update queue. The shared static stage settings are set
    * before the path is checked, so a null path returns with them changed and no error reported.
    */
   public void startDualFota(String agentPath, DeviceStageConfig params, int chunkSize) {

      logger.d("AirohaLeaFotaMgr", "function = startDualFotaExt(...); Ver:5.9.0.3");
      logger.d("AirohaLeaFotaMgr", "variable = agentFilePath: " + agentPath);
      logger.d("AirohaLeaFotaMgr", "variable = partnerFilePath: null");

      this.partnerParams = params;
      this.queryInProgress = false;
      FotaStage2.sPacketCounter = 0;
      FotaStage2.sStorageType = 4;
      FotaStage2.sOption = params.option;
      FotaStage2.sChunkSize = chunkSize;

      // A null path is only logged. No listener is told, and no queue is built.
      if (agentPath == null) {
         Log2.i("file path null");
         return;
      }

      try {
         // If this fails, listeners get the message and an EXCEPTION result, and the method
         // returns before any stage is queued.
         this.agentStream = new FileInputStream(new File(agentPath));
      } catch (Exception e) {
         logger.e(e);
         notifyErrorMessage(e.getMessage());
         notifyErrorCode(FotaResult.EXCEPTION);
         return;
      }

      try {
         this.partnerStream = new FileInputStream(new File(agentPath));
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         CloseUtils.closeQuietly(this.agentStream, e);
         notifyErrorMessage(e.getMessage());
         notifyErrorCode(FotaResult.EXCEPTION);
         return;
      }

      logger.d("AirohaLeaFotaMgr", "function = startTwsResumableEraseFotaV2StorageExt()");

      this.resetStageQueue();
      // The fixed opening stages are ConfigStage 2, FotaStartStage with true, and ConfigStage 10.
      // Every run goes through them before the compare stages.
      this.stageQueue.offer(new ConfigStage(this, 2));
      this.stageQueue.offer(new FotaStartStage(this, true));
      this.stageQueue.offer(new ConfigStage(this, 10));

      CompareStage compareAgentPartition = new CompareStage(this);
      TwsComparePartitionStep comparePartitionStep = new TwsComparePartitionStep(this);

      ConfigStage startProgramConfig = new ConfigStage(this, 7);
      ConfigStage startEraseFlashConfig = new ConfigStage(this, 8);

      ResponseStage agentStartProgramRsp = new ResponseStage(this, 768, 1);
      ResponseStage partnerStartProgramRsp = new ResponseStage(this, 768, 0);
      TwsEraseFlashStep eraseFlashStep = new TwsEraseFlashStep(this);
      ResponseStage agentEraseFlashRsp = new ResponseStage(this, 769, 1);
      ResponseStage partnerEraseFlashRsp = new ResponseStage(this, 769, 0);
      ResponseStage eraseHeaderRsp = new ResponseStage(this, 784, 1);
      PartnerProgressStage partnerProgressStep = new PartnerProgressStage(this);

      FinishStage checkIntegrityStep = new FinishStage(this, (byte)0);
      ResponseStage checkIntegrityRsp = new ResponseStage(this, 785, 1);
      FinishStage writeMasterStep = new FinishStage(this, (byte)1);
      ResponseStage writeMasterRsp = new ResponseStage(this, 785, 0);

      ConfigStage finalDisconnectConfig = new ConfigStage(this, 6);

      final FotaStage checkIntegrityStages = FotaStage.WritePartnerStateCheckIntegrity_stages;
      final FotaStage compare = FotaStage.Compare_stages;
      final FotaStage compareAndErase = FotaStage.CompareErase_stages;
      final FotaStage erase = FotaStage.Erase_stages;
      final FotaStage agentErase = FotaStage.Client_Erase_stages;
      final FotaStage all = FotaStage.All_stages;
      final FotaStage progressUpdate = FotaStage.Sinlge_StateUpdate_stages;

      // Stages skipped for each stage group
      checkIntegrityStep.addSkippedStage(checkIntegrityStages, writeMasterStep);
      checkIntegrityStep.addSkippedStage(checkIntegrityStages, writeMasterRsp);
      writeMasterStep.addSkippedStage(checkIntegrityStages, writeMasterRsp);

      // When compareAgentPartition is current and regenerateStageQueue is given Compare_stages,
      // the queue loses comparePartitionStep, startProgramConfig, agentStartProgramRsp and
      // agentEraseFlashRsp. startEraseFlashConfig and partnerStartProgramRsp then run next.
      compareAgentPartition.addSkippedStage(compare, comparePartitionStep);
      compareAgentPartition.addSkippedStage(compare, startProgramConfig);
      compareAgentPartition.addSkippedStage(compare, agentStartProgramRsp);
      compareAgentPartition.addSkippedStage(compare, agentEraseFlashRsp);

      compareAgentPartition.addSkippedStage(compareAndErase, comparePartitionStep);
      compareAgentPartition.addSkippedStage(compareAndErase, startEraseFlashConfig);
      compareAgentPartition.addSkippedStage(compareAndErase, agentStartProgramRsp);
      compareAgentPartition.addSkippedStage(compareAndErase, partnerStartProgramRsp);
      compareAgentPartition.addSkippedStage(compareAndErase, eraseFlashStep);
      compareAgentPartition.addSkippedStage(compareAndErase, agentEraseFlashRsp);
      compareAgentPartition.addSkippedStage(compareAndErase, partnerEraseFlashRsp);

      comparePartitionStep.addSkippedStage(erase, startEraseFlashConfig);
      comparePartitionStep.addSkippedStage(erase, agentStartProgramRsp);
      comparePartitionStep.addSkippedStage(erase, partnerStartProgramRsp);
      comparePartitionStep.addSkippedStage(erase, eraseFlashStep);
      comparePartitionStep.addSkippedStage(erase, agentEraseFlashRsp);
      comparePartitionStep.addSkippedStage(erase, partnerEraseFlashRsp);

      comparePartitionStep.addSkippedStage(agentErase, startEraseFlashConfig);
      comparePartitionStep.addSkippedStage(agentErase, partnerStartProgramRsp);
      comparePartitionStep.addSkippedStage(agentErase, partnerEraseFlashRsp);

      comparePartitionStep.addSkippedStage(all, startEraseFlashConfig);
      comparePartitionStep.addSkippedStage(all, agentStartProgramRsp);
      comparePartitionStep.addSkippedStage(all, partnerStartProgramRsp);
      comparePartitionStep.addSkippedStage(all, eraseFlashStep);
      comparePartitionStep.addSkippedStage(all, agentEraseFlashRsp);
      comparePartitionStep.addSkippedStage(all, partnerEraseFlashRsp);
      comparePartitionStep.addSkippedStage(all, eraseHeaderRsp);
      comparePartitionStep.addSkippedStage(all, partnerProgressStep);

      comparePartitionStep.addSkippedStage(progressUpdate, startProgramConfig);
      comparePartitionStep.addSkippedStage(progressUpdate, agentStartProgramRsp);
      comparePartitionStep.addSkippedStage(progressUpdate, agentEraseFlashRsp);

      // Enqueue all stages in order
      stageQueue.offer(compareAgentPartition);
      // The offer order is the run order, and the skip lists above only remove entries from it.
      // Stages are never reordered.
      stageQueue.offer(comparePartitionStep);
      stageQueue.offer(startProgramConfig);
      stageQueue.offer(startEraseFlashConfig);
      stageQueue.offer(agentStartProgramRsp);
      stageQueue.offer(partnerStartProgramRsp);
      stageQueue.offer(eraseFlashStep);
      stageQueue.offer(agentEraseFlashRsp);
      stageQueue.offer(partnerEraseFlashRsp);
      stageQueue.offer(eraseHeaderRsp);
      stageQueue.offer(partnerProgressStep);
      stageQueue.offer(checkIntegrityStep);
      stageQueue.offer(checkIntegrityRsp);
      stageQueue.offer(writeMasterStep);
      stageQueue.offer(writeMasterRsp);
      stageQueue.offer(finalDisconnectConfig);

      // Only the first stage is started here. Later stages are polled as the stages report back.
      startPollStageQueue();
   }


   /**
    * Starts a single-device update from filePath with agentParams and the default chunk size,
    * under agentLock. A null filePath is only logged.
    */
   public void startFota() {
      ReentrantLock lock = this.agentLock;

      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            String path = this.filePath;
            // The early return still runs the finally block, so agentLock is released.
            if (path == null) {
               this.logger.d("AirohaLeaFotaMgr", "state = Both mFilePath and mBinayFile are null");
               return;
            }

            this.startSingleFota(path, this.agentParams, defaultChunkSize);
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) lock.unlock();
      }

   }

   //單機升級
   public void startSingleFota(String agentPath, DeviceStageConfig params, int chunkSize) {
      // Sets the shared static stage settings, opens the agent file, queues the single-device
      // stages and starts the first one. A null agentPath makes new File throw
      // NullPointerException, which the FileNotFoundException catch below does not handle.
      this.queryInProgress = false;
      logger.d("AirohaLeaFotaMgr", "state = startSingleFotaExt Ver: 5.9.0.3");

      agentParams = params;
      FotaStage2.sPacketCounter = 0;
      FotaStage2.sStorageType = 4;
      FotaStage2.sChunkSize = chunkSize;
      FotaStage2.sOption = params.option;

      try {
         this.agentStream = new FileInputStream(new File(agentPath));
      } catch (FileNotFoundException e) {
         logger.e(e);
         notifyErrorMessage(e.getMessage());
         notifyErrorCode(FotaResult.EXCEPTION);
         return;
      }

      logger.d("AirohaLeaFotaMgr", "function = startResumableEraseProgramFotaV2StorageExt()");
      resetStageQueue();

      // Partner mode turns relay packets on and skips FotaStartStage. In the other branch
      // sRelayMode keeps whatever value it already had, since the flag is static.
      if (partnerMode) {
         FotaPacket.sRelayMode = true;
         stageQueue.offer(new ConfigStage(this, 4));
      } else {
         stageQueue.offer(new ConfigStage(this, 4));
         stageQueue.offer(new FotaStartStage(this, false));
      }

      stageQueue.offer(new ConfigStage(this, 10));

      // === Creating and wiring stages ===
      EraseStatusStep eraseStatusStep = new EraseStatusStep(this);
      ComparePartitionState comparePartitionState = new ComparePartitionState(this);
      ResponseStage eraseAgentRsp = new ResponseStage(this, 512, 1);
      EraseStage eraseStage = new EraseStage(this);
      ResponseStage agentEraseRsp = new ResponseStage(this, 513, 1);
      ResponseStage eraseHeaderRsp = new ResponseStage(this, 528, 1);
      PartnerRetryStage partnerRetryStage = new PartnerRetryStage(this);

      FinishStage finishStage = new FinishStage(this, (byte)0);
      ResponseStage checkIntegrityRsp = new ResponseStage(this, 529, 1);

      ConfigStage finalConfig = new ConfigStage(this, 5);

      // === Stage linking ===
      eraseStatusStep.addSkippedStage(FotaStage.Compare_stages, comparePartitionState);
      // For example, if eraseStatusStep is current when CompareErase_stages is applied,
      // comparePartitionState, eraseAgentRsp and eraseStage are removed, and ConfigStage 7 runs
      // next.
      eraseStatusStep.addSkippedStage(FotaStage.CompareErase_stages, comparePartitionState);
      eraseStatusStep.addSkippedStage(FotaStage.CompareErase_stages, eraseAgentRsp);
      eraseStatusStep.addSkippedStage(FotaStage.CompareErase_stages, eraseStage);

      comparePartitionState.addSkippedStage(FotaStage.Erase_stages, eraseAgentRsp);
      comparePartitionState.addSkippedStage(FotaStage.Erase_stages, eraseStage);

      comparePartitionState.addSkippedStage(FotaStage.All_stages, eraseAgentRsp);
      comparePartitionState.addSkippedStage(FotaStage.All_stages, eraseStage);
      comparePartitionState.addSkippedStage(FotaStage.All_stages, agentEraseRsp);
      comparePartitionState.addSkippedStage(FotaStage.All_stages, eraseHeaderRsp);
      comparePartitionState.addSkippedStage(FotaStage.All_stages, partnerRetryStage);

      // === Enqueue all stages ===
      stageQueue.offer(eraseStatusStep);
      // Run order is eraseStatusStep, comparePartitionState, ConfigStage 7, the erase stages,
      // PartnerRetryStage, FinishStage, its response stage, and then ConfigStage 5.
      stageQueue.offer(comparePartitionState);
      stageQueue.offer(new ConfigStage(this, 7));
      stageQueue.offer(eraseAgentRsp);
      stageQueue.offer(eraseStage);
      stageQueue.offer(agentEraseRsp);
      stageQueue.offer(eraseHeaderRsp);
      stageQueue.offer(partnerRetryStage);
      stageQueue.offer(finishStage);
      stageQueue.offer(checkIntegrityRsp);
      stageQueue.offer(finalConfig);

      startPollStageQueue();
   }



   /**
    * Queues the two-device commit. The committing flag makes handleTwsQueriedStates treat its next
    * non-785 agent reply as the commit result. The queue always holds ConfigStage 1, so the poll
    * below never returns null.
    */
   public void startTwsCommit(int thrdd) {
      this.logger.d("AirohaLeaFotaMgr", "function = startTwsCommit(" + thrdd + ")");
      this.queryInProgress = false;
      this.committing = true;
      this.batteryThreshold = thrdd;
      this.twsStage = 0;
      this.resetStageQueue();
      if (this.batteryThreshold >= 0) {
         this.stageQueue.offer(new QueryStage(this, (byte)0, 1));
         this.stageQueue.offer(new QueryStage(this, (byte)1, 1));
      }

      this.stageQueue.offer(new ConfigStage(this, 1));
      this.stageQueue.size();
      // Starts the head directly instead of through startPollStageQueue, so stateBusy is not set
      // on this path.
      this.currentStage = (FotaStage2)this.stageQueue.poll();
      this.currentStage.start();
      this.commitCount++;
   }

   /**
    * Single-device commit. It queues QueryStage kind 1 for id 0 when the threshold is 0 or more,
    * then ConfigStage 9, and starts the head directly without setting stateBusy.
    */
   public void startSingleCommit(int thrdd) {
      this.logger.d("AirohaLeaFotaMgr", "function = startSingleCommit(" + thrdd + ")");
      this.queryInProgress = false;
      this.committing = true;
      this.batteryThreshold = thrdd;
      this.resetStageQueue();
      if (this.batteryThreshold >= 0) {
         this.stageQueue.offer(new QueryStage(this, (byte)0, 1));
      }

      this.stageQueue.offer(new ConfigStage(this, 9));
      this.stageQueue.size();
      this.currentStage = (FotaStage2)this.stageQueue.poll();
      this.currentStage.start();
      this.commitCount++;
   }

   /**
    * Marks the manager busy, then polls and starts the head stage. An empty queue would make poll
    * return null and start throw NullPointerException. Every caller in this class offers at least
    * one stage first.
    */
   public void startPollStageQueue() {
      this.logger.d("AirohaLeaFotaMgr", "function = startPollStagetQueue()");
      this.stateBusy = true;
      this.stageQueue.size();
      this.currentStage = (FotaStage2)this.stageQueue.poll();
      this.currentStage.start();
   }
}
