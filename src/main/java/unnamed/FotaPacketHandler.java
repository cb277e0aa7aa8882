/*
 * Routes each incoming host packet of an update session to one of three handler routines, chosen
 * by a fixed variant number, and restarts a wait timer when a scheduled command times out. Each
 * routine takes the manager's agentLock, filters the packet, and passes it to the manager's
 * current stage. When that stage completes, the routine reshapes the stage queue, then starts the
 * next stage or reports the run completed. All state lives on the shared FotaManager2 (current
 * stage, stage queue, flags and timers), so this class holds no session state of its own. The
 * routines differ in the RHO check, in how a stopped stage is handled, and in whether finishStep
 * is called.
 */
package unnamed;

import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Listener bound to one manager; the variant fixed at construction decides which packet routine
 * every callback uses for the object's lifetime.
 */
public final class FotaPacketHandler implements HostEventListener {
    /**
     * 0 selects handleFotaPacket and 1 selects handleFotaPacketSimple; any other value, negative
     * included, falls to handleFotaPacketNoCancel.
     */
    public final int variant;
    /**
     * Shared manager whose lock, flags, stage queue and timers all three routines read and change.
     */
    public final FotaManager2 manager;

    public FotaPacketHandler(FotaManager2 manager, int variant) {
        this.variant = variant;
        this.manager = manager;
    }

    /**
     * Returns the chosen routine's result: false for a packet left unprocessed (query in progress,
     * bit filter, no current stage, or a command the stage does not match), and true when it was
     * handled, skipped as a duplicate, or dropped after a lock timeout or exception.
     */
    @Override
    public final boolean onHostPacketReceived(byte[] packet) {
        switch (this.variant) {
            case 0:
                return handleFotaPacket(packet);
            case 1:
                return handleFotaPacketSimple(packet);
            default:
                return handleFotaPacketNoCancel(packet);
        }
    }

