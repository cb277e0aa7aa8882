/*
 * Runs an update session that sends image files to a pair of devices, an agent and a partner, over
 * a ConnectionSession. It builds queues of FotaStage2 stages and starts the head through
 * startPollStageQueue; stages then call back into it (actionAfterStageNotCompleted, retryAction,
 * handleQueriedStates, handleTwsQueriedStates) to advance, retry or end the session. Queried
 * 16-bit state words decide through notifyDualAction which FotaAction runs next, and
 * runDualAction, posted to mainHandler one second later, opens the files and lays out the full
 * stage chain. Retry, response, cancel and ping timers and a long-packet thread each sit behind a
 * ReentrantLock, and results go out to the FotaListener list. Static fields here and in
 * FotaStage2, FotaStage and FotaPacket are shared by every instance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.airoha.liblogger.AirohaLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class AirohaFotaManager implements DeviceSession {
    private static final String TAG = "AirohaFotaMgr1568Relay";

    /**
     * Static, so it is shared by every manager; queryAfterConnected resets it to AGENT before each
     * query and setCurrentRole overwrites it.
     */
    public static DeviceRole2 currentRole = DeviceRole2.AGENT;
    /**
     * 0x80000 is 524288; runDualAction copies it into the static FotaStage.chunkSize when a
     * StartFota run begins.
     */
    public static int chunkSize = 0x80000;
    public LongPacketTimer longPacketTimer;
    /**
     * Delay in milliseconds before FotaTimerTask code 2 fires when the current stage has no
     * commands left to send.
     */
    public int retryDelay;
    public int pendingCount;
    public boolean longPacketMode;
    public int packetSize;
    public boolean fotaRunning;
    public boolean doingCommit;
    /**
     * Cleared whenever a new query, commit, cancel or StartFota run is set up.
     */
    public boolean historyQueried;
    public boolean waitingResponse;
    /**
     * Volatile so writes from timer, handler and caller threads are seen by all of them. Set true
     * when a stage queue or the ping timer starts, and false when a state query answers, a commit
     * ends or a retry gives up.
     */
    public volatile boolean pingActive;
    /**
     * Action last recorded by notifyDualAction. Progress is forwarded only while it is StartFota
     * or TwsCommit, and a TwsCommit value with doingCommit set makes the next notifyDualAction end
     * the commit.
     */
    public FotaAction dualAction;
    public HostConnection sessionState;
    /**
     * Set by notifyAgentIsRight; isAgent returns its negation.
     */
    public boolean agentReady;
    public String agentData;
    /**
     * Counts commit starts; each of startSingleCommit and startTwsCommit adds one after its first
     * stage has started.
     */
    public int commitCount;
    /**
     * Stored only by startSingleCommit and read back by getBatteryThreshold; startTwsCommit logs
     * its threshold without storing it.
     */
    public int batteryThreshold;
    /**
     * Guards the ping timer, its task and the wake lock. Like timerLock and longPacketLock, it is
     * taken with an immediate tryLock and then a timed one; if both fail the guarded work is
     * skipped without error.
     */
    public ReentrantLock pingLock;
    /**
     * Guards retryTimer and rspTimer; waits up to 3000 ms, against 5000 ms for the other two
     * locks.
     */
    public ReentrantLock timerLock;
    public ReentrantLock longPacketLock;
    public boolean active;
    /**
     * Agent image path. runDualAction needs it non-null to start a StartFota run, and it is nulled
     * when a commit ends.
     */
    public String filePath;
    public ConnectionHandler vendorConfig;
    public int retryCount;
    /**
     * Partner image path; when null, runDualAction opens the agent file a second time for the
     * partner stream.
     */
    public String relayFilePath;
    /**
     * Runs the one-second delayed work: runDualAction after notifyDualAction and HandleStateTask
     * after handleQueriedStates.
     */
    public Handler mainHandler;
    public StageListener callback;
    public AirohaLogger logger;
    public ConnectionListener connectListener;
    /**
     * FotaListener entries that get progress, errors, role switch, finish and commit results; null
     * entries are skipped.
     */
    public List listeners;
    public StageGroup stageCallback;
    public Context context;
    public Timer pingTimer;
    public ConnectionManager connectionManager;
    public FotaTimerTask pingTask;
    public ConnectionSession connection;
    public PowerManager.WakeLock wakeLock;
    public String deviceAddress;
    /**
     * Agent state from a single-device query, read little-endian from the first two raw bytes.
     */
    public int historyState;
    public int agentFotaState;
    public int partnerFotaState;
    /**
     * Chooses the dual or the single query in queryAfterConnected, status byte 3 or 1 in
     * sendStatusCmd, and the mode given to CancelStage. cancelFota overwrites it with its
     * argument.
     */
    public boolean dualMode;
    public DeviceStageConfig agentStage;
    public DeviceStageConfig partnerStage;
    public boolean flashAllowed;
    /**
     * A ConcurrentLinkedQueue once renewStageQueue has run; stages are taken from the head, one at
     * a time.
     */
    public Queue stageQueue;
    /**
     * Stage now running. Most entry points here read it without a null check, apart from
     * cancelFota, retryAction, startRespTimer and stopPingTimerTask.
     */
    public FotaStage2 currentStage;
    public InputStream agentInput;
    public InputStream partnerInput;
    public int txInterval;
    public int retryLimit;
    public int intervalMs;
    public int packetTimeout;
    public byte notifyInterval;
    /**
     * FotaEventHandler entries that get raw state, side and info events, separate from the
     * FotaListener list.
     */
    public LinkedList listenerList;
    public Timer retryTimer;
    public Timer rspTimer;
    public Timer cancelTimer;
    /**
     * Byte counter behind nextSequence; after 127 it wraps to -128.
     */
    public byte sequence;

    @Override
    public final int getPacketTimeout() {
        return packetTimeout;
    }

    @Override
    public final void setLongPacketMode(boolean v) {
        longPacketMode = v;
    }

    @Override
    public final InputStream getPartnerInput() {
        return partnerInput;
    }

    @Override
    public final int getPacketSize() {
        return packetSize;
    }

    @Override
    public final void setPacketTimeout(int v) {
        packetTimeout = v;
    }

    @Override
    public final void notifyBatteryStatus(int battery, byte roleId) {
        logger.d(TAG, "function = notifyBatteryStatus(" + ByteUtils.byteToHex(roleId) + "; " + battery + ")");
        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
        }
    }

    @Override
    public final void handleTwsQueriedStates(byte[] agentRaw, byte[] partnerRaw) {
        String agentState = ByteUtils.toHexString("", agentRaw);
        LogUtils.logConcat(logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", agentState, TAG);
        byte agentRole = DeviceRole2.AGENT.getId();
        notifyDualDevicesState(agentState, ByteUtils.bytesToInt(agentRaw[1], agentRaw[0]), agentRole);

        String partnerState = ByteUtils.toHexString("", partnerRaw);
        LogUtils.logConcat(logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", partnerState, TAG);
        byte partnerRole = DeviceRole2.PARTNER.getId();
        notifyDualDevicesState(partnerState, ByteUtils.bytesToInt(partnerRaw[1], partnerRaw[0]), partnerRole);

        agentFotaState = ((agentRaw[1] & 0xFF) << 8) | (agentRaw[0] & 0xFF);
        partnerFotaState = ((partnerRaw[1] & 0xFF) << 8) | (partnerRaw[0] & 0xFF);

        logger.d(TAG, "function = handleTwsQueriedStates()");
        LogUtils.logInt(new StringBuilder("state = mAgentFotaState: "), agentFotaState, logger, TAG);
        LogUtils.logInt(new StringBuilder("state = mPartnerFotaState: "), partnerFotaState, logger, TAG);

        // The query has answered, so the waiting flags are cleared before the next action is
        // chosen.
        pingActive = false;
        waitingResponse = false;

        // Both states 785: TwsCommit if a StartFota run was active, else StartFota. Only the agent
        // at 785 during StartFota: RoleSwitch, with pingActive set again. Every other case asks
        // for StartFota, which notifyDualAction drops when StartFota is already the recorded
        // action.
        if (agentFotaState == 785) {
            if (partnerFotaState == 785) {
                if (dualAction == FotaAction.StartFota) {
                    notifyDualAction(FotaAction.TwsCommit);
                } else {
                    notifyDualAction(FotaAction.StartFota);
                }
            } else if (dualAction == FotaAction.StartFota) {
                pingActive = true;
                notifyDualAction(FotaAction.RoleSwitch);
            } else {
                notifyDualAction(FotaAction.StartFota);
            }
        } else {
            notifyDualAction(FotaAction.StartFota);
        }
    }

    @Override
    public final ReentrantLock getPingLock() {
        return pingLock;
    }

    @Override
    public final void setStageCallback(StageGroup callback) {
        stageCallback = callback;
    }

    @Override
    public final void setRetryLimit(int v) {
        retryLimit = v;
    }

    @Override
    public final void setFlashAllowed(boolean v) {
        flashAllowed = v;
    }

    @Override
    public final void notifyTransmitInterval(byte roleId, short millis) {
        logger.d(TAG, String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", roleId, millis));

        // FotaStage2.transmitInterval is static, so the interval applies to every stage, not just
        // the current one.
        if (longPacketMode) FotaStage2.transmitInterval = millis;

        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
        }
    }

    /**
     * An empty command queue schedules timer task 2 after retryDelay ms. In long-packet mode the
     * next command is sent only when waitingRespCount is 0, whatever seqId is. Otherwise only a
     * seqId equal to currentIndex advances the stage.
     */
    public final void actionAfterStageNotCompleted(int seqId) {
        logger.d(TAG, "function = actionAfterStageNotCompleted(" + seqId + ")");

        // With nothing left to send, the stage is driven again later by FotaTimerTask code 2;
        // cancelRetryAndRspTimers is what cancels this timer.
        if (currentStage.outQueue.isEmpty()) {
            logger.d(TAG, "state = mCurrentStage isCmdQueueEmpty");
            retryTimer = new Timer();
            retryTimer.schedule(new FotaTimerTask(this, 2), retryDelay);
            return;
        }

        if (longPacketMode) {
            logger.d(TAG, "state = LongPacketMode");
            // In long-packet mode the next command waits until every outstanding response has come
            // back; the long-packet timer is then stopped before the send.
            if (currentStage.waitingRespCount == 0) {
                stopLongPacketTimer();
                logger.d(TAG, "state = send next LongPacket cmd");
                currentStage.sendNext();
            } else {
                LogUtils.logInt(new StringBuilder("state = WaitingRespCount= "), currentStage.waitingRespCount, logger, TAG);
            }
            return;
        }

        // Outside long-packet mode, a reply whose seqId differs from currentIndex, such as a late
        // one, is ignored and nothing is sent.
        if (seqId == currentStage.currentIndex) {
            logger.d(TAG, "state = send next cmd");
            currentStage.sendNext();
        }
    }

    public final void cancelFota(boolean forceMode) {
        logger.d(TAG, "function = cancelFota(" + forceMode + ")");

        // A cancel during a commit is refused; sendStatusCmd and the end of a commit in
        // notifyDualAction clear doingCommit.
        if (doingCommit) {
            LogUtils.logBoolean(new StringBuilder("variable = mIsDoingCommit: "), doingCommit, logger, TAG);
            return;
        }

        logger.d("", "fota_step = cancel FOTA");
        // Every timer and the running stage are stopped and the queue emptied first, so nothing
        // from the old run can advance while the cancel is pending.
        stopLongPacketTimer();
        cancelRetryAndRspTimers();

        if (cancelTimer != null) {
            cancelTimer.cancel();
            cancelTimer = null;
            logger.d(TAG, "state = cancel mTimerSendCancelCmd");
        }

        if (currentStage != null) {
            logger.d(TAG, "state = stopping: " + currentStage.getClass().getSimpleName());
            currentStage.stop();
        }

        if (stageQueue != null) {
            stageQueue.clear();
        }

        // The caller's flag replaces dualMode, so it also steers later queries, status commands
        // and the CancelStage mode.
        dualMode = forceMode;
        logger.d(TAG, "state = mTimerSendCancelCmd delay 2000ms");
        cancelTimer = new Timer();
        // The cancel itself is left to FotaTimerTask code 0, run 2000 ms later on cancelTimer.
        cancelTimer.schedule(new FotaTimerTask(this, 0), 2000L);
    }

    public final boolean handleDeviceCancel(int moduleId, int eventId, byte[] data) {
        // Matches only event 90 for id 0x1C03, which is 7171, the same id used for the packets
        // sent below. data must hold at least nine bytes.
        if (eventId != 90 || moduleId != 0x1C03) return false;

        String info = String.format("sender:%02X; recipient:%02X; reason:%02X", data[6], data[7], data[8]);
        logger.d(TAG, "notify = Device Cancel FOTA, race_id = 0x"
                + ByteUtils.shortToHex((short) moduleId)
                + ", race_type = 0x" + ByteUtils.byteToHex((byte) eventId)
                + ", variable = " + info);

        notifyFotaError(info);
        // Type-91 packet with a single zero byte, sent before the stage is stopped and the queue
        // cleared.
        byte[] payload = new byte[]{0};
        FotaPacket pkg = new FotaPacket(payload, (byte) 91, 7171);
        connection.send(pkg.getRaw());

        if (currentStage != null) {
            currentStage.stop();
        }
        stageQueue.clear();

        // echo sender, recipient and reason back to the device
        byte[] ack = new byte[]{data[6], data[7], data[8]};
        FotaPacket confirm = new FotaPacket(ack, (byte) 93, 7171);
        connection.send(confirm.getRaw());

        // data[8] is a signed byte, so a reason of 0x80 or above is negative and, like 5 to 127,
        // gives the unknown-reason result.
        switch (data[8]) {
            case 0:
                notifyErrorCode(FotaResult.DEVICE_CANCELLED);
                break;
            case 1:
                notifyErrorCode(FotaResult.Device_Cancelled_FOTA_FAIL);
                break;
            case 2:
                notifyErrorCode(FotaResult.Device_Cancelled_FOTA_TIMEOUT);
                break;
            case 3:
                notifyErrorCode(FotaResult.Device_Cancelled_PartnerLoss);
                break;
            case 4:
                notifyErrorCode(FotaResult.Device_Cancelled_FOTA_NOT_ALLOWED);
                break;
            default:
                notifyErrorCode(FotaResult.FotaCanceled_ByDevice_UnKnownReason);
                break;
        }
        return true;
    }

    public final boolean handleRhoDone(int moduleId, int eventId, byte[] data) {
        AirohaLogger log = logger;
        // Only event 90 for id 0x900 is looked at; other messages return false so the caller can
        // handle them.
        if (eventId != 90 || moduleId != 0x900) return false;

        // The 16-bit field formed from bytes 6 and 7 must equal 20; otherwise the message is not
        // handled here.
        if (ByteUtils.bytesToShort(data[7], data[6]) != 20) {
            log.d(TAG, "state = module is not 20");
            return false;
        }

        byte result = data[8];
        LogUtils.logInt(new StringBuilder("notify = RhoDone, race_id = 0x").append(ByteUtils.shortToHex((short) moduleId))
                        .append(", race_type = 0x").append(ByteUtils.byteToHex((byte) eventId))
                        .append(", variable = result: ").append(ByteUtils.byteToHex(result))
                        .append("; agentChannel: "), data[9], log, TAG);

        // Only result 0 reaches onRoleSwitched and returns true; any other result returns false
        // after logging. data[9] is only logged.
        if (result == 0) {
            for (FotaListener l : (List<FotaListener>) listeners) {
                if (l != null) {
                    l.onRoleSwitched();
                }
            }
            return true;
        }
        return false;
    }

    public final void notifyAppListenerCompleted(String role) {
        logger.d(TAG, "function = notifyAppListenerCompleted(" + role + ")");
        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
        }
    }

    public final void notifyAppListenerInterrupted() {
        logger.d(TAG, "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");
        for (FotaListener l : (List<FotaListener>) listeners) {
            if (l != null) {
                l.onError(FotaResult.INTERRUPTED);
            }
        }
    }

    public final void notifyOverallProgress(DeviceRole2 role, FotaStage2 stage, int seqId, int total) {
        ProgressRange range;
        // Picks a [base, base + width] slice of 0 to 100 for the stage and scales its own progress
        // into it. A base of -1 marks a stage that reports nothing.
        boolean isTws = stage instanceof TwsStage;

        if (isTws) {
            range = new ProgressRange(0, 99, 1);
        } else {
            // Agent share of the whole: agentSize 300 and partnerSize 100 give 300 / 400 * 100 =
            // 75. With agentSize of 20 or less the offset stays 0 and the two erase branches below
            // are not taken.
            int offset = 0;
            if (FotaStage2.agentSize > 20) {
                float agentSize = FotaStage2.agentSize;
                offset = (int) (agentSize / (FotaStage2.partnerSize + agentSize) * 100.0F);
            }
            if (stage instanceof TwsEraseFlashStep && FotaStage2.agentSize > 20) {
                range = new ProgressRange(0, offset, 1);
            } else if (stage instanceof PartnerProgressStage) {
                // Partner slice starts at the agent share and ends at 99: offset 75 gives base 75,
                // width 24.
                range = new ProgressRange(offset, 99 - offset, 1);
            } else if (stage instanceof FinishStage) {
                // FinishStage takes the last point, from 99 to 100.
                range = new ProgressRange(99, 1, 1);
            } else if (stage instanceof EraseStage && FotaStage2.agentSize > 20) {
                range = new ProgressRange(0, offset, 1);
            } else if (stage instanceof PartnerRetryStage) {
                range = new ProgressRange(offset, 99 - offset, 1);
            } else {
                range = new ProgressRange(-1, 0, 1);
            }
        }

        int width = range.range;
        int base = range.base;

        if (base < 0) return;

        float ratio;
        // range.base is the base and range.range the width. Example: TwsEraseFlashStep with base 0,
        // width 75, agentSize=300, total=100, seqId=50 gives (300-100+50)/300*75 = 62.
        if (stage instanceof TwsEraseFlashStep) {
            ratio = ((float) (FotaStage2.agentSize - total + seqId)) / FotaStage2.agentSize * width + base;
        } else if (stage instanceof PartnerProgressStage) {
            // size - total + seqId counts the work already done. partnerSize 100, total 40, seqId
            // 10 with base 75, width 24 gives 70 / 100 * 24 + 75 = 91.8.
            ratio = ((float) (FotaStage2.partnerSize - total + seqId)) / FotaStage2.partnerSize * width + base;
        } else if (isTws) {
            ratio = ((float) (FotaStage2.stepTotal - total + seqId)) / FotaStage2.stepTotal * width + base;
        } else {
            // Other stages scale seqId against total: seqId 5 of total 10 in a 0-99 slice gives
            // 49.5.
            ratio = ((float) seqId) / total * width + base;
        }

        // The cast truncates, so 91.8 is reported as 91.
        int percent = (int) ratio;
        logger.d(TAG, StringUtil.buildIndexMessage(percent, "state = over-all progress: ", "; ")
                .append(stage.getClass().getSimpleName()).toString());

        // Progress is always computed and logged but reaches listeners only during a StartFota or
        // TwsCommit action.
        if (dualAction != FotaAction.StartFota && dualAction != FotaAction.TwsCommit) return;

        for (FotaListener l : (List<FotaListener>) listeners) {
            if (l != null) {
                l.onProgress(percent, role);
            }
        }
    }

    public final void notifyAppListenerStatus(String status) {
        logger.d(TAG, "function = notifyAppListnerStatus(" + status + ")");
        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
        }
    }

    public final void notifyDualAction(FotaAction action) {
        logger.d(TAG, "function = notifyDualAction()");
        logger.d(TAG, "state = actionEnum: " + action);
        logger.d(TAG, "state = mActingDualAction: " + dualAction);
        LogUtils.logBoolean(new StringBuilder("state = mIsDoingCommit: "), doingCommit, logger, TAG);

        // A second StartFota while StartFota is recorded is dropped, so a running transfer is not
        // restarted.
        if (FotaAction.StartFota == dualAction && FotaAction.StartFota == action) {
            return;
        }

        // Once a TwsCommit is recorded with doingCommit set, the next call ends the commit
        // whatever action it carries. Both states must be 257 for onCommitted; anything else
        // reports COMMIT_FAIL.
        if (doingCommit && FotaAction.TwsCommit == dualAction) {
            pingActive = false;
            doingCommit = false;
            filePath = null;
            dualAction = FotaAction.UNKNOWN;
            logger.d(TAG, "state = mActingDualAction: " + dualAction);

            if (agentFotaState == 257 && partnerFotaState == 257) {
                for (FotaListener l : (List<FotaListener>) listeners) {
                    if (l != null) {
                        l.onCommitted();
                    }
                }
            } else {
                notifyError(FotaResult.COMMIT_FAIL);
            }
            return;
        }

        // The action is recorded before the flash check, so a StartFota blocked here still makes
        // later StartFota calls drop at the first check.
        dualAction = action;
        if (!flashAllowed) {
            LogUtils.logBoolean(new StringBuilder("error: mIsFlashOperationAllowed: "), flashAllowed, logger, TAG);
            return;
        }

        // Runs on mainHandler's thread one second later, with the action captured now.
        mainHandler.postDelayed(() -> runDualAction(action), 1000L);
    }

    public final void runDualAction(FotaAction fotaAction2) {
        AirohaFotaManager airohaFotaManager = this;
        List<FotaListener> list = airohaFotaManager.listeners;
        AirohaLogger logger = airohaFotaManager.logger;
        FotaAction fotaAction = FotaAction.StartFota;
        // StartFota needs filePath; the partner's DeviceStageConfig sets the static FotaStage
        // block size and offset, with mode 4 and the shared chunk size.
        if (fotaAction == fotaAction2) {
            String str = airohaFotaManager.filePath;
            if (str != null) {
                // tag holds the partner (relay) image path, as logged just below.
                String tag = airohaFotaManager.relayFilePath;
                DeviceStageConfig deviceStageConfig = airohaFotaManager.partnerStage;
                int i2 = AirohaFotaManager.chunkSize;
                logger.d("AirohaFotaMgr1568Relay", "function = startDualFotaExt(...); Ver:5.9.0.3");
                logger.d("AirohaFotaMgr1568Relay", "variable = agentFilePath: ".concat(str));
                logger.d("AirohaFotaMgr1568Relay", "variable = partnerFilePath: " + tag);
                airohaFotaManager.partnerStage = deviceStageConfig;
                airohaFotaManager.historyQueried = false;
                FotaStage.blockSize = deviceStageConfig.blockSize;
                FotaStage.mode = 4;
                FotaStage.offset = deviceStageConfig.offset;
                FotaStage.chunkSize = i2;
                try {
                    // Any failure opening the agent file is logged and reported through
                    // notifyFotaError, and no stages are built.
                    airohaFotaManager.agentInput = new FileInputStream(new File(str));
                } catch (Exception e3) {
                    logger.e(e3);
                    airohaFotaManager.notifyFotaError(e3.getMessage());
                    return;
                }
                if (tag != null) {
                    try {
                        airohaFotaManager.partnerInput = new FileInputStream(new File(tag));
                    } catch (FileNotFoundException e4) {
                        e4.printStackTrace();
                        // If the partner file cannot be opened, the agent stream already opened is
                        // handed to CloseUtils.closeQuietly before the error is reported.
                        CloseUtils.closeQuietly(airohaFotaManager.agentInput, e4);
                        airohaFotaManager.notifyFotaError(e4.getMessage());
                        return;
                    }
                } else {
                    try {
                        airohaFotaManager.partnerInput = new FileInputStream(new File(str));
                    } catch (FileNotFoundException e5) {
                        e5.printStackTrace();
                        CloseUtils.closeQuietly(airohaFotaManager.agentInput, e5);
                        airohaFotaManager.notifyFotaError(e5.getMessage());
                        return;
                    }
                }
                airohaFotaManager.logger.d("AirohaFotaMgr1568Relay", "function = startTwsResumableEraseFotaV2StorageExt()");
                // The queue is replaced, then the first three stages are offered: ConfigStage 2,
                // FotaStartStage and ConfigStage 10.
                airohaFotaManager.renewStageQueue();
                airohaFotaManager.stageQueue.offer(new ConfigStage(airohaFotaManager, 2));
                airohaFotaManager.stageQueue.offer(new FotaStartStage(airohaFotaManager, true));
                airohaFotaManager.stageQueue.offer(new ConfigStage(airohaFotaManager, 10));
                FotaStage fotaStage = new CompareStage(airohaFotaManager);
                FotaStage comparePartitionStage = new TwsComparePartitionStep(airohaFotaManager);
                ConfigStage configStage3 = new ConfigStage(airohaFotaManager, 7);
                ConfigStage configStage4 = new ConfigStage(airohaFotaManager, 8);
                ResponseStage responseStage = new ResponseStage(airohaFotaManager, 768, 1);
                ResponseStage responseStage2 = new ResponseStage(airohaFotaManager, 768, 0);
                TwsEraseFlashStep eraseFlashStage = new TwsEraseFlashStep(airohaFotaManager);
                ResponseStage responseStage3 = new ResponseStage(airohaFotaManager, 769, 1);
                ResponseStage responseStage4 = new ResponseStage(airohaFotaManager, 769, 0);
                ResponseStage responseStage5 = new ResponseStage(airohaFotaManager, 784, 1);
                PartnerProgressStage partnerProgressStage = new PartnerProgressStage(airohaFotaManager);
                FotaStage finishStage = new FinishStage(airohaFotaManager, (byte) 0);
                ResponseStage responseStage6 = new ResponseStage(airohaFotaManager, 785, 1);
                FotaStage finishStage2 = new FinishStage(airohaFotaManager, (byte) 1);
                ResponseStage responseStage7 = new ResponseStage(airohaFotaManager, 785, 0);
                ConfigStage configStage5 = new ConfigStage(airohaFotaManager, 6);
                // addNext records, for each StageGroup, the stages linked to this one. The same
                // instances are also offered to the queue below, so reGenStageQueue's contains
                // check can find and drop them.
                finishStage.addNext(StageGroup.WritePartnerStateCheckIntegrity_stages, finishStage2);
                finishStage.addNext(StageGroup.WritePartnerStateCheckIntegrity_stages, responseStage7);
                finishStage2.addNext(StageGroup.WritePartnerStateCheckIntegrity_stages, responseStage7);
                fotaStage.addNext(StageGroup.Compare_stages, comparePartitionStage);
                fotaStage.addNext(StageGroup.Compare_stages, configStage3);
                fotaStage.addNext(StageGroup.Compare_stages, responseStage);
                fotaStage.addNext(StageGroup.Compare_stages, responseStage3);
                fotaStage.addNext(StageGroup.CompareErase_stages, comparePartitionStage);
                fotaStage.addNext(StageGroup.CompareErase_stages, configStage4);
                fotaStage.addNext(StageGroup.CompareErase_stages, responseStage);
                fotaStage.addNext(StageGroup.CompareErase_stages, responseStage2);
                fotaStage.addNext(StageGroup.CompareErase_stages, eraseFlashStage);
                fotaStage.addNext(StageGroup.CompareErase_stages, responseStage3);
                fotaStage.addNext(StageGroup.CompareErase_stages, responseStage4);
                comparePartitionStage.addNext(StageGroup.Erase_stages, configStage4);
                comparePartitionStage.addNext(StageGroup.Erase_stages, responseStage);
                comparePartitionStage.addNext(StageGroup.Erase_stages, responseStage2);
                comparePartitionStage.addNext(StageGroup.Erase_stages, eraseFlashStage);
                comparePartitionStage.addNext(StageGroup.Erase_stages, responseStage3);
                comparePartitionStage.addNext(StageGroup.Erase_stages, responseStage4);
                comparePartitionStage.addNext(StageGroup.Client_Erase_stages, configStage4);
                comparePartitionStage.addNext(StageGroup.Client_Erase_stages, responseStage2);
                comparePartitionStage.addNext(StageGroup.Client_Erase_stages, responseStage4);
                comparePartitionStage.addNext(StageGroup.All_stages, configStage4);
                comparePartitionStage.addNext(StageGroup.All_stages, responseStage);
                comparePartitionStage.addNext(StageGroup.All_stages, responseStage2);
                comparePartitionStage.addNext(StageGroup.All_stages, eraseFlashStage);
                comparePartitionStage.addNext(StageGroup.All_stages, responseStage3);
                comparePartitionStage.addNext(StageGroup.All_stages, responseStage4);
                comparePartitionStage.addNext(StageGroup.All_stages, responseStage5);
                comparePartitionStage.addNext(StageGroup.All_stages, partnerProgressStage);
                comparePartitionStage.addNext(StageGroup.Sinlge_StateUpdate_stages, configStage3);
                comparePartitionStage.addNext(StageGroup.Sinlge_StateUpdate_stages, responseStage);
                comparePartitionStage.addNext(StageGroup.Sinlge_StateUpdate_stages, responseStage3);
                // The queue ends up holding 19 stages in this order, from the compare stages
                // through erase, partner progress, the two FinishStage and response pairs, and
                // ConfigStage 6 last.
                airohaFotaManager.stageQueue.offer(fotaStage);
                airohaFotaManager.stageQueue.offer(comparePartitionStage);
                airohaFotaManager.stageQueue.offer(configStage3);
                airohaFotaManager.stageQueue.offer(configStage4);
                airohaFotaManager.stageQueue.offer(responseStage);
                airohaFotaManager.stageQueue.offer(responseStage2);
                airohaFotaManager.stageQueue.offer(eraseFlashStage);
                airohaFotaManager.stageQueue.offer(responseStage3);
                airohaFotaManager.stageQueue.offer(responseStage4);
                airohaFotaManager.stageQueue.offer(responseStage5);
                airohaFotaManager.stageQueue.offer(partnerProgressStage);
                airohaFotaManager.stageQueue.offer(finishStage);
                airohaFotaManager.stageQueue.offer(responseStage6);
                airohaFotaManager.stageQueue.offer(finishStage2);
                airohaFotaManager.stageQueue.offer(responseStage7);
                airohaFotaManager.stageQueue.offer(configStage5);
                // Starts the head of the queue, ConfigStage 2.
                airohaFotaManager.startPollStageQueue();
                return;
            }
            DeviceRole2 role2 = AirohaFotaManager.currentRole;
            // Without filePath nothing starts; StartFota matches neither of the branches below, so
            // the call ends here.
            logger.d("AirohaFotaMgr1568Relay", "state = Both mFilePath and mBinayFile are null!");
        }
        if (FotaAction.TwsCommit == fotaAction2) {
            // A commit decision starts the ping timer, then reports 100 for the partner to every
            // listener before any listener gets onFinished.
            airohaFotaManager.startPingTimerTask();
            for (FotaListener fotaListener : list) {
                if (fotaListener != null) {
                    fotaListener.onProgress(100, DeviceRole2.PARTNER);
                }
            }
            for (FotaListener fotaListener2 : list) {
                if (fotaListener2 != null) {
                    fotaListener2.onFinished();
                }
            }
        }
        if (FotaAction.RoleSwitch == fotaAction2) {
            logger.d("AirohaFotaMgr1568Relay", "function = doRoleSwitch(): don't need RHO, continue to relay fota");
            // Retry, response and long-packet timers are stopped before RoleSwitchTask code 1 runs
            // on its own thread.
            airohaFotaManager.cancelRetryAndRspTimers();
            airohaFotaManager.stopLongPacketTimer();
            new Thread(new RoleSwitchTask(airohaFotaManager, 1)).start();
            return;
        }
        return;
    }

    public final void notifyError(FotaResult error) {
        logger.d(TAG, "function = notifyError: error: " + error.toString());
        for (FotaListener l : (List<FotaListener>) listeners) {
            if (l != null) {
                l.onError(error);
            }
        }
    }

    public final void notifyDualDevicesState(String stateStr, int stateCode, byte roleId) {
        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
        }
    }

    public final void queryAfterConnected() {
        logger.d(TAG, "function = queryAfterConnected()");

        // A non-empty queue means a session is still running, so no query is started.
        if (stageQueue != null && !stageQueue.isEmpty()) {
            logger.d(TAG, "state = mStagesQueue is not empty");
            return;
        }

        currentRole = DeviceRole2.AGENT;

        // Dual and single queries differ only in the last stage, ConfigStage 6 or 5, after the
        // same two QueryStage entries; FotaPacket.packetFlag is static and is cleared for both.
        if (dualMode) {
            historyQueried = false;
            logger.d(TAG, "function = queryDualFotaInfo");
            renewStageQueue();
            FotaPacket.packetFlag = false;
            stageQueue.offer(new QueryStage(this, (byte) 0, 1));
            stageQueue.offer(new QueryStage(this, (byte) 0, 0));
            stageQueue.offer(new ConfigStage(this, 6));
            startPollStageQueue();
        } else {
            historyQueried = false;
            logger.d(TAG, "function = querySingleFotaInfo");
            renewStageQueue();
            FotaPacket.packetFlag = false;
            stageQueue.offer(new QueryStage(this, (byte) 0, 1));
            stageQueue.offer(new QueryStage(this, (byte) 0, 0));
            stageQueue.offer(new ConfigStage(this, 5));
            startPollStageQueue();
        }

        for (FotaListener l : (List<FotaListener>) listeners) {
        }
    }

    /**
     * Drains stageQueue, so afterwards the old queue is empty and the caller must use the returned
     * one. When getSkippedStages gives null, the untouched queue itself is returned.
     */
    public final Queue reGenStageQueue(StageGroup skipType) {
        logger.d(TAG, "function = reGenStageQueue(" + skipType + ")");
        ConcurrentLinkedQueue rebuilt = new ConcurrentLinkedQueue();
        // Needs currentStage to be non-null.
        LinkedList skipList = currentStage.getSkippedStages(skipType);
        if (skipList == null) return stageQueue;

        while (stageQueue.size() > 0) {
            FotaStage2 stage = (FotaStage2) stageQueue.poll();
            // contains uses equals, so skipping matches the stage instances that runDualAction put
            // in both the queue and the skip lists.
            if (!skipList.contains(stage)) {
                rebuilt.add(stage);
            }
        }
        return rebuilt;
    }

    public final void renewStageQueue() {
        logger.d(TAG, "function = renewStageQueue()");
        // The old queue is cleared before it is replaced, so any code still holding it sees it
        // empty.
        if (stageQueue != null) stageQueue.clear();
        stageQueue = new ConcurrentLinkedQueue();
    }

    @Override
    public final StageGroup getStageCallback() {
        return stageCallback;
    }

    /**
     * Does nothing while disconnected or with no stage. A CancelStage reaching retry is reported
     * as a user cancel. When isRetryFailed() is true, retries are exhausted: status command 2 is sent and the
     * session stops; otherwise the stage reruns through retry().
     */
    public final void retryAction() {
        logger.d(TAG, "function = retryAction()");

        if (!connection.isConnected()) {
            logger.d(TAG, "state = device is disconnected");
            return;
        }

        if (currentStage == null) {
            logger.d(TAG, "state = mCurrentStage is null");
            return;
        }

        try {
            // A CancelStage that reaches retry is reported as a user cancel and is not rerun.
            if (currentStage instanceof CancelStage) {
                notifyFotaError("FOTA Cancelled by User");
                notifyErrorCode(FotaResult.USER_CANCELED);
                connection.releaseTag("AirohaFOTA");
                pingActive = false;
                return;
            }

            if (currentStage.isRetryFailed()) {
                notifyFotaError(currentStage.getClass().getSimpleName() + " retry failed");
                notifyErrorCode(FotaResult.CMD_RETRY_FAIL);
                sendStatusCmd((byte) 2);
                connection.releaseTag("AirohaFOTA");
                pingActive = false;
            } else {
                // The connection tag is released before the stage reruns.
                connection.releaseTag("AirohaFOTA");
                currentStage.retry();
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @Override
    public final void notifyAgentIsRight(boolean status) {
        agentReady = status;
        logger.d(TAG, "function = notifyAgentIsRight(" + status + ")");
        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
            if (h != null) {
                h.setRightSide(status);
            }
        }
    }

    public final void sendStatusCmd(byte cmd) {
        // Payload {7, mode, cmd} as packet type 90 for id 7171; after a failed retry in dual mode
        // this sends {7, 3, 2}. Clearing doingCommit lets cancelFota proceed again.
        int conn = dualMode ? 3 : 1;
        doingCommit = false;
        byte[] payload = new byte[]{7, (byte) conn, cmd};
        FotaPacket pkg = new FotaPacket(payload, (byte) 90, 7171);
        connection.send(pkg.getRaw());
    }

    @Override
    public final boolean isLongPacketMode() {
        return longPacketMode;
    }

    public final void bindConnection(String address) {
        deviceAddress = address;
        // When no connection is found for the address, connection stays null and no listener or
        // stage callback is registered.
        connection = connectionManager.findConnection(address);
        if (connection != null) {
            connection.registerConnectListener(TAG, connectListener);
            connection.registerStageCallback(TAG, callback);
        }
    }

    @Override
    public final int getRetryLimit() {
        return retryLimit;
    }

    public final void setFilePaths(String fota, String relay) {
        filePath = fota;
        relayFilePath = relay;
        // Paths are stored even when the files are missing, which is only logged; a missing agent
        // file skips the check of the relay file.
        if (fota != null && !new File(filePath).exists()) {
            Log2.i("file(filePath) not found");
            return;
        }
        if (relayFilePath != null && !new File(relayFilePath).exists()) {
            Log2.i("file(relayFilePath) not found");
        }
    }

    @Override
    public final int getIntervalMs() {
        return intervalMs;
    }

    public final void startPingTimerTask() {
        logger.d(TAG, "function = startPingTimerTask()");
        try {
            // pingLock is reentrant, so stopPingTimerTask can take it again while it is held here.
            // Note that stopPingTimerTask also stops currentStage.
            if (pingLock.tryLock() || pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                stopPingTimerTask();
                pingActive = true;
                PingStage.M.set(0);
                pingTimer = new Timer();
                pingTask = new FotaTimerTask(this, 1);
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The wake lock has a 600000 ms, ten-minute timeout, so it is let go at that point
                // even if stopPingTimerTask is never called.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
                wakeLock.acquire(600000L);
                logger.d(TAG, "acquire WakeLock");
                // First ping after 9 s, then every 9 s at a fixed rate; PingStage.M was reset to 0
                // just above.
                pingTimer.scheduleAtFixedRate(pingTask, 9000L, 9000L);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (pingLock.isHeldByCurrentThread()) pingLock.unlock();
        }
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    /**
     * The queue must hold at least one stage; poll returns null on an empty queue and the start() call
     * would then throw.
     */
    public final void startPollStageQueue() {
        logger.d(TAG, "function = startPollStagetQueue()");
        pingActive = true;
        stageQueue.size();
        currentStage = (FotaStage2) stageQueue.poll();
        currentStage.start();
    }

    @Override
    public final void notifyFotaError(String errMsg) {
        LogUtils.logConcat(logger, "fota_step = Error, error = ", errMsg, "");
        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
        }
    }

    public final void startSendCancelCmd() {
        logger.d(TAG, "function = startSendCancelCmd()");
        historyQueried = false;
        renewStageQueue();
        // The new queue holds only a CancelStage in the current dualMode; retryAction treats this
        // stage reaching retry as a user cancel.
        stageQueue.offer(new CancelStage(this, dualMode));
        startPollStageQueue();
    }

    @Override
    public final void handleQueriedStates(byte[] raw) {
        String state = ByteUtils.toHexString("", raw);
        LogUtils.logConcat(logger, "fota_step = agent state: ", state, "");
        byte agentRole = DeviceRole2.AGENT.getId();
        notifyDualDevicesState(state, ByteUtils.bytesToInt(raw[1], raw[0]), agentRole);

        // Little-endian like handleTwsQueriedStates: {0x01, 0x01} gives 257.
        historyState = ((raw[1] & 0xFF) << 8) | (raw[0] & 0xFF);
        logger.d(TAG, "function = handleQueriedStates()");
        LogUtils.logInt(new StringBuilder("state = historyState: "), historyState, logger, TAG);

        pingActive = false;
        waitingResponse = false;
        final int finalState = historyState;
        // HandleStateTask code 1 gets the state value as it is now and runs one second later on
        // mainHandler.
        mainHandler.postDelayed(new HandleStateTask(this, finalState, 1), 1000);
    }

    public final void startSingleCommit(int thrd) {
        logger.d(TAG, "function = startSingleCommit(" + thrd + ")");
        historyQueried = false;
        doingCommit = true;
        // Throws NullPointerException when agentStage is null, after doingCommit and
        // historyQueried have already been set.
        agentStage.getClass();
        batteryThreshold = thrd;
        renewStageQueue();
        stageQueue.offer(new QueryStage(this, (byte) 0, 1));
        stageQueue.offer(new ConfigStage(this, 9));
        // The head, QueryStage, is started directly rather than through startPollStageQueue, so
        // pingActive is not set here; the queue then holds ConfigStage 9.
        stageQueue.size();
        currentStage = (FotaStage2) stageQueue.poll();
        currentStage.start();
        commitCount++;
    }

    @Override
    public final void setTxInterval(int v) {
        txInterval = v;
    }

    public final void startTwsCommit(int thrd) {
        LogUtils.logValue("function = startTwsCommit(): batteryThrd: ", thrd, logger, TAG);
        historyQueried = false;
        doingCommit = true;
        // partnerStage must be non-null, as in startSingleCommit; the commit queue here ends with
        // ConfigStage 1.
        partnerStage.getClass();
        renewStageQueue();
        stageQueue.offer(new QueryStage(this, (byte) 0, 1));
        stageQueue.offer(new ConfigStage(this, 1));
        stageQueue.size();
        currentStage = (FotaStage2) stageQueue.poll();
        currentStage.start();
        commitCount++;
    }

    @Override
    public final int getBatteryThreshold() {
        LogUtils.logInt(LogUtils.logBuilder(logger, TAG,
                "function = getBatteryThrd()",
                "variable = mBatteryThrd: "), batteryThreshold, logger, TAG);
        return batteryThreshold;
    }

    public final void stopPingTimerTask() {
        ReentrantLock lock = pingLock;
        logger.d(TAG, "function = stopPingTimerTask()");
        try {
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // Stopping the ping also stops the current stage.
                if (currentStage != null) {
                    currentStage.stop();
                }
                // The connection tag is released only when a ping timer existed.
                if (pingTimer != null) {
                    pingTimer.cancel();
                    pingTimer = null;
                    connection.releaseTag("AirohaFOTA");
                }
                if (pingTask != null) {
                    pingTask.cancel();
                    pingTask = null;
                }
                if (wakeLock != null) {
                    logger.d(TAG, "release WakeLock");
                    wakeLock.release();
                    wakeLock = null;
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (lock.isHeldByCurrentThread()) lock.unlock();
        }
    }

    @Override
    public final boolean isAgentReady() {
        return agentReady;
    }

    public final void cancelRetryAndRspTimers() {
        AirohaLogger logger = this.logger;
        try {
            // Waits up to 3 s for timerLock; on timeout both timers are left running.
            if (timerLock.tryLock() || timerLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                    logger.d(TAG, "timer = cancel mTimerForRetryTask");
                }
                if (rspTimer != null) {
                    rspTimer.cancel();
                    rspTimer = null;
                    logger.d(TAG, "timer = cancel mTimerForRspTimeout");
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (timerLock.isHeldByCurrentThread()) timerLock.unlock();
        }
    }

    @Override
    public final void setNotifyInterval(byte v) {
        notifyInterval = v;
    }

    @Override
    public final InputStream getAgentInput() {
        return agentInput;
    }

    @Override
    public final byte getNotifyInterval() {
        return notifyInterval;
    }

    /**
     * The delay is the current stage's timeoutMs. Returns false only when there is no stage.
     */
    @Override
    public final boolean startRespTimer() {
        if (currentStage == null) return false;

        int delay = currentStage.timeoutMs;
        AirohaLogger logger = this.logger;
        try {
            if (timerLock.tryLock() || timerLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                // timerLock is reentrant, so this nested call can take it again. The response
                // timeout fires the same FotaTimerTask code 2 as the empty-queue retry path.
                cancelRetryAndRspTimers();
                logger.d(TAG, "timer = startRespTimer(" + delay + ")");
                rspTimer = new Timer();
                rspTimer.schedule(new FotaTimerTask(this, 2), delay);
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (timerLock.isHeldByCurrentThread()) timerLock.unlock();
        }
        // Returns true even when timerLock could not be taken and no timer was started.
        return true;
    }

    @Override
    public final void notifyPartnerData(byte[] raw) {
        // The partner data is only passed on; unlike notifyAgentData it is not stored.
        String partnerData = ByteUtils.bytesToString(raw);
        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
            if (h != null) {
                h.onFotaInfoReceived(DeviceRole2.PARTNER.getId(), partnerData);
            }
        }
    }

    @Override
    public final void startLongPacketTimer() {
        AirohaLogger logger = this.logger;
        try {
            if (longPacketLock.tryLock() || longPacketLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // Any earlier long-packet thread is stopped before a new LongPacketTimer code 1 is
                // started.
                stopLongPacketTimer();
                longPacketTimer = new LongPacketTimer(this, 1);
                longPacketTimer.start();
                logger.d(TAG, "timer = new LongPacketTimer start()");
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (longPacketLock.isHeldByCurrentThread()) longPacketLock.unlock();
        }
    }

    @Override
    public final void notifyAgentData(byte[] raw) {
        // Stored in agentData before being passed to every non-null handler with the agent's role
        // id.
        agentData = ByteUtils.bytesToString(raw);
        for (FotaEventHandler h : (LinkedList<FotaEventHandler>) listenerList) {
            if (h != null) {
                h.onFotaInfoReceived(DeviceRole2.AGENT.getId(), agentData);
            }
        }
    }

    /** The agent's image is the left one unless the agent said it is the right side. */
    @Override
    public final boolean isAgent() {
        return !agentReady;
    }

    @Override
    public final byte nextSequence() {
        // Pre-increment, so the first value is 1 and 127 is followed by -128.
        return ++sequence;
    }

    @Override
    public final DeviceStageConfig getAgentStage() {
        return agentStage;
    }

    @Override
    public final void stopLongPacketTimer() {
        AirohaLogger logger = this.logger;
        try {
            if (longPacketLock.tryLock() || longPacketLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // Only a thread that is still alive is interrupted and cleared; a finished one
                // stays referenced until the next start replaces it.
                if (longPacketTimer != null && longPacketTimer.isAlive()) {
                    longPacketTimer.interrupt();
                    longPacketTimer = null;
                    logger.d(TAG, "mTimerForLongPacket = null");
                }
            }
        } catch (Exception e) {
            logger.e(e);
        } finally {
            if (longPacketLock.isHeldByCurrentThread()) longPacketLock.unlock();
        }
    }

    @Override
    public final void setIntervalMs(int v) {
        intervalMs = v;
    }

    @Override
    public final DeviceStageConfig getPartnerStage() {
        return partnerStage;
    }

    @Override
    public final void setCurrentRole(DeviceRole2 role) {
        currentRole = role;
    }

    @Override
    public final void notifyErrorCode(FotaResult error) {
        logger.d(TAG, "function = notifyErrorCode");
        // Logs, then reports the result to every FotaListener through notifyError.
        notifyError(error);
    }

    @Override
    public final ConnectionSession getConnection() {
        return connection;
    }

    @Override
    public final int getTxInterval() {
        return txInterval;
    }
}
