/*
 * Runs one of many unrelated jobs against a single target object, with the job chosen by the kind
 * given at construction, so one Runnable class can be posted to handlers, executors and timers.
 * Each branch casts target to the type its kind expects, so pairing a kind with the wrong target
 * fails with ClassCastException when run. Branches share no state with one another: each reads or
 * writes fields of its own target and returns. Several branches repost this same instance, which
 * keeps kind and target fixed across repeats.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.utils.FotaStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class StageRunnable implements Runnable {
   public final int kind;
   public final Object target;

   public StageRunnable(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
      // The status is reported before the one-second pause. firmwareApplied is set only if
      // applyNewFirmware returns without throwing; any exception is logged and leaves the flag
      // unchanged.
      case 0: {
         FotaController controller = ((FotaControllerRef) target).controller;
         try {
            FotaState state = controller.state;
            state.active = false;
            controller.notifyStatus(state.status = FotaStatus.STATUS_AUTO_REBOOT);
            Thread.sleep(1000L);
            controller.applyNewFirmware(controller.settings.getBatteryLevelThrd());
            controller.firmwareApplied = true;
         } catch (Exception e) {
            controller.logger.e(e);
         }
         return;
      }
      case 1: {
         AirohaDeviceControlImpl control = (AirohaDeviceControlImpl) target;
         String tag = control.tag;
         AirohaLogger logger = control.logger;
         try {
            // Stops and frees the player in pause, stop, release order, then nulls the field, so a
            // later run of this kind skips it.
            if (control.sealingPlayer != null) {
               logger.d(tag, "state = Music for sealing status is playing: " + control.sealingPlayer.isPlaying());
               control.sealingPlayer.pause();
               control.sealingPlayer.stop();
               control.sealingPlayer.release();
               control.sealingPlayer = null;
               logger.d(tag, "state = stop music for sealing status");
            }
         } catch (Exception e) {
            logger.e(e);
         }
         return;
      }
      case 2: {
         ReferenceCleaner cleaner = (ReferenceCleaner) target;
         // Drains cleared references until the thread is interrupted.
         while (true) {
            try {
               while (true) {
                  // remove() blocks until a reference is enqueued, so this loop only ends through
                  // InterruptedException.
                  cleaner.onReferenceCleared((ResourceReference) ((ReferenceQueue) cleaner.queue).remove());
               }
            } catch (InterruptedException e) {
               // Restores the interrupt flag, which catching the exception cleared, so the thread
               // still reports it, then exits.
               Thread.currentThread().interrupt();
               return;
            }
         }
      }
      case 3: {
         FotaFlowManager manager = (FotaFlowManager) target;
         try {
            // The pause runs before clearing. An interrupted sleep is only logged, and the flow
            // still continues.
            Thread.sleep(100L);
         } catch (Exception e) {
            manager.logger.e(e);
         }
         Collection pending = manager.pendingStages;
         // The stage list and the current stage are cleared together only when the list exists;
         // continueFlow runs in both cases.
         if (pending != null) {
            pending.clear();
            manager.currentStage = null;
         }
         manager.continueFlow();
         return;
      }
      case 4: {
         FotaFlowManager manager = (FotaFlowManager) ((DelayedTask) target).owner;
         DeviceRole role = FotaFlowManager.ROLE;
         // Timer callback for a delayed task: forwards the timeout to the owning flow manager, as
         // kinds 5 and 7 do for their own manager types.
         manager.onStageTimeout();
         return;
      }
      case 5: {
         FotaFlowManagerEx manager = (FotaFlowManagerEx) ((DelayedTask) target).owner;
         DeviceRole role = FotaFlowManagerEx.ROLE;
         manager.onStageTimeout();
         return;
      }
      case 6: {
         FotaManager1562 manager = (FotaManager1562) target;
         AirohaLogger logger = manager.logger;
         FotaParams params = manager.fotaParams;
         String filePath = manager.fotaFilePath;
         // Uses the file-system image path only when no FOTA file is set and the manager is
         // restoring the file system. Every other case forces the stage to StartFota, both on the
         // manager and in params.
         if (filePath == null && FotaStage.RestoreNewFileSystem == manager.fotaStage) {
            manager.restoreTarget = null;
            filePath = manager.fileSystemFilePath;
         } else {
            params.stage = manager.fotaStage = FotaStage.StartFota;
         }
         // A null path after this choice ends the run with a debug log, and nothing is queued.
         if (filePath == null) {
            logger.d("AirohaFotaMgrEx1562", "FOTA file path is null!");
         } else {
            DeviceRole agent = DeviceRole.AGENT;
            byte id = agent.getId();
            logger.d("Airoha1562FotaMgr", "startSingleFota()");
            // Progress globals and stop flags are reset before any stage is queued, so progress
            // from an earlier run does not carry into this one.
            FotaProgress.stageIndex = params.stageIndex;
            FotaProgress.stageCount = params.stageCount;
            FotaProgress.finished = false;
            ProgressTracker tracker = manager.progressTracker;
            tracker.weight = params.weight;
            manager.stopped = false;
            FotaManager1562.aborted = false;
            FotaProgress.progress = 0;
            FotaStage stage = (FotaStage) params.stage;
            if (stage == FotaStage.StartFota) {
               logger.d("Airoha1562FotaMgr", "startUpdateSingleFotaPartition()");
               // Stages are built only if the file loads. resetQueue empties the queue first; the
               // role's stages and a closing byte stage are then offered in order before
               // startQueue begins processing.
               if (manager.loadFotaFile(id, filePath)) {
                  manager.resetQueue();
                  if (id == agent.getId()) {
                     manager.targetRole = agent;
                     manager.prepareAgent();
                     manager.queueAgentStages(false);
                     byte[] bytes = {-1};
                     manager.taskQueue.offer(new FotaBytesStage(manager, bytes, 6));
                  }
                  DeviceRole partner = DeviceRole.PARTNER;
                  if (id == partner.getId()) {
                     manager.targetRole = partner;
                     manager.preparePartner();
                     manager.queuePartnerStages();
                     byte[] bytes = {-1};
                     manager.taskQueue.offer(new FotaBytesStage(manager, bytes, 7));
                  }
                  manager.startQueue();
               }
            } else if (stage == FotaStage.RestoreNewFileSystem) {
               logger.d("Airoha1562FotaMgr", "startUpdateSingleFileSystemPartition()");
               // Same pattern as StartFota, but the file is loaded with 2 rather than the role id,
               // and a partition stage goes between the file-system stages and the closing stage.
               if (manager.loadFotaFile(2, filePath)) {
                  manager.resetQueue();
                  if (id == agent.getId()) {
                     manager.targetRole = agent;
                     manager.prepareAgent();
                     manager.queueAgentFileSystem();
                     manager.taskQueue.offer(new FotaPartitionStage(manager, 546, 0));
                     byte[] bytes = {-1};
                     manager.taskQueue.offer(new FotaBytesStage(manager, bytes, 6));
                  }
                  DeviceRole partner = DeviceRole.PARTNER;
                  if (id == partner.getId()) {
                     manager.targetRole = partner;
                     manager.preparePartner();
                     manager.queuePartnerFileSystem();
                     manager.taskQueue.offer(new FotaPartitionStage(manager, 546, 1));
                     byte[] bytes = {-1};
                     manager.taskQueue.offer(new FotaBytesStage(manager, bytes, 7));
                  }
                  manager.startQueue();
               }
            } else if (stage == FotaStage.UpdateNvr) {
               logger.d("Airoha1562FotaMgr", "startUpdateSingleNvr");
               // NVR updates use a single-stage progress model, index 0 of 1 with weight 20, which
               // overrides the values just copied from params.
               FotaProgress.stageIndex = 0;
               FotaProgress.stageCount = 1;
               FotaProgress.progress = 0;
               FotaProgress.finished = false;
               tracker.weight = 20;
               manager.stopped = false;
               // An empty path is logged, and nothing is queued or started.
               if (filePath.isEmpty()) {
                  logger.e("Airoha1562FotaMgr", "nvrBinFilePath is invalid");
               } else {
                  manager.resetQueue();
                  NvrFileParser parser = new NvrFileParser(filePath);
                  parser.parse();
                  ArrayList entries = (ArrayList) parser.entries;
                  // When parsing yields no entry list, no stages are offered, but startQueue still
                  // runs.
                  if (entries != null) {
                     // The opening stage is skipped when skipNvrPrepare is set; the closing stage
                     // after the loop is offered whenever the list is non-null.
                     if (!manager.skipNvrPrepare) {
                        manager.taskQueue.offer(new FotaNvrStage(manager, 11));
                     }
                     int size = entries.size();
                     int index = 0;
                     while (index < size) {
                        Object item = entries.get(index);
                        index++;
                        NvrEntry entry = (NvrEntry) item;
                        // Each entry becomes a length stage followed by a write stage. The key is
                        // parsed as hex, so key "1A" writes to 26, and the length is the byte
                        // count of the decoded value.
                        if (id == DeviceRole.AGENT.getId()) {
                           manager.taskQueue.offer(new NvrLengthStage(manager, (short) HexUtils.toBytes(entry.value).length, 0));
                           manager.taskQueue.offer(new NvrWriteStage(manager, Integer.valueOf(entry.key, 16), HexUtils.toBytes(entry.value), 0));
                        }
                        if (id == DeviceRole.PARTNER.getId()) {
                           manager.taskQueue.offer(new NvrLengthStage(manager, (short) HexUtils.toBytes(entry.value).length, 1));
                           manager.taskQueue.offer(new NvrWriteStage(manager, Integer.valueOf(entry.key, 16), HexUtils.toBytes(entry.value), 1));
                        }
                     }
                     manager.taskQueue.offer(new FotaNvrStage(manager, 9));
                  }
                  manager.startQueue();
               }
            }
         }
         return;
      }
      case 7: {
         FotaFlowManagerV2 manager = (FotaFlowManagerV2) ((DelayedTask) target).owner;
         DeviceRole role = FotaFlowManagerV2.ROLE;
         manager.onStageTimeout();
         return;
      }
      // Kinds 8 and 9 finish the same named stage, reaching the manager through different holders.
      case 8:
         ((DeviceNameStageTask) target).mmiManager.finishStage("MmiStageSetClassicDeviceName");
         return;
      case 9:
         ((MmiStageManager) ((MmiStageHolder) target).manager).finishStage("MmiStageSetClassicDeviceName");
         return;
      case 10:
         ((FotaStageRunner) ((DelayedTask) target).owner).onTimer();
         return;
      case 11: {
         CmdPacketSender sender = (CmdPacketSender) target;
         AirohaLogger logger = sender.logger;
         String tag = sender.tag;
         ConcurrentLinkedQueue queue = sender.cmdPacketQueue;
         logger.d(tag, " pollCmdQueue mCmdPacketQueue.size() = " + queue.size());
         // Sends only when packets are waiting. The size is logged either way, so an empty poll
         // still leaves a trace.
         if (queue.size() != 0) {
            sender.sendNext();
         }
         return;
      }
      case 12: {
         AppStartTrace trace = (AppStartTrace) target;
         if (trace.w == null) {
            trace.F = true;
         }
         return;
      }
      case 13: {
         MediaControlView controlView = (MediaControlView) target;
         Handler handler = controlView.handler;
         PlaybackController player = controlView.player;
         // Nothing is reposted when the player is null, so polling stops there.
         if (player != null) {
            if (player.getCurrentItem() != controlView.currentItem) {
               controlView.refresh();
            }
            // State 2 reposts after 200 ms, and state 3 after 500 ms while playing or 1000 ms
            // otherwise. Any other state posts nothing, which ends polling.
            int state = controlView.player.getPlaybackState();
            // Polls faster while buffering, slower when ready.
            if (state != 2) {
               if (state == 3) {
                  if (controlView.player.isPlaying()) {
                     handler.postDelayed(this, 500L);
                  } else {
                     handler.postDelayed(this, 1000L);
                  }
               }
            } else {
               handler.postDelayed(this, 200L);
            }
         }
         return;
      }
      case 14: {
         ListAutoScroller autoScroller = (ListAutoScroller) target;
         AutoScrollListView view = autoScroller.view;
         RampScroller scroller = autoScroller.scroller;
         if (autoScroller.animating) {
            // A pending reset restarts the ramp at the current time with no stop time and
            // stopValue 0.5. It also seeds lastDeltaTime, so the first delta below is measured
            // from now.
            if (autoScroller.needsReset) {
               autoScroller.needsReset = false;
               long now = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
               scroller.stopTime = -1L;
               scroller.lastDeltaTime = now;
               scroller.stopValue = 0.5F;
            }
            // Animation ends once a stop time is set and its ramp-down has fully elapsed, or when
            // shouldAnimate returns false. animating is then cleared and nothing is reposted.
            if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !autoScroller.shouldAnimate()) {
               autoScroller.animating = false;
            } else {
               if (autoScroller.needsCancel) {
                  // Sends one ACTION_CANCEL (action 3) at the current uptime, so the view drops
                  // any touch gesture in progress before scrolling.
                  autoScroller.needsCancel = false;
                  long uptimeMillis;
                  MotionEvent event = MotionEvent.obtain(uptimeMillis = SystemClock.uptimeMillis(),
                        uptimeMillis, 3, 0.0F, 0.0F, 0);
                  view.onTouchEvent(event);
                  event.recycle();
               }
               // A lastDeltaTime of 0 means the scroller was never started, so no delta can be
               // computed.
               if (scroller.lastDeltaTime != 0L) {
                  long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                  float value = scroller.getValueAt(currentAnimationTimeMillis);
                  long elapsed = currentAnimationTimeMillis - scroller.lastDeltaTime;
                  scroller.lastDeltaTime = currentAnimationTimeMillis;
                  // The ramp value v is shaped by 4v - 4v^2, which peaks at 1 when v is 0.5. For
                  // example, 16 ms elapsed at v = 0.5 gives 16 * 1 * velocityY, truncated to int.
                  int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.velocityY);
                  autoScroller.listView.scrollListBy(delta);
                  WeakHashMap views = ViewRegistry.views;
                  // Reposting for the next animation frame keeps the scroll going until the stop
                  // test above clears animating.
                  view.postOnAnimation(this);
               } else {
                  Errors.illegalState("Cannot compute scroll delta before calling start()");
               }
            }
         }
         return;
      }
      case 15: {
         SettleRunnable settle = (SettleRunnable) target;
         settle.posted = false;
         BottomSheetBehavior behavior = (BottomSheetBehavior) settle.behavior;
         DragHelper dragHelper = behavior.Q;
         if (dragHelper != null && dragHelper.keepSettling()) {
            settle.continueSettling(settle.targetState);
         } else if (behavior.P == 2) {
            behavior.F(settle.targetState);
         }
         return;
      }
      case 16: {
         ConfigFetchScheduler scheduler = (ConfigFetchScheduler) target;
         ScheduledExecutorService executor = scheduler.executor;
         // Nothing is fetched when disabled. While the stored backoff retry time is still in the
         // future, the fetch is rescheduled instead.
         if (scheduler.isEnabled()) {
            BackoffInfo backoff = scheduler.backoffStore.getBackoff();
            if (new Date(System.currentTimeMillis()).before(backoff.retryTime)) {
               scheduler.scheduleRetry();
            } else {
               InstallationsProvider installations = (InstallationsProvider) scheduler.installations;
               // The id and token tasks are joined, so the continuation runs only after both
               // finish; the listener then sees the combined task's outcome on the same executor.
               PendingTask idTask = installations.getIdTask();
               PendingTask tokenTask = installations.getTokenTask();
               PendingTask combined = TaskUtils.whenAll(idTask, tokenTask).thenRun(executor, new TaskContinuation(scheduler, idTask, tokenTask, 9));
               TaskUtils.whenAll(combined).onComplete(executor, new TaskListener(8, scheduler, combined));
            }
         }
         return;
      }
      case 17:
         ((FadingView) target).setVisibility(4);
         return;
      case 18: {
         androidx.fragment.app.i dialogFragment = (androidx.fragment.app.i) target;
         dialogFragment.b.onDismiss(dialogFragment.x);
         return;
      }
      case 19: {
         AutoScrollListView listView = (AutoScrollListView) target;
         // hoverRunnable is cleared before the drawable state is refreshed.
         listView.hoverRunnable = null;
         listView.drawableStateChanged();
         return;
      }
      case 20: {
         ScrollbarFader fader = (ScrollbarFader) target;
         ValueAnimator animator = fader.fadeAnimator;
         int state = fader.animationState;
         // Only states 1 and 2 start a fade-out, and state 1 cancels the running animator first.
         // The fade goes from the current animated value to 0 over 500 ms and sets the state to 3.
         if (state != 1) {
            if (state != 2) {
               return;
            }
         } else {
            animator.cancel();
         }
         fader.animationState = 3;
         animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0F);
         animator.setDuration(500L);
         animator.start();
         return;
      }
      case 21: {
         StageRetryRunner runner = (StageRetryRunner) target;
         LockHost host = runner.host;
         try {
            // Takes the lock at once if it is free, otherwise waits up to 5000 ms. On timeout the
            // method returns without retrying, and the finally block still runs.
            if (!host.getLock().tryLock()) {
               ReentrantLock lock = host.getLock();
               if (!lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                  return;
               }
            }
            if (runner.retryCount < StageRetryRunner.maxRetries) {
               runner.retry();
            }
         } catch (Exception e) {
            runner.logger.e(e);
         } finally {
            // Unlocks only if this thread holds the lock, which covers the timeout path where the
            // lock was never acquired.
            ReentrantLock lock = host.getLock();
            if (lock.isHeldByCurrentThread()) {
               lock.unlock();
            }
         }
         return;
      }
      case 22: {
         androidx.fragment.app.h controller = (androidx.fragment.app.h) target;
         if (!controller.b.isEmpty()) {
            controller.e();
         }
         return;
      }
      case 23: {
         ((androidx.fragment.app.y) target).z(true);
         return;
      }
      case 24: {
         ((CancellableFuture) target).cancel(true);
         return;
      }
      case 25:
         ((PendingAction) ((ActionHolder) target).target).perform();
         return;
      case 26: {
         HandlerTimeout timeout = (HandlerTimeout) target;
         OneShotCallback callback = (OneShotCallback) timeout.callback;
         // getAndSet(null) lets only the first caller that finds a pending value remove the
         // callback, so later timeouts do nothing further.
         if (callback.pending.getAndSet(null) != null) {
            ((Handler) timeout.handler).removeCallbacks(callback);
         }
         return;
      }
      case 27: {
         PendingBinding binding = (PendingBinding) target;
         // Drops both references, so the binding holds neither listener nor source after this
         // runs.
         binding.listener = null;
         binding.source = null;
         return;
      }
      case 28:
         ((Refreshable) target).refresh();
         return;
      default: {
         // Same polling as kind 11, but hands the runner itself to the owner's dispatcher instead
         // of sending directly.
         CmdQueueRunner runner = (CmdQueueRunner) target;
         AirohaLogger logger = runner.logger;
         String tag = runner.tag;
         ConcurrentLinkedQueue queue = runner.cmdPacketQueue;
         logger.d(tag, " pollCmdQueue mCmdPacketQueue.size() = " + queue.size());
         if (queue.size() != 0) {
            runner.owner.dispatcher.enqueue(runner);
         }
         return;
      }
      }
   }
}