    /**
     * Full routine: checks for RHO before the header bit filter, calls finishStep on each accepted
     * response, and cancels the whole update when a stage reports stopped.
     */
    private boolean handleFotaPacket(byte[] packet) {
        try {
            // A non-blocking attempt comes first and then a 5000 ms wait. If both fail the packet
            // is dropped with true, so a busy lock never makes the caller see it as unprocessed.
            // An interrupt during the wait lands in the catch below.
            if (!this.manager.agentLock.tryLock() && !this.manager.agentLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                return true;
            }
            // While the manager is querying after a device cancel, every packet is refused with
            // false and committing is cleared.
            if (this.manager.queryInProgress) {
                this.manager.committing = false;
                return false;
            }
            // Reads bytes 1, 4 and 5, so a packet shorter than six bytes raises an index exception
            // that the catch logs, giving true.
            int commandId = ByteUtils.toInt(packet[5], packet[4]);
            byte packetType = packet[1];
            // Runs before the bit-4 filter, so an RHO packet is acted on whatever its first byte
            // is. It ends the update with an error code and returns false even though it acted.
            if (this.manager.handleRhoDone(commandId, packetType, packet)) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = RHO Done");
                this.manager.cancelTimers();
                this.manager.stopLongPacketTimer();
                this.manager.logger.e("AirohaLeaFotaMgr", "error = unexpected RHO; stop FOTA!");
                this.manager.committing = false;
                this.manager.notifyErrorMessage("unexpected RHO");
                this.manager.notifyErrorCode(FotaResult.UNEXPECTED_RHO);
                // A pending delayed cancel command is cancelled and the field cleared, so the
                // timer started by the simple routine cannot fire after this teardown.
                if (this.manager.cancelTimer != null) {
                    this.manager.cancelTimer.cancel();
                    this.manager.cancelTimer = null;
                    this.manager.logger.d("AirohaLeaFotaMgr", "state = cancel mTimerSendCancelCmd");
                }
                this.manager.notifyErrorMessage("Stopped unfinished FOTA stages");
                this.manager.device.updateStatus("AirohaFOTA");
                // Only after timers are stopped and listeners told does the manager cancel the
                // update, passing its own cancelRequested flag through.
                this.manager.cancelFota2(this.manager.cancelRequested);
                return false;
            }
            // With packet filtering enabled, only packets whose first byte has bit 4 (0x10) set go
            // on; e.g. 0x15 & 0x10 = 0x10 passes, while 0x05 gives 0 and returns false.
            if (FotaPacket.enabled && (packet[0] & 16) != 16) {
                return false;
            }
            // A device-initiated cancel sets queryInProgress, so later packets to any routine are
            // refused at the check above for as long as that flag stays set.
            if (this.manager.handleDeviceCancel(commandId, packetType, packet)) {
                this.manager.queryInProgress = true;
                this.manager.committing = false;
                this.manager.cancelTimers();
                this.manager.stopLongPacketTimer();
                this.manager.device.updateStatus("AirohaFOTA");
                return true;
            }
            if (this.manager.currentStage == null) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = mCurrentStage is null");
                return false;
            }
            // A packet whose command id and type the current stage does not expect is left for
            // others with false.
            if (!this.manager.currentStage.matches(commandId, packetType)) {
                return false;
            }
            // A false result from handleResponse is treated as a repeat response: the stage does
            // not advance and the packet still counts as handled.
            if (!this.manager.currentStage.handleResponse(commandId, packetType, packet)) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = may receive duplicate response; just skip it");
                return true;
            }
            // A stopped stage ends the run here: timers stop, any pending delayed cancel is
            // dropped, and the manager cancels the update instead of moving to another stage.
            if (this.manager.currentStage.isStopped) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = " + this.manager.currentStage.getClass().getSimpleName() + " isStopped");
                this.manager.cancelTimers();
                this.manager.stopLongPacketTimer();
                if (this.manager.cancelTimer != null) {
                    this.manager.cancelTimer.cancel();
                    this.manager.cancelTimer = null;
                    this.manager.logger.d("AirohaLeaFotaMgr", "state = cancel mTimerSendCancelCmd");
                }
                this.manager.notifyErrorMessage("Stopped unfinished FOTA stages");
                this.manager.device.updateStatus("AirohaFOTA");
                this.manager.cancelFota2(this.manager.cancelRequested);
                return true;
            }
            // A matching response has arrived, so the manager's timers are cancelled before the
            // stage's step is finished and checked.
            this.manager.cancelTimers();
            this.manager.currentStage.finishStep();
            // On error the stage is aborted, the error code is reported both as text and as a
            // code, and an abort command with argument 1 is sent. The queue is then cleared so no
            // later stage is polled from it, while currentStage stays set.
            if (this.manager.currentStage.isErrorOccurred()) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = mCurrentStage isErrorOccurred");
                this.manager.stopLongPacketTimer();
                this.manager.currentStage.abort();
                this.manager.notifyErrorMessage(this.manager.currentStage.errorCode.toString());
                this.manager.notifyErrorCode(this.manager.currentStage.errorCode);
                this.manager.device.updateStatus("AirohaFOTA");
                this.manager.sendAbortCommand((byte) 1);
                this.manager.stageQueue.clear();
                return true;
            }
            // Progress and total are read from the stage after finishStep, so the reported overall
            // progress includes this response.
            FotaStage2 fotaStage2 = this.manager.currentStage;
            int progress = fotaStage2.progress;
            int total = fotaStage2.total;
            this.manager.reportOverallProgress(FotaManager2.sRole, fotaStage2, progress, total);
            // An unfinished stage keeps its place; the manager is given the packet type so it can
            // continue the same stage.
            if (!this.manager.currentStage.isCompleted()) {
                this.manager.actionAfterStageNotCompleted2(packetType);
                return true;
            }
            this.manager.logger.d("AirohaLeaFotaMgr", "state = Completed: " + this.manager.currentStage.getClass().getSimpleName());
            this.manager.stopLongPacketTimer();
            // The finished stage's name is captured before currentStage is replaced, so a
            // completion message names the last stage that ran and not null.
            String simpleName = this.manager.currentStage.getClass().getSimpleName();
            // The finished stage can ask for later stages to be skipped; getSkipList is asked only
            // for types other than None.
            FotaStage skipType = this.manager.currentStage.getSkipType();
            this.manager.logger.d("AirohaLeaFotaMgr", "variable = skipType: " + skipType.toString());
            LinkedList skipList = null;
            if (skipType != FotaStage.None) {
                skipList = this.manager.currentStage.getSkipList(skipType);
                if (skipList != null) {
                    skipList.size();
                }
            }
            // All_stages resets the queue when no skip list is given and otherwise rebuilds it.
            // The six named groups always rebuild it, the single state-update type rebuilds only
            // with a list, and None or any other type leaves the queue as it is.
            switch (skipType) {
                case All_stages:
                    if (skipList == null) {
                        this.manager.resetStageQueue();
                    } else {
                        this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    }
                    break;
                case Compare_stages:
                case Erase_stages:
                case Program_stages:
                case CompareErase_stages:
                case Client_Erase_stages:
                case WritePartnerStateCheckIntegrity_stages:
                    this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    break;
                case Sinlge_StateUpdate_stages:
                    if (skipList != null) {
                        this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    }
                    break;
                default:
                    break;
            }
            // Taking the next stage from the possibly rebuilt queue either starts it and tells the
            // listener its name, or, on an empty queue, reports completion and clears stateBusy.
            this.manager.currentStage = (FotaStage2) this.manager.stageQueue.poll();
            if (this.manager.currentStage != null) {
                this.manager.notifyAppListenerStatus("Started: " + this.manager.currentStage.getClass().getSimpleName());
                this.manager.currentStage.start();
            } else {
                this.manager.notifyAppListenerCompleted2("Completed:" + simpleName);
                this.manager.stateBusy = false;
            }
            this.manager.device.updateStatus("AirohaFOTA");
            return true;
        } catch (Exception e) {
            this.manager.logger.e(e);
        } finally {
            // the lock may not be held when tryLock timed out or was interrupted
            if (this.manager.agentLock.isHeldByCurrentThread()) {
                this.manager.agentLock.unlock();
            }
        }
        return true;
    }

    /**
     * Simpler routine: no RHO check and no finishStep call. A stopped stage is not cancelled at
     * once; a check task is scheduled instead.
     */
    private boolean handleFotaPacketSimple(byte[] packet) {
        try {
            if (!this.manager.agentLock.tryLock() && !this.manager.agentLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                return true;
            }
            if (this.manager.queryInProgress) {
                this.manager.committing = false;
                return false;
            }
            int commandId = ByteUtils.toInt(packet[5], packet[4]);
            byte packetType = packet[1];
            // Same bit-4 header filter as in handleFotaPacket, applied straight after the command
            // id is read.
            if (FotaPacket.enabled && (packet[0] & 16) != 16) {
                return false;
            }
            // Unlike the other two routines, a device cancel here leaves the long-packet timer
            // running.
            if (this.manager.handleDeviceCancel(commandId, packetType, packet)) {
                this.manager.queryInProgress = true;
                this.manager.committing = false;
                this.manager.cancelTimers();
                this.manager.device.updateStatus("AirohaFOTA");
                return true;
            }
            if (this.manager.currentStage == null) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = mCurrentStage is null");
                return false;
            }
            if (!this.manager.currentStage.matches(commandId, packetType)) {
                return false;
            }
            if (!this.manager.currentStage.handleResponse(commandId, packetType, packet)) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = may receive duplicate response; just skip it");
                return true;
            }
            // A stopped stage first drops any earlier pending timer, then schedules a new one so
            // that a CheckTask with mode 0 runs after 2000 ms instead of cancelling directly.
            if (this.manager.currentStage.isStopped) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = " + this.manager.currentStage.getClass().getSimpleName() + " isStopped");
                this.manager.cancelTimers();
                this.manager.stopLongPacketTimer();
                if (this.manager.cancelTimer != null) {
                    this.manager.cancelTimer.cancel();
                    this.manager.cancelTimer = null;
                    this.manager.logger.d("AirohaLeaFotaMgr", "state = cancel mTimerSendCancelCmd");
                }
                this.manager.notifyErrorMessage("Stopped unfinished FOTA stages");
                this.manager.device.updateStatus("AirohaFOTA");
                this.manager.logger.d("AirohaLeaFotaMgr", "state = mTimerSendCancelCmd delay 2000ms");
                // A new Timer is stored in cancelTimer so the other paths can find and cancel it
                // before it fires.
                this.manager.cancelTimer = new Timer();
                this.manager.cancelTimer.schedule(new CheckTask(this.manager, 0), 2000L);
                return true;
            }
            // Here the error check reads the stage straight after handleResponse, with no
            // finishStep call between them.
            this.manager.cancelTimers();
            if (this.manager.currentStage.isErrorOccurred()) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = mCurrentStage isErrorOccurred");
                this.manager.stopLongPacketTimer();
                this.manager.currentStage.abort();
                this.manager.notifyErrorMessage(this.manager.currentStage.errorCode.toString());
                this.manager.notifyErrorCode(this.manager.currentStage.errorCode);
                this.manager.device.updateStatus("AirohaFOTA");
                this.manager.sendAbortCommand((byte) 1);
                this.manager.stageQueue.clear();
                return true;
            }
            FotaStage2 fotaStage2 = this.manager.currentStage;
            int progress = fotaStage2.progress;
            int total = fotaStage2.total;
            this.manager.reportOverallProgress(FotaManager2.sRole, fotaStage2, progress, total);
            if (!this.manager.currentStage.isCompleted()) {
                this.manager.actionAfterStageNotCompleted2(packetType);
                return true;
            }
            this.manager.logger.d("AirohaLeaFotaMgr", "state = Completed: " + this.manager.currentStage.getClass().getSimpleName());
            this.manager.stopLongPacketTimer();
            String simpleName = this.manager.currentStage.getClass().getSimpleName();
            FotaStage skipType = this.manager.currentStage.getSkipType();
            this.manager.logger.d("AirohaLeaFotaMgr", "variable = skipType: " + skipType.toString());
            LinkedList skipList = null;
            if (skipType != FotaStage.None) {
                skipList = this.manager.currentStage.getSkipList(skipType);
                if (skipList != null) {
                    skipList.size();
                }
            }
            switch (skipType) {
                case All_stages:
                    if (skipList == null) {
                        this.manager.resetStageQueue();
                    } else {
                        this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    }
                    break;
                case Compare_stages:
                case Erase_stages:
                case Program_stages:
                case CompareErase_stages:
                case Client_Erase_stages:
                case WritePartnerStateCheckIntegrity_stages:
                    this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    break;
                case Sinlge_StateUpdate_stages:
                    if (skipList != null) {
                        this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    }
                    break;
                default:
                    break;
            }
            this.manager.currentStage = (FotaStage2) this.manager.stageQueue.poll();
            if (this.manager.currentStage != null) {
                this.manager.notifyAppListenerStatus("Started: " + this.manager.currentStage.getClass().getSimpleName());
                this.manager.currentStage.start();
            } else {
                this.manager.notifyAppListenerCompleted2("Completed:" + simpleName);
                this.manager.stateBusy = false;
            }
            this.manager.device.updateStatus("AirohaFOTA");
            return true;
        } catch (Exception e) {
            this.manager.logger.e(e);
        } finally {
            // the lock may not be held when tryLock timed out or was interrupted
            if (this.manager.agentLock.isHeldByCurrentThread()) {
                this.manager.agentLock.unlock();
            }
        }
        return true;
    }

    /**
     * Routine without cancel handling: it has no RHO check and no finishStep call, and never
     * touches cancelTimer.
     */
    private boolean handleFotaPacketNoCancel(byte[] packet) {
        try {
            if (!this.manager.agentLock.tryLock() && !this.manager.agentLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                return true;
            }
            if (this.manager.queryInProgress) {
                this.manager.committing = false;
                return false;
            }
            int commandId = ByteUtils.toInt(packet[5], packet[4]);
            byte packetType = packet[1];
            if (FotaPacket.enabled && (packet[0] & 16) != 16) {
                return false;
            }
            // A device cancel here is handled as in handleFotaPacket, stopping both the response
            // timers and the long-packet timer.
            if (this.manager.handleDeviceCancel(commandId, packetType, packet)) {
                this.manager.queryInProgress = true;
                this.manager.committing = false;
                this.manager.cancelTimers();
                this.manager.stopLongPacketTimer();
                this.manager.device.updateStatus("AirohaFOTA");
                return true;
            }
            if (this.manager.currentStage == null) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = mCurrentStage is null");
                return false;
            }
            if (!this.manager.currentStage.matches(commandId, packetType)) {
                return false;
            }
            if (!this.manager.currentStage.handleResponse(commandId, packetType, packet)) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = may receive duplicate response; just skip it");
                return true;
            }
            // A stopped stage only stops timers, notifies and refreshes status. The update is not
            // cancelled and currentStage stays set, so later matching packets still reach that
            // stage.
            if (this.manager.currentStage.isStopped) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = " + this.manager.currentStage.getClass().getSimpleName() + " isStopped");
                this.manager.cancelTimers();
                this.manager.stopLongPacketTimer();
                this.manager.notifyErrorMessage("Stopped unfinished FOTA stages");
                this.manager.device.updateStatus("AirohaFOTA");
                return true;
            }
            // From here on, error handling, progress reporting and stage advance follow
            // handleFotaPacket step for step.
            this.manager.cancelTimers();
            if (this.manager.currentStage.isErrorOccurred()) {
                this.manager.logger.d("AirohaLeaFotaMgr", "state = mCurrentStage isErrorOccurred");
                this.manager.stopLongPacketTimer();
                this.manager.currentStage.abort();
                this.manager.notifyErrorMessage(this.manager.currentStage.errorCode.toString());
                this.manager.notifyErrorCode(this.manager.currentStage.errorCode);
                this.manager.device.updateStatus("AirohaFOTA");
                this.manager.sendAbortCommand((byte) 1);
                this.manager.stageQueue.clear();
                return true;
            }
            FotaStage2 fotaStage2 = this.manager.currentStage;
            int progress = fotaStage2.progress;
            int total = fotaStage2.total;
            this.manager.reportOverallProgress(FotaManager2.sRole, fotaStage2, progress, total);
            if (!this.manager.currentStage.isCompleted()) {
                this.manager.actionAfterStageNotCompleted2(packetType);
                return true;
            }
            this.manager.logger.d("AirohaLeaFotaMgr", "state = Completed: " + this.manager.currentStage.getClass().getSimpleName());
            this.manager.stopLongPacketTimer();
            String simpleName = this.manager.currentStage.getClass().getSimpleName();
            FotaStage skipType = this.manager.currentStage.getSkipType();
            this.manager.logger.d("AirohaLeaFotaMgr", "variable = skipType: " + skipType.toString());
            LinkedList skipList = null;
            if (skipType != FotaStage.None) {
                skipList = this.manager.currentStage.getSkipList(skipType);
                if (skipList != null) {
                    skipList.size();
                }
            }
            switch (skipType) {
                case All_stages:
                    if (skipList == null) {
                        this.manager.resetStageQueue();
                    } else {
                        this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    }
                    break;
                case Compare_stages:
                case Erase_stages:
                case Program_stages:
                case CompareErase_stages:
                case Client_Erase_stages:
                case WritePartnerStateCheckIntegrity_stages:
                    this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    break;
                case Sinlge_StateUpdate_stages:
                    if (skipList != null) {
                        this.manager.stageQueue = this.manager.regenerateStageQueue(skipType);
                    }
                    break;
                default:
                    break;
            }
            this.manager.currentStage = (FotaStage2) this.manager.stageQueue.poll();
            if (this.manager.currentStage != null) {
                this.manager.notifyAppListenerStatus("Started: " + this.manager.currentStage.getClass().getSimpleName());
                this.manager.currentStage.start();
            } else {
                this.manager.notifyAppListenerCompleted2("Completed:" + simpleName);
                this.manager.stateBusy = false;
            }
            this.manager.device.updateStatus("AirohaFOTA");
            return true;
        } catch (Exception e) {
            this.manager.logger.e(e);
        } finally {
            if (this.manager.agentLock.isHeldByCurrentThread()) {
                this.manager.agentLock.unlock();
            }
        }
        return true;
    }

    /**
     * Restarts a wait after a scheduled command times out, but only while a stage is active; with
     * no current stage nothing is started.
     */
    @Override
    public final void onHostScheduleTimeout(PrioritizedCommand prioritizedCommand) {
        // Every variant takes the same action: the long-packet timer in long-packet mode, and the
        // response timer otherwise.
        switch (this.variant) {
            case 0:
                if (this.manager.currentStage != null) {
                    if (this.manager.longPacketMode) {
                        this.manager.startLongPacketTimer();
                        return;
                    } else {
                        this.manager.startResponseTimer();
                        return;
                    }
                }
                return;
            case 1:
                if (this.manager.currentStage != null) {
                    if (this.manager.longPacketMode) {
                        this.manager.startLongPacketTimer();
                        return;
                    } else {
                        this.manager.startResponseTimer();
                        return;
                    }
                }
                return;
            default:
                if (this.manager.currentStage != null) {
                    if (this.manager.longPacketMode) {
                        this.manager.startLongPacketTimer();
                        return;
                    } else {
                        this.manager.startResponseTimer();
                        return;
                    }
                }
                return;
        }
    }
}
