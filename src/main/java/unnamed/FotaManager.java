/*
 * Runs a firmware update session with one device or with an agent and partner pair, one queued
 * stage object at a time, over a FotaConnection. queryAfterConnected, startSingleCommit,
 * startTwsCommit and startSendCancelCmd rebuild stageQueue through renewStageQueue, then poll the
 * head stage and start it. Device notifications come in through the handle and notify methods,
 * which check the race ID and type and turn results into FotaListener callbacks or new dual
 * actions. Retry, response, cancel, ping and long-packet timers call back into this object, and
 * each group of timers is guarded by its own ReentrantLock. The static currentRole and
 * maxChunkSize are shared by every instance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.airoha.liblogger.AirohaLogger;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class FotaManager implements DeviceSession {
    /**
     * Shared by all instances; queryAfterConnected resets it to AGENT before each query run, and
     * setRole overwrites it.
     */
    public static BudRole currentRole = BudRole.AGENT;
    public static int maxChunkSize = 524288;
    public LongPacketTimer longPacketTimer;
    public int retryDelay;
    public int retryCount;
    public boolean longPacketMode;
    public int flowValue;
    public boolean cancelRequested;
    public boolean fotaActive;
    public boolean doingCommit;
    public boolean commitStarted;
    public boolean queryFlag;
    /**
     * Volatile because timer threads, handler-posted tasks and device callbacks all write it.
     */
    public volatile boolean polling;
    /**
     * The dual action in progress; notifyDualAction and handleTwsQueriedStates read it to drop
     * duplicate requests and to pick the next step, and notifyProgress reports only for some
     * values.
     */
    public FotaAction actingAction;
    public HostConnection hostState;
    public boolean agentRight;
    public boolean expectedRight;
    public String deviceName;
    public int commitCount;
    public int batteryThreshold;
    /**
     * Each of the three locks guards one group of timers, so stopping ping timers never waits on
     * the retry or long-packet timers.
     */
    public ReentrantLock pingLock;
    public ReentrantLock retryLock;
    public ReentrantLock longPacketLock;
    public boolean isReady;
    public String errorMessage;
    public FotaSettings settings;
    public int queryCount;
    public boolean notifying;
    public AirohaLogger logger;
    public Handler handler;
    public List listeners;
    public TransportCallback transportCallback;
    public Context context;
    public ConnectionListener connectionListener;
    public ConnectionManager connectionManager;
    public SkipType skipType;
    public FotaConnection connection;
    public Timer pingTimer;
    public String deviceAddress;
    public FotaTimerTask pingTask;
    public int historyState;
    public PowerManager.WakeLock wakeLock;
    public int agentState;
    public int partnerState;
    public boolean dual;
    public DeviceStageConfig agentConfig;
    public DeviceStageConfig partnerConfig;
    public boolean flashAllowed;
    /**
     * Null until the first renewStageQueue; each builder swaps in a fresh ConcurrentLinkedQueue
     * rather than reusing this one.
     */
    public Queue stageQueue;
    public FotaStage2 currentStage;
    public InputStream agentInput;
    public InputStream partnerInput;
    public int agentLevel;
    public int partnerValue;
    public int agentRate;
    public int partnerRate;
    public byte byteFlag;
    public LinkedList eventHandlers;
    public Timer retryTimer;
    public Timer respTimer;
    public Timer cancelTimer;

    /**
     * Returns true only for a type 0x5A, race ID 0x0900 packet whose module field equals 0x14 and
     * whose result byte is zero; every other case returns false without notifying. The log line
     * reads data[9], so a matching packet must hold at least 10 bytes.
     */
    public final boolean handleRhoDone(int raceId, int type, byte[] data) {
        if (type == 0x5A && raceId == 0x0900) {
            if (Converter.bytesToShort(data[7], data[6]) != 0x14) {
                logger.d("AirohaFotaMgr1568", "state = module is not 20");
                return false;
            } else {
                byte result = data[8];
                logger.d(
                    "AirohaFotaMgr1568",
                    "notify = RhoDone, race_id = 0x" + Converter.shortToHex((short) raceId) + ", race_type = 0x" +
                        Converter.byteToHex((byte) type) + ", variable = result: " + Converter.byteToHex(result) +
                        "; agentChannel: " + data[9]
                );
                // A zero result is the only outcome that reaches the listeners, through
                // onRoleSwitched; a nonzero result is logged and dropped.
                if (result == 0) {
                    notifyCommitSuccess();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For a type 0x5A, race ID 0x1C03 packet, reads sender, recipient and reason from bytes 6 to
     * 8, acknowledges with a 0x5B packet, halts local work, echoes the three bytes back in a 0x5D
     * packet, and maps the reason to an error. Every matching packet returns true, whatever its
     * reason.
     */
    public final boolean handleDeviceCancelFota(int raceId, int type, byte[] data) {
        if (type == 0x5A && raceId == 0x1C03) {
            byte senderAddr = data[6], receiverAddr = data[7], cancelReason = data[8];
            String str = String.format("sender:%02X; recipient:%02X; reason:%02X", senderAddr, receiverAddr, cancelReason);
            logger.d("AirohaFotaMgr1568", "notify = Device Cancel FOTA, race_id = 0x" + Converter.shortToHex((short) raceId) + ", race_type = 0x" + Converter.byteToHex((byte) type) + ", variable = " + str);
            logError(str);
            FotaPacket fotaPacket = new FotaPacket(new byte[]{0x00}, (byte) 0x5B, 0x1C03);
            connection.sendData(fotaPacket.getRaw());
            // The stage is stopped and the queue emptied before the echo is sent, so no later
            // stage can start sending once the device has cancelled.
            if (currentStage != null) {
                currentStage.stop();
            }
            stageQueue.clear();
            // echo the sender, recipient and reason back to the device
            FotaPacket reasonPacket = new FotaPacket(new byte[]{senderAddr, receiverAddr, cancelReason}, (byte) 0x5D, 0x1C03);
            connection.sendData(reasonPacket.getRaw());
            // Reasons 0x00 to 0x04 each have their own error, and any other byte falls to the
            // unknown-reason error; for example reason 0x03 reports Device_Cancelled_PartnerLoss.
            if (cancelReason == 0x00) {
                notifyErrorCode(FotaError.DEVICE_CANCELLED);
                return true;
            } else if (cancelReason == 0x01) {
                notifyErrorCode(FotaError.Device_Cancelled_FOTA_FAIL);
                return true;
            } else if (cancelReason == 0x02) {
                notifyErrorCode(FotaError.Device_Cancelled_FOTA_TIMEOUT);
                return true;
            } else if (cancelReason == 0x03) {
                notifyErrorCode(FotaError.Device_Cancelled_PartnerLoss);
                return true;
            } else if (cancelReason == 0x04) {
                notifyErrorCode(FotaError.Device_Cancelled_FOTA_NOT_ALLOWED);
                return true;
            } else {
                notifyErrorCode(FotaError.FotaCanceled_ByDevice_UnKnownReason);
                return true;
            }
        }
        return false;
    }

    /**
     * Decides what to do after a response leaves the current stage unfinished; index is the
     * command index the response belongs to.
     */
    public final void actionAfterStageNotCompleted(int index) {
        logger.d("AirohaFotaMgr1568", "function = actionAfterStageNotCompleted(" + index + ")");
        // When the stage has no queued commands left, a FotaTimerTask with code 2 is scheduled
        // after retryDelay, the same task code that startRespTimer uses for its timeout.
        if (currentStage.commands.isEmpty()) {
            logger.d("AirohaFotaMgr1568", "state = mCurrentStage isCmdQueueEmpty");
            retryTimer = new Timer();
            FotaTimerTask retryTask = new FotaTimerTask(this, 2);
            retryTimer.schedule(retryTask, retryDelay);
            return;
        }
        // In long-packet mode several commands are in flight at once, so the next one is sent only
        // after every outstanding response has arrived, which is when waitingRespCount reaches 0.
        if (longPacketMode) {
            logger.d("AirohaFotaMgr1568", "state = LongPacketMode");
            if (currentStage.waitingRespCount == 0) {
                // The long-packet timer is stopped before sending, and its restart is left to the
                // flow that sends the next command.
                stopLongPacketTimer();
                logger.d("AirohaFotaMgr1568", "state = send next LongPacket cmd");
                currentStage.sendNext();
                return;
            }
            logger.d("AirohaFotaMgr1568", "state = WaitingRespCount= " + currentStage.waitingRespCount);
        }
        else if (index == currentStage.currentIndex) {
            logger.d("AirohaFotaMgr1568", "state = send next cmd");
            currentStage.sendNext();
        }
    }

    public final void notifyAppListenerStatus(String status) {
        logger.d("AirohaFotaMgr1568", "function = notifyAppListnerStatus(" + status + ")");
        for (FotaEventHandler eventHandler : (LinkedList<FotaEventHandler>) eventHandlers) {
        }
    }

    public final void notifyAppListenerCompleted(String stageName) {
        logger.d("AirohaFotaMgr1568", "function = notifyAppListenerCompleted(" + stageName + ")");
        for (FotaEventHandler eventHandler : (LinkedList<FotaEventHandler>) eventHandlers) {
        }
    }

    /**
     * Does nothing while a commit runs. Otherwise it stops every timer and the current stage,
     * clears the queue, stores dual for the CancelStage that startSendCancelCmd builds, and
     * schedules a FotaTimerTask with code 0 after 2000 ms.
     */
    public final void cancelFota(boolean dual) {
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append("function = cancelFota(");
        stringBuilder1.append(dual);
        stringBuilder1.append(")");
        logger.d("AirohaFotaMgr1568", stringBuilder1.toString());
        if (this.doingCommit) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("variable = mIsDoingCommit: ");
            stringBuilder2.append(this.doingCommit);
            logger.d("AirohaFotaMgr1568", stringBuilder2.toString());
            return;
        }
        logger.d("", "fota_step = cancel FOTA");

        // cancelRequested is raised only when an update is active, so a cancel made while idle
        // leaves it unchanged.
        if (this.fotaActive)
            this.cancelRequested = true;

        stopLongPacketTimer();

        cancelTimers();

        // cancel the timer
        if (this.cancelTimer != null) {
            this.cancelTimer.cancel();
            this.cancelTimer = null;
            logger.d("AirohaFotaMgr1568", "state = cancel mTimerSendCancelCmd");
        }

        // stop current stage
        if (this.currentStage != null) {
            logger.d("AirohaFotaMgr1568", "state = stopping: " + this.currentStage.getClass().getSimpleName());
            this.currentStage.stop();
        }

        // clear the queue
        if (this.stageQueue != null) {
            this.stageQueue.clear();
        }

        // set dual
        this.dual = dual;

        logger.d("AirohaFotaMgr1568", "state = mTimerSendCancelCmd delay 2000ms");
        this.cancelTimer = new Timer();
        FotaTimerTask taskForSendingCancel = new FotaTimerTask(this, 0);
        this.cancelTimer.schedule(taskForSendingCancel, 2000L);
    }

    /**
     * Clears notifying, then passes the error to every non-null listener's onFailed.
     */
    public final void notifyError(FotaError err) {
        logger.d("AirohaFotaMgr1568", "function = notifyError: error: " + err.toString());
        this.notifying = false;
        for (FotaListener fotaListener : (List<FotaListener>) this.listeners) {
            if (fotaListener != null) {
                fotaListener.onFailed(err);
            }
        }
    }

    public final void notifyQueriedState(String state, int stateValue, byte roleId) {
        for (FotaEventHandler eventHandler : (LinkedList<FotaEventHandler>) this.eventHandlers) {
        }
    }

    /**
     * Sends a type 0x5A, race ID 0x1C03 packet whose payload is 0x07, a device-count byte of 3 for
     * dual or 1 for single, then the reason; for example reason 0x02 in dual mode gives the
     * payload 07 03 02.
     */
    public final void sendFailureCommand(byte reason) {
        int dual;

        if (this.dual)
            dual = 3;
        else
            dual = 1;

        // send the failure command
        this.fotaActive = false;
        this.doingCommit = false;
        FotaPacket fotaPacket = new FotaPacket(new byte[]{0x07, (byte) dual, reason}, (byte) 0x5A, 0x1C03);
        byte[] packetBytes = fotaPacket.getRaw();
        this.connection.sendData(packetBytes);
    }

    /**
     * Cancels the retry and response timers under retryLock, first trying the lock at once and
     * then waiting up to 3000 ms. If the lock still cannot be taken, both timers are left running.
     * Because the lock is reentrant, startRespTimer can call this while it already holds
     * retryLock.
     */
    public final void cancelTimers() {
        ReentrantLock lock = this.retryLock;

        try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {

                // retry timer
                if (this.retryTimer != null) {
                    this.retryTimer.cancel();
                    this.retryTimer = null;
                    this.logger.d("AirohaFotaMgr1568", "timer = cancel mTimerForRetryTask");
                }

                // response timer
                if (this.respTimer != null) {
                    this.respTimer.cancel();
                    this.respTimer = null;
                    this.logger.d("AirohaFotaMgr1568", "timer = cancel mTimerForRspTimeout");
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
        } finally {
            // Unlocks only when this thread holds the lock, which covers both a failed tryLock and
            // an interrupted wait.
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
    }

    @Override
    public final void setRole(BudRole role) {
        currentRole = role;
    }

    @Override
    public final FotaConnection getConnection() {
        return this.connection;
    }

    /**
     * Maps a stage's local progress onto one 0 to 100 scale for both devices. The agent's share,
     * stageWeight, is its size as a percentage of agent plus partner size. Agent erase stages fill
     * 0 to stageWeight, partner stages fill stageWeight to 99, and FinishStage fills 99 to 100.
     */
    public final void notifyProgress(BudRole budRole, FotaStage2 stage, int progress, int total) {
        int agentSize = FotaStage2.agentSize;
        int stageWeight;
        // With agentSize 300 and partnerSize 100, stageWeight is (int)(300 / 400 * 100) = 75; at
        // 20 or less it is 0, and the erase stages skip their own range checks below.
        if (agentSize > 20) {
            float agentTotal = agentSize;
            stageWeight = (int) (agentTotal / (FotaStage2.partnerSize + agentTotal) * 100.0F);
        } else {
            stageWeight = 0;
        }

        // determine base and range by stage type
        boolean isTwsEraseStage = stage instanceof TwsEraseFlashStep;
        ProgressRange progressRange;
        if (isTwsEraseStage && FotaStage2.agentSize > 20) {
            progressRange = new ProgressRange(0, stageWeight, 0);
        } else if (stage instanceof PartnerProgressStage) {
            progressRange = new ProgressRange(stageWeight, 99 - stageWeight, 0);
        } else if (stage instanceof FinishStage) {
            progressRange = new ProgressRange(99, 1, 0);
        } else if (stage instanceof EraseStage && FotaStage2.agentSize > 20) {
            progressRange = new ProgressRange(0, stageWeight, 0);
        } else if (stage instanceof PartnerRetryStage) {
            progressRange = new ProgressRange(stageWeight, 99 - stageWeight, 0);
        } else {
            // A base of -1 marks a stage type with no range, and such stages produce no progress
            // callback.
            progressRange = new ProgressRange(-1, 0, 0);
        }
        int range = progressRange.range;
        int base = progressRange.base;

        // calculate final progress
        if (base >= 0) {
            float fraction;
            float totalProgress;
            if (isTwsEraseStage) {
                int size = FotaStage2.agentSize;
                // Here total is taken as the amount still left, so size minus total is what is
                // already done; with agentSize 300, total 200 and progress 50, fraction is 150,
                // and 150 / 300 * 75 + 0 gives 37.
                fraction = progress + (size - total);
                totalProgress = size;
            } else if (stage instanceof PartnerProgressStage) {
                int size = FotaStage2.partnerSize;
                fraction = progress + (size - total);
                totalProgress = size;
            } else if (stage instanceof EraseStage) {
                int size = FotaStage2.agentSize;
                fraction = progress + (size - total);
                totalProgress = size;
            } else if (!(stage instanceof PartnerRetryStage)) {
                // For FinishStage, progress and total are used as they are; 1 of 2 gives (int)(0.5
                // * 1 + 99) = 99.
                fraction = progress;
                totalProgress = total;
            } else {
                int size = FotaStage2.partnerSize;
                fraction = progress + (size - total);
                totalProgress = size;
            }
            int finalProgress = (int) (fraction / totalProgress * range + base);
            logger.d("AirohaFotaMgr1568", "state = over-all progress: " + finalProgress + "; " + stage.getClass().getSimpleName());

            // only notify if we are in the correct action
            if (actingAction == FotaAction.StartFota ||
                actingAction == FotaAction.TwsCommit ||
                hostState == HostConnection.StartFota) {
                for (FotaListener listener : (List<FotaListener>) listeners) {
                    if (listener != null) {
                        listener.onProgressChanged(finalProgress, budRole);
                    }
                }
            }
        }
    }

    @Override
    public final void notifyAgentName(byte[] data) {
        // The agent's name is kept in deviceName, while the partner's name in notifyPartnerName is
        // only passed on to the handlers.
        deviceName = Converter.bytesToText(data);
        for (FotaEventHandler eventHandler : (LinkedList<FotaEventHandler>) eventHandlers) {
            if (eventHandler != null) {
                eventHandler.onDeviceName(BudRole.AGENT.getId(), deviceName);
            }
        }
    }

    @Override
    public final void notifyPartnerName(byte[] partnerName) {
        String partnerName1 = Converter.bytesToText(partnerName);
        for (FotaEventHandler fotaEventHandler : (LinkedList<FotaEventHandler>) eventHandlers) {
            if (fotaEventHandler != null)
                fotaEventHandler.onDeviceName(BudRole.PARTNER.getId(), partnerName1);
        }
    }

    @Override
    public final void notifyBatteryStatus(int battery, byte charger) {
        logger.d("AirohaFotaMgr1568", "function = notifyBatteryStatus(" + Converter.byteToHex(charger) + "; " + battery + ")");

        for (FotaEventHandler eventHandler : (LinkedList<FotaEventHandler>) eventHandlers) {
        }
    }

    @Override
    public final void notifyTransmitInterval(byte interval, short newInterval) {
        logger.d("AirohaFotaMgr1568", String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", interval, newInterval));

        // the interval is only taken over in long packet mode
        if (longPacketMode) {
            FotaStage2.transmitInterval = newInterval;
        }

        for (FotaEventHandler fotaEventHandler : (LinkedList<FotaEventHandler>) eventHandlers) {
        }
    }

    @Override
    public final void setAgentIsRight(boolean isRight) {
        agentRight = isRight;
        // While an update is active, a report that the agent side differs from expectedRight
        // counts as a finished role switch: fotaActive is cleared and listeners get
        // onRoleSwitched.
        if (fotaActive) {
            if (expectedRight != isRight) {
                fotaActive = false;
                notifyCommitSuccess();
            }
        }

        logger.d("AirohaFotaMgr1568", "function = notifyAgentIsRight(" + isRight + ")");
        Iterator<FotaEventHandler> iterator = eventHandlers.iterator();
        FotaEventHandler fotaEventHandler;

        while (iterator.hasNext()) {
            fotaEventHandler = iterator.next();
            if (fotaEventHandler != null) {
                fotaEventHandler.onAgentIsRight(isRight);
            }
        }
    }

    @Override
    public final void handleQueriedStates(byte[] statusBytes) {
        // Single-device query result: forwards the state to the handlers, stores it, then clears
        // polling and queryFlag before the follow-up task runs.
        String status = Converter.bytesToHexString(statusBytes);
        logger.d("", "fota_step = agent state: " + status);
        notifyQueriedState(status, Converter.bytesToInt(statusBytes[1], statusBytes[0]), BudRole.AGENT.getId());
        // The first two bytes form a little-endian state, so {0x11, 0x03} gives 0x0311; the array
        // must hold at least two bytes.
        historyState = ((statusBytes[1] & 255) << 8) | (statusBytes[0] & 255);
        logger.d("AirohaFotaMgr1568", "function = handleQueriedStates()");
        logger.d("AirohaFotaMgr1568", "state = historyState: " + historyState);

        this.polling = false;
        this.queryFlag = false;
        int historyState1 = historyState;
        // The follow-up DelayedQueryTask receives the stored state and runs on handler 1000 ms
        // later.
        handler.postDelayed(new DelayedQueryTask(this, historyState1, 0), 1000L);
    }

    @Override
    public final void handleTwsQueriedStates(byte[] agentData, byte[] partnerData) {
        String str = "";
        String agentStatus = Converter.bytesToHexWithSeparator(str, agentData);
        logger.d("AirohaFotaMgr1568", "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: " + agentStatus);
        byte roleId = BudRole.AGENT.getId();
        notifyQueriedState(agentStatus, Converter.bytesToInt(agentData[1], agentData[0]), roleId);
        String partnerStatus = Converter.bytesToHexWithSeparator(str, partnerData);
        logger.d("AirohaFotaMgr1568", "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: " + partnerStatus);
        roleId = BudRole.PARTNER.getId();
        notifyQueriedState(partnerStatus, Converter.bytesToInt(partnerData[1], partnerData[0]), roleId);
        // Both states are assembled little-endian from the first two bytes, in the same way as
        // historyState.
        agentState = (agentData[1] & 255) << 8 | agentData[0] & 255;
        partnerState = (partnerData[1] & 255) << 8 | partnerData[0] & 255;
        logger.d("AirohaFotaMgr1568", "function = handleTwsQueriedStates()");
        logger.d("AirohaFotaMgr1568", "state = mAgentFotaState: " + agentState);
        logger.d("AirohaFotaMgr1568", "state = mPartnerFotaState: " + partnerState);
        this.polling = false;
        this.queryFlag = false;
        // Picks the next dual action. If both states are 0x0311, the choice is TwsCommit during
        // StartFota, otherwise StartFota. If only the agent is 0x0311 during StartFota, polling is
        // raised and RoleSwitch is chosen. All other cases choose StartFota.
        if (agentState == 0x0311) {
            if (partnerState == 0x0311) {
                if (actingAction == FotaAction.StartFota) {
                    notifyDualAction(FotaAction.TwsCommit);
                } else {
                    notifyDualAction(FotaAction.StartFota);
                }
            } else {
                if (actingAction == FotaAction.StartFota) {
                    this.polling = true;
                    notifyDualAction(FotaAction.RoleSwitch);
                } else {
                    notifyDualAction(FotaAction.StartFota);
                }
            }
        } else {
            notifyDualAction(FotaAction.StartFota);
        }
    }

    /**
     * Central step for dual actions: it drops a repeated StartFota, completes a running TWS
     * commit, or records the action and posts it to run after 1000 ms.
     */
    public final void notifyDualAction(FotaAction action) {
        logger.d("AirohaFotaMgr1568", "function = notifyDualAction()");
        logger.d("AirohaFotaMgr1568", "state = actionEnum: " + action);
        logger.d("AirohaFotaMgr1568", "state = mActingDualAction: " + this.actingAction);
        logger.d("AirohaFotaMgr1568", "state = mIsDoingCommit: " + this.doingCommit);
        if (FotaAction.StartFota == this.actingAction) {
            if (FotaAction.StartFota == action) {
                return;
            }
        } else if (this.doingCommit && FotaAction.TwsCommit == this.actingAction) {
            this.polling = false;
            this.doingCommit = false;
            this.errorMessage = null;
            this.actingAction = FotaAction.UNKNOWN;
            logger.d("AirohaFotaMgr1568", "state = mActingDualAction: " + this.actingAction);
            this.notifying = false;
            if (this.agentState == 0x0101 && this.partnerState == 0x0101) {
                for (FotaListener listener : (List<FotaListener>) listeners) {
                    if (listener != null) {
                        listener.onCompleted();
                    }
                }
            } else {
                this.notifyError(FotaError.COMMIT_FAIL);
            }
            return;
        }

        // The action is recorded before the flash check, so even when flashing is not allowed a
        // later repeated StartFota is still seen as a duplicate and dropped.
        this.actingAction = action;
        if (!this.flashAllowed) {
            logger.d("AirohaFotaMgr1568", "error = mIsFlashOperationAllowed: " + this.flashAllowed);
            return;
        }

        this.handler.postDelayed(new ActionRunnable(1, this, action), 1000L);
    }

    public final void notifyAppListenerInterrupted() {
        logger.d("AirohaFotaMgr1568", "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");

        for (FotaListener listener : (List<FotaListener>) listeners) {
            if (listener != null) {
                listener.onFailed(FotaError.INTERRUPTED);
            }
        }
    }

    /**
     * Despite its name this sends onRoleSwitched, and handleRhoDone and setAgentIsRight both route
     * through it.
     */
    public final void notifyCommitSuccess() {
        for (FotaListener listener : (List<FotaListener>) listeners) {
            if (listener != null) {
                listener.onRoleSwitched();
            }
        }
    }

    /**
     * Needs a non-empty stageQueue: on an empty queue poll returns null and start() throws.
     * polling is raised before the stage starts, so callbacks made during start already see it
     * set.
     */
    public final void startPollStageQueue() {
        logger.d("AirohaFotaMgr1568", "function = startPollStagetQueue()");
        this.polling = true;
        this.stageQueue.size();
        this.currentStage = (FotaStage2) this.stageQueue.poll();
        this.currentStage.start();
    }

    @Override
    public final void logError(String err) {
        logger.d("", "fota_step = Error, error = " + err);

        for (FotaEventHandler fotaEventHandler : (LinkedList<FotaEventHandler>) eventHandlers) {
        }
    }

    /**
     * Under pingLock, waiting up to 5000 ms, it stops the current stage, cancels the ping timer
     * and task, and releases the wake lock. If the lock cannot be taken, nothing is stopped.
     */
    public final void stopPingTimerTask() {
        ReentrantLock lock = this.pingLock;
        this.logger.d("AirohaFotaMgr1568", "function = stopPingTimerTask()");
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                if (this.currentStage != null) {
                    this.currentStage.stop();
                }
                // The connection's pending queue is cleared only when a ping timer existed, so a
                // call with no ping running leaves queued commands alone.
                if (this.pingTimer != null) {
                    this.pingTimer.cancel();
                    this.pingTimer = null;
                    this.connection.clearQueue("AirohaFOTA");
                }
                TimerTask task = this.pingTask;
                if (task != null) {
                    task.cancel();
                    this.pingTask = null;
                }
                if (this.wakeLock != null) {
                    this.logger.d("AirohaFotaMgr1568", "release WakeLock");
                    this.wakeLock.release();
                    this.wakeLock = null;
                }
            }
        } catch (Exception e) {
            this.logger.e(e);
            return;
        } finally {
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
    }

    @Override
    public final void startLongPacketTimer() {
        ReentrantLock lock = this.longPacketLock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                this.stopLongPacketTimer();
                this.longPacketTimer = new LongPacketTimer(this, 0);
                this.longPacketTimer.start();
                logger.d("AirohaFotaMgr1568", "timer = new LongPacketTimer start()");
            }
        } catch (Exception e) {
            logger.e(e);
            return;
        } finally {
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
    }

    @Override
    public final void stopLongPacketTimer() {
        ReentrantLock lock = this.longPacketLock;
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // The field is cleared only when the thread is still alive, so a finished timer
                // stays referenced until the next start replaces it.
                if (this.longPacketTimer != null && this.longPacketTimer.isAlive()) {
                    this.longPacketTimer.interrupt();
                    this.longPacketTimer = null;
                    logger.d("AirohaFotaMgr1568", "mTimerForLongPacket = null");
                }
            }
        } catch (Exception e) {
            logger.e(e);
            return;
        } finally {
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
    }

    @Override
    public final boolean startRespTimer() {
        if (this.currentStage != null) {
            int timeout = this.currentStage.timeoutMs;
            ReentrantLock lock = this.retryLock;
            try {
                if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                    // Any pending retry or response timer is cancelled first, so only one timeout
                    // can fire per command.
                    this.cancelTimers();
                    this.logger.d("AirohaFotaMgr1568", "timer = startRespTimer(" + timeout + ")");
                    this.respTimer = new Timer();
                    FotaTimerTask timeoutTask = new FotaTimerTask(this, 2);
                    this.respTimer.schedule(timeoutTask, (long) timeout);
                }
            } catch (Exception e) {
                this.logger.e(e);
            } finally {
                if (lock.isHeldByCurrentThread()) lock.unlock();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean isReady() {
        return isReady;
    }

    @Override
    public final InputStream getAgentInput() {
        return agentInput;
    }

    @Override
    public final InputStream getPartnerInput() {
        return partnerInput;
    }

    @Override
    public final void setAgentLevel(int level) {
        this.agentLevel = level;
    }

    @Override
    public final int getAgentLevel() {
        return agentLevel;
    }

    @Override
    public final void setPartnerValue(int value) {
        this.partnerValue = value;
    }

    @Override
    public final int getPartnerValue() {
        return partnerValue;
    }

    @Override
    public final int getFlowValue() {
        return flowValue;
    }

    @Override
    public final void setByteFlag(byte byteFlag) {
        this.byteFlag = byteFlag;
    }

    @Override
    public final byte getByteFlag() {
        return byteFlag;
    }

    @Override
    public final int getAgentRate() {
        return agentRate;
    }

    @Override
    public final void setSkipType(SkipType type) {
        this.skipType = type;
    }

    @Override
    public final SkipType getSkipType() {
        return this.skipType;
    }

    @Override
    public final void setLongPacketMode(boolean longPacketMode) {
        this.longPacketMode = longPacketMode;
    }

    @Override
    public final boolean isLongPacketMode() {
        return longPacketMode;
    }

    @Override
    public final void setAgentRate(int value) {
        agentRate = value;
    }

    @Override
    public final void setPartnerRate(int value) {
        partnerRate = value;
    }

    @Override
    public final int getPartnerRate() {
        return partnerRate;
    }

    @Override
    public final void setFlashOperationAllowed(boolean allowed) {
        this.flashAllowed = allowed;
    }

    @Override
    public final boolean isAgentRight() {
        return agentRight;
    }

    @Override
    public final int getBatteryThreshold() {
        logger.d("AirohaFotaMgr1568", "function = getBatteryThrd()");
        logger.d("AirohaFotaMgr1568", "variable = mBatteryThrd: " + batteryThreshold);
        return batteryThreshold;
    }

    @Override
    public final DeviceStageConfig getAgentConfig() {
        return agentConfig;
    }

    @Override
    public final DeviceStageConfig getPartnerConfig() {
        return partnerConfig;
    }

    @Override
    public final ReentrantLock getPingLock() {
        return pingLock;
    }

    @Override
    public final void notifyErrorCode(FotaError error) {
        logger.d("AirohaFotaMgr1568", "function = notifyErrorCode");
        notifyError(error);
    }

    /**
     * If no connection is found, connection becomes null and no listener or callback is
     * registered; both registrations use the same key.
     */
    public final void connectDevice(String deviceAddr) {
        this.deviceAddress = deviceAddr;

        FotaConnection found = this.connectionManager.findConnection(deviceAddr);
        this.connection = found;
        if (found != null) {
            found.addConnectionListener("AirohaFotaMgr1568", this.connectionListener);
            this.connection.addTransportCallback("AirohaFotaMgr1568", this.transportCallback);
        }
    }

    /**
     * Builds and starts the queue of query stages that runs after a connection is made. It returns
     * early if stages are still queued, so a run in progress is not restarted.
     */
    public final void queryAfterConnected() {
        logger.d("AirohaFotaMgr1568", "function = queryAfterConnected()");
        Collection queue = this.stageQueue;
        if (queue != null && !queue.isEmpty()) {
            logger.d("AirohaFotaMgr1568", "state = mStagesQueue is not empty");
            return;
        }
        currentRole = BudRole.AGENT;
        // For dual, with batteryThreshold -1 the queue is ConfigStage 3, QueryStage(0, 0),
        // QueryStage(1, 0) and ConfigStage 6; a non-negative threshold adds QueryStage(0, 1) and
        // QueryStage(1, 1) after the first config stage.
        if (this.dual) {
            this.commitStarted = false;
            logger.d("AirohaFotaMgr1568", "function = queryDualFotaInfo");
            this.renewStageQueue();
            // The static pending flag on FotaPacket is cleared before any stage sends, so no
            // earlier run's pending state carries into this one.
            FotaPacket.pending = false;
            this.stageQueue.offer(new ConfigStage(this, 3));
            if (this.batteryThreshold >= 0) {
                this.stageQueue.offer(new QueryStage(this, (byte) 0, 1));
                this.stageQueue.offer(new QueryStage(this, (byte) 1, 1));
            }
            this.stageQueue.offer(new QueryStage(this, (byte) 0, 0));
            this.stageQueue.offer(new QueryStage(this, (byte) 1, 0));
            this.stageQueue.offer(new ConfigStage(this, 6));
            startPollStageQueue();
        } else {
            this.commitStarted = false;
            logger.d("AirohaFotaMgr1568", "function = querySingleFotaInfo");
            this.renewStageQueue();
            FotaPacket.pending = false;
            if (this.batteryThreshold >= 0) {
                this.stageQueue.offer(new QueryStage(this, (byte) 0, 1));
            }
            this.stageQueue.offer(new QueryStage(this, (byte) 0, 0));
            this.stageQueue.offer(new ConfigStage(this, 5));
            startPollStageQueue();
        }
        if (!this.fotaActive) {
            for (FotaListener listener : (List<FotaListener>) listeners) {
            }
        }
    }

    /**
     * Returns the current queue unchanged when the current stage gives no skip list for type.
     * Otherwise it drains stageQueue, leaving it empty, and returns a new queue of the stages not
     * in the list. The caller must store the result, or the remaining stages are lost. contains()
     * matches stages by equals.
     */
    public final Queue reGenStageQueue(SkipType type) {
        logger.d("AirohaFotaMgr1568", "function = reGenStageQueue(" + type + ")");
        ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue<>();
        LinkedList skippedStages = currentStage.getSkippedStages(type);
        if (skippedStages == null) {
            return stageQueue;
        }
        // keep every queued stage that is not skipped for this type
        while (stageQueue.size() > 0) {
            FotaStage2 stage = (FotaStage2) stageQueue.poll();
            if (skippedStages.contains(stage)) {
                continue;
            }
            queue.add(stage);
        }
        return queue;
    }

    /**
     * Under pingLock, it stops any earlier ping work through the reentrant stopPingTimerTask and
     * resets the missed-ping count. It then holds a partial wake lock (type 1) for at most 600000
     * ms and runs the ping task every 9000 ms, starting 9000 ms from now.
     */
    public final void startPingTimerTask() {
        logger.d("AirohaFotaMgr1568", "function = startPingTimerTask()");
        try {
            if (pingLock.tryLock() || pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                stopPingTimerTask();
                polling = true;
                PingStage.missedCount.set(0);
                pingTimer = new Timer();
                pingTask = new FotaTimerTask(this, 1);
                wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(1, "MyApp::MyWakelockTag");
                wakeLock.acquire(600000L);
                logger.d("AirohaFotaMgr1568", "acquire WakeLock");
                pingTimer.scheduleAtFixedRate(pingTask, 9000L, 9000L);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (pingLock.isHeldByCurrentThread()) pingLock.unlock();
        }
    }

    /**
     * Starts a single-device commit: an optional battery query when batteryThreshold is
     * non-negative, then ConfigStage 9. The first stage is polled and started directly, and
     * commitCount is incremented.
     */
    public final void startSingleCommit(int batteryThreshold) {
        logger.d("AirohaFotaMgr1568", "function = startSingleCommit(" + batteryThreshold + ")");
        this.commitStarted = false;
        this.doingCommit = true;
        // Dereferences agentConfig so that a null config throws here, before the queue is rebuilt.
        this.agentConfig.getClass();
        this.batteryThreshold = batteryThreshold;
        this.renewStageQueue();
        if (this.batteryThreshold >= 0) {
            this.stageQueue.offer(new QueryStage(this, (byte) 0, 1));
        }

        this.stageQueue.offer(new ConfigStage(this, 9));

        this.stageQueue.size();
        this.currentStage = (FotaStage2) this.stageQueue.poll();
        this.currentStage.start();
        ++this.commitCount;
    }

    /**
     * Same flow as startSingleCommit for a pair: battery queries for both roles when the threshold
     * is non-negative, then ConfigStage 1, and a null partnerConfig throws before the queue is
     * rebuilt.
     */
    public final void startTwsCommit(int batteryThreshold) {
        logger.d("AirohaFotaMgr1568", "function = startTwsCommit(" + batteryThreshold + ")");
        this.commitStarted = false;
        this.doingCommit = true;
        this.partnerConfig.getClass();
        this.batteryThreshold = batteryThreshold;
        this.renewStageQueue();
        if (this.batteryThreshold >= 0) {
            this.stageQueue.offer(new QueryStage(this, (byte) 0, 1));
            this.stageQueue.offer(new QueryStage(this, (byte) 1, 1));
        }

        this.stageQueue.offer(new ConfigStage(this, 1));

        this.stageQueue.size();
        this.currentStage = (FotaStage2) this.stageQueue.poll();
        this.currentStage.start();
        ++this.commitCount;
    }

    /**
     * Runs when a retry or response timer fires. It does nothing while disconnected or without a
     * stage. It then checks the current stage in this order: a CancelStage is reported as a user
     * cancel, a stage out of retries reports CMD_RETRY_FAIL and sends failure reason 0x02, and any
     * other stage clears the pending queue and retries. Exceptions are only logged.
     */
    public final void retryAction() {
        logger.d("AirohaFotaMgr1568", "function = retryAction()");
        if (!connection.isConnected()) {
            logger.d("AirohaFotaMgr1568", "state = device is disconnected");
            return;
        }

        if (currentStage == null) {
            logger.d("AirohaFotaMgr1568", "state = mCurrentStage is null");
            return;
        }

        try {
            if (currentStage instanceof CancelStage) {
                logError("FOTA Cancelled by User");
                notifyErrorCode(FotaError.USER_CANCELED);
                connection.clearQueue("AirohaFOTA");
                polling = false;
                return;
            }

            if (currentStage.isRetryFailed()) {
                logError(currentStage.getClass().getSimpleName() + " retry failed");
                notifyErrorCode(FotaError.CMD_RETRY_FAIL);
                sendFailureCommand((byte) 0x02);
                connection.clearQueue("AirohaFOTA");
                polling = false;
                return;
            }

            // Commands still queued from the failed attempt are dropped before the stage sends
            // again, so the retry does not overlap them.
            connection.clearQueue("AirohaFOTA");
            currentStage.retry();
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Replaces the queue with a single CancelStage built from the dual flag that cancelFota
     * stored.
     */
    public final void startSendCancelCmd() {
        logger.d("AirohaFotaMgr1568", "function = startSendCancelCmd()");
        commitStarted = false;
        renewStageQueue();
        stageQueue.offer(new CancelStage(this, dual));
        startPollStageQueue(); // polling is set to true in here
    }

    /**
     * Clears the old queue before replacing it, so any code still holding the old reference sees
     * no stages.
     */
    public final void renewStageQueue() {
        logger.d("AirohaFotaMgr1568", "function = renewStageQueue()");
        if (stageQueue != null) {
            stageQueue.clear();
        }
        stageQueue = new ConcurrentLinkedQueue<>();
    }
}
