/*
 * Runs a firmware-over-the-air update for one device or a dual-device pair. Each request (query,
 * flash, file-system restore, NV key update, commit, reset, cancel) becomes an ordered queue of
 * command stages that run one at a time. Public entry points first call resetCommandQueue or
 * cleanForStop2, then offer stages to commandQueue, then call runNextStage, which polls the head
 * into currentStage and starts it. While a stage still waits for replies, onStageNotCompleted arms
 * response and delayed-command timers guarded by static locks. Query replies arrive in
 * handleQueriedState and stage progress in notifyStageProgress, and both report to listeners
 * through the MultiListenerMgr fields.
 */
package unnamed;

import android.os.Handler;

import com.airoha.liblogger.AirohaLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * State lives in public mutable fields, and stage objects are constructed with a reference to this
 * manager; the static flags and locks are shared by every instance in the process.
 */
public final class FotaManager3 {

    /**
     * Held by cleanForStop2 while it stops both timers and clears the queue, so that teardown runs
     * as one step against other holders of this lock.
     */
    public static final Object queueLock = new Object();
    /**
     * Guards rspTimer and rspTimeoutTask; startRspTimer calls stopRspRelatedTimer while already
     * holding it, which works because Java monitors are reentrant.
     */
    public static final Object rspTimerLock = new Object();
    /**
     * Guards delayedCmdTimer and delayedCmdTask, taken by stopDelayedCmdTimer and by the arming
     * block in onStageNotCompleted.
     */
    public static final Object delayedCmdLock = new Object();

    //region Variables
    public AirohaLogger logger;

    // region Connection control
    public MultiListenerMgr eventDispatcher;
    /**
     * Answers whether deviceAddress is already connected and opens SPP or GATT LE sessions in
     * start.
     */
    public ConnectionManager connectionManager;

    /**
     * Copied from the connection handler in start and used for the already-connected check.
     */
    public String deviceAddress;
    /**
     * Session that sendCancelCmdByReason2 writes raw cancel bytes to and that both cancel paths
     * release.
     */
    public ConnectionSession fotaConnection;

    /**
     * Added to the session in start under the same key as the connect listener.
     */
    public StageListener transportCallback;
    /**
     * Passed to connect inside a one-entry map and also added to the session directly once it
     * exists.
     */
    public ConnectListener connectionListener;

    // endregion

    // region FOTA Status

    public CameraClock dualFotaConfig;
    /**
     * Receives the condition in start and the single-mode action in notifySingleAction before the
     * delayed runnable is posted.
     */
    public FotaStatus2 fotaStatus;
    public DeviceInfo2 fotaInfo;
    public DualFotaInfo dualFotaInfo;

    public boolean isEnabled;
    /**
     * Selects the dual branch in start, startCommit, cancelFota and sendCancelCmdByReason2;
     * handleQueriedState ignores replies while it is set.
     */
    public boolean isDualMode;

    /**
     * Copied into fotaInfo.roleCode by notifySingleFotaInfo.
     */
    public byte fotaRoleCode;
    /**
     * When set, the builders skip tasks 11 and 12 and the partner resets, the progress split may
     * halve values, and a Commit or TwsCommit notification is held for the user instead of being
     * acted on.
     */
    public boolean isAgentOnly;

    /**
     * Set to AGENT at the end of startCommit.
     */
    public DeviceRole2 activeRole;
    /**
     * Chooses between the partner and agent command sets in the single-mode branches of
     * startCommit.
     */
    public DeviceRole2 currentRole;

    /**
     * Compared with 785 in dual mode and 529 in single mode to choose between commit and reset in
     * startCommit.
     */
    public int agentState;
    public int partnerState;

    /**
     * When false, notifySingleAction and notifyDualAction report INTERRUPTED instead of posting
     * the next action.
     */
    public boolean isFlashAllowed;
    /**
     * Read for query state 257 in handleQueriedState to report FotaComplete instead of StartFota.
     */
    public boolean isFotaCompleted;
    /**
     * Reset to false by both query builders; when true, handleQueriedState routes 257 to
     * RestoreNewFileSystem and notifyStageProgress can fold progress into half of the bar.
     */
    public boolean isNeedToUpdateFs;

    // endregion

    // region File and file path

    public String primaryFilePath;
    /**
     * Null in single mode and set by setDualFilePaths; startCommit clears it together with
     * primaryFilePath.
     */
    public String leftFilePath;
    public String fileSystemPath;

    /**
     * Opened as a fresh stream by queueAgentFlash; setInputFile2 caches its length in
     * agentBinSize.
     */
    public File agentBinFile;
    public File partnerBinFile;
    public File fileSystemBinFile;
    /**
     * Reopened by openFileSystemStream so each compare stage reads the file-system image from its
     * first byte.
     */
    public FileInputStream fileSystemStream;

    /**
     * File.length returns 0 for a missing file, so a bad path shows up here as size 0 rather than
     * as an error.
     */
    public long agentBinSize;
    public long partnerBinSize;
    public long fileSystemBinSize;

    /**
     * Receives progress percentages, FOTA errors and waiting-for-action notices.
     */
    public MultiListenerMgr progressListener;

    public String agentFileTag;
    public String partnerFileTag;
    public String fileSystemTag;

    // endregion

    // region Command Queue

    public SingleFotaAction singleAction;
    /**
     * Dual-mode action in progress; notifyStageProgress reports only while it or singleAction is
     * StartFota or RestoreNewFileSystem.
     */
    public DualFotaAction dualAction;

    /**
     * Static; set by start and runNextStage and read for query state 65535 in handleQueriedState.
     */
    public static boolean isQueueRunning;
    /**
     * Set by start and cleared by startDualFota2 or by the first 529 or 546 reply, which then
     * begins an action instead of reporting a waiting state.
     */
    public static boolean isPendingStart;

    /**
     * Stage being executed: cancel paths stop it, onStageNotCompleted inspects its command queue
     * and raceType, and filterQueueByStageGroup reads its groups.
     */
    public AirohaCommand currentStage;
    /**
     * Posts action runnables 1000 ms later in notifySingleAction and notifyDualAction.
     */
    public Handler handler;
    /**
     * Pending stages in run order; resetCommandQueue replaces this object, so no code should keep
     * an old reference across a reset.
     */
    public ConcurrentLinkedQueue commandQueue;

    /**
     * Scheduled with mode 1 by startRspTimer and cancelled by stopRspRelatedTimer.
     */
    public FotaTimeoutTask2 rspTimeoutTask;
    public Timer rspTimer;

    /**
     * Scheduled with mode 0 for AirohaCommand.delayedCmdTime ms by onStageNotCompleted.
     */
    public FotaTimeoutTask2 delayedCmdTask;
    public Timer delayedCmdTimer;

    // endregion

    // region Settings

    public DeviceEntry fotaSettings;

    public String agentRofsVersion;
    public String partnerRofsVersion;
    // endregion

    public ConcurrentHashMap agentParamCache;
    /**
     * Created on first use by cacheParams, like agentParamCache.
     */
    public ConcurrentHashMap partnerParamCache;

    //endregion



    public final boolean setInputFile2(int type, String filePath) {
        // Type 0 sets the agent image, 1 the partner image and 2 the file-system image; any other
        // type returns false and leaves every field untouched. Only the File and its length are
        // stored here, and the queue builders or openFileSystemStream open the streams later.
        logger.d("Airoha1562FotaMgr", "setInputFile()");
        logger.d("Airoha1562FotaMgr", "filePath= " + filePath);
        logger.d("Airoha1562FotaMgr", "type= " + type);
        switch (type) {
            case 0:
                logger.d("Airoha1562FotaMgr", "fota Agent bin: " + filePath);
                this.agentBinFile = new File(filePath);
                this.agentBinSize = this.agentBinFile.length();
                logger.d("Airoha1562FotaMgr", "fota Agent bin size: " + this.agentBinSize);
                break;
            case 1:
                logger.d("Airoha1562FotaMgr", "fota Partner bin: " + filePath);
                this.partnerBinFile = new File(filePath);
                this.partnerBinSize = this.partnerBinFile.length();
                logger.d("Airoha1562FotaMgr", "fota Partner bin size: " + this.partnerBinSize);
                break;
            case 2:
                logger.d("Airoha1562FotaMgr", "fota file system bin: " + filePath);
                this.fileSystemBinFile = new File(filePath);
                this.fileSystemBinSize = this.fileSystemBinFile.length();
                logger.d("Airoha1562FotaMgr", "fota file system bin size: " + this.fileSystemBinSize);
                break;
            default:
                return false;
        }

        return true;
    }

    public final void setNeedToUpdateFileSystem(boolean isNeedToUpdateFs) {
        this.isNeedToUpdateFs = isNeedToUpdateFs;
        logger.d("Airoha1562FotaMgr", "mIsNeedToUpdateFileSystem = " + this.isNeedToUpdateFs);
        MultiListenerMgr dispatcher = this.eventDispatcher;
        boolean needToUpdate = this.isNeedToUpdateFs;
        // Each registered non-null listener is told the new value; null entries are skipped.
        for (FotaListener listener : (Collection<FotaListener>) dispatcher.listeners.values()) {
            if (listener != null) {
                listener.onFileSystemUpdateRequired(needToUpdate);
            }
        }
    }

    /**
     * Builds a fresh two-element array, role arguments 0 then 1, for every caller; the query
     * builders pass it to SelectRoleCommand.
     */
    public static RoleArgs[] createRoleArgs() {
        return new RoleArgs[]{
                new RoleArgs((byte) 0x00),
                new RoleArgs((byte) 0x01)
        };
    }

    /**
     * Records connection details, mode flags and condition, clears both action states and the
     * queue, then either queries at once over an existing link or opens a new connection.
     */
    public final void start(ConnectionHandler connectionHandler, int fotaCondition, boolean isAgentOnly, boolean isDual) {
        ConnectListener listener = this.connectionListener;
        logger.d("AirohaFotaMgrEx1562", "start()");
        this.deviceAddress = connectionHandler.address;
        this.isDualMode = isDual;
        this.isAgentOnly = isAgentOnly;
        this.dualFotaConfig.condition = fotaCondition;
        this.fotaStatus.condition = fotaCondition;
        this.dualAction = DualFotaAction.UNKNOWN;
        this.singleAction = SingleFotaAction.UNKNOWN;
        resetCommandQueue();
        // Both flags are set before querying, so the first 529 or 546 reply in handleQueriedState
        // is treated as the pending start.
        isPendingStart = true;
        isQueueRunning = true;
        // Over a live link the query queue runs right away; otherwise this method only connects
        // and registers listeners.
        if (this.connectionManager.isConnected(this.deviceAddress)) {
            logger.d("Airoha1562FotaMgr", "queryAfterConnected()");
            if (this.isDualMode) {
                queryDualFotaInfo2();
                return;
            } else {
                querySingleFotaInfo2();
                return;
            }
        }
        // The connect listener is keyed by the manager tag both in this map and on the session.
        HashMap map1 = new HashMap();
        map1.put("AirohaFotaMgrEx1562", listener);

        // Only SPP and GATT LE handlers are cast to their parameter types and connected.
        switch (connectionHandler.type) {
            case SPP:
                this.fotaConnection = this.connectionManager.connect((SppConnectionParams) connectionHandler, map1);
                break;
            case GATT_LE:
                this.fotaConnection = this.connectionManager.connect((BleConnectionParams) connectionHandler, map1);
                break;
            default:
                break;
        }
        ConnectionSession connectionSession = this.fotaConnection;
        if (connectionSession != null) {
            connectionSession.addConnectListener("AirohaFotaMgrEx1562", listener);
            this.fotaConnection.addStageListener("AirohaFotaMgrEx1562", this.transportCallback);
        }
    }

    /**
     * Chooses commit or reset from agentState and mode, builds the matching queue and starts its
     * first stage; requiredBattery is only logged. Example: dual mode with agentState 785 queues
     * partitions 1 and 0, ResetStage, CommitStage and tasks 8 and 7, while any other agentState
     * queues partitions 1 and 0 and tasks 6, 5, 10 and 9.
     */
    public final void startCommit(int requiredBattery) {
        logger.d("AirohaFotaMgrEx1562", "startCommitProcess: batteryThrd= " + requiredBattery);
        logger.d("AirohaFotaMgrEx1562", "mAgentFotaState: " + this.agentState);
        if (this.isDualMode) {
            if (785 == this.agentState) {
                this.primaryFilePath = null;
                this.leftFilePath = null;
                this.dualAction = DualFotaAction.TwsCommit;
                logger.d("Airoha1562FotaMgr", "startTwsCommit");
                resetCommandQueue();
                // The shared stage counter restarts at 0 for each sequence built here.
                AirohaCommand.stageCounter = 0;
                this.commandQueue.offer(new PartitionCommand(this, 1));
                this.commandQueue.offer(new PartitionCommand(this, 0));
                this.commandQueue.offer(new ResetStage(this));
                this.commandQueue.offer(new CommitStage(this));
                this.commandQueue.offer(new AirohaCommandTask(this, 8));
                this.commandQueue.offer(new AirohaCommandTask(this, 7));
                runNextStage();
            } else {
                this.dualAction = DualFotaAction.Reset;
                logger.d("Airoha1562FotaMgr", "startTwsReset");
                resetCommandQueue();
                AirohaCommand.stageCounter = 0;
                this.commandQueue.offer(new PartitionCommand(this, 1));
                this.commandQueue.offer(new PartitionCommand(this, 0));
                this.commandQueue.offer(new AirohaCommandTask(this, 6));
                this.commandQueue.offer(new AirohaCommandTask(this, 5));
                this.commandQueue.offer(new AirohaCommandTask(this, 10));
                this.commandQueue.offer(new AirohaCommandTask(this, 9));
                runNextStage();
            }
        } else {
            if (529 == this.agentState) {
                this.primaryFilePath = null;
                this.leftFilePath = null;
                this.singleAction = SingleFotaAction.Commit;
                logger.d("Airoha1562FotaMgr", "startSingleCommit");
                resetCommandQueue();
                AirohaCommand.stageCounter = 0;
                // A partner device gets partition 1, ResetStage and task 8; otherwise partition 0,
                // CommitStage and task 7.
                if (this.currentRole == DeviceRole2.PARTNER) {
                    this.commandQueue.offer(new PartitionCommand(this, 1));
                    this.commandQueue.offer(new ResetStage(this));
                    this.commandQueue.offer(new AirohaCommandTask(this, 8));
                } else {
                    this.commandQueue.offer(new PartitionCommand(this, 0));
                    this.commandQueue.offer(new CommitStage(this));
                    this.commandQueue.offer(new AirohaCommandTask(this, 7));
                }
                this.commandQueue.size();
                // The first stage is polled and started inline; unlike runNextStage, this does not
                // set isQueueRunning.
                AirohaCommand poll = (AirohaCommand) this.commandQueue.poll();
                this.currentStage = poll;
                poll.start();
            } else {
                this.singleAction = SingleFotaAction.Reset;
                logger.d("Airoha1562FotaMgr", "startSingleReset");
                resetCommandQueue();
                AirohaCommand.stageCounter = 0;
                // Reset mirrors commit: the partner uses partition 1 with tasks 6 and 10,
                // otherwise partition 0 with tasks 5 and 9.
                if (this.currentRole == DeviceRole2.PARTNER) {
                    this.commandQueue.offer(new PartitionCommand(this, 1));
                    this.commandQueue.offer(new AirohaCommandTask(this, 6));
                    this.commandQueue.offer(new AirohaCommandTask(this, 10));
                } else {
                    this.commandQueue.offer(new PartitionCommand(this, 0));
                    this.commandQueue.offer(new AirohaCommandTask(this, 5));
                    this.commandQueue.offer(new AirohaCommandTask(this, 9));
                }
                this.commandQueue.size();
                AirohaCommand poll2 = (AirohaCommand) this.commandQueue.poll();
                this.currentStage = poll2;
                poll2.start();
            }
        }
        // activeRole is set only after the first stage has already been started.
        this.activeRole = DeviceRole2.AGENT;
    }

    /**
     * Dispatches on config.action: StartFota flashes the agent image then the partner image,
     * RestoreNewFileSystem writes one file-system image to both, and UpdateNvr writes key/value
     * lists parsed from str and str2. Any other action returns after the shared retry settings are
     * applied.
     */
    public final void startDualFota2(String str, String str2, CameraClock config) {
        logger.d("Airoha1562FotaMgr", "startDualFota()");
        // These statics apply to every stage; with delayed commands disabled, onStageNotCompleted
        // sends each next command immediately.
        AirohaCommand.delayedCmdTime = 200;
        AirohaCommand.maxRetryCount = 4;
        AirohaCommand.isDelayedCmdEnabled = false;
        this.dualFotaConfig.condition = config.condition;
        this.isDualMode = true;
        isPendingStart = false;
        AirohaCommand.stageCounter = 0;
        DualFotaAction action = (DualFotaAction) config.action;
        if (action == DualFotaAction.StartFota) {
            logger.d("Airoha1562FotaMgr", "startUpdateDualFotaPartition");
            logger.d("Airoha1562FotaMgr", "agentFilePath: " + str);
            logger.d("Airoha1562FotaMgr", "partnerFilePath: " + str2);
            // The prepare tasks are queued before the agent flash stages. The flash builder clears
            // the whole queue if the image cannot be opened, so the isEmpty check then aborts
            // before anything starts.
            resetCommandQueue();
            queuePrepareDualPartition();
            queuePrepareAgent();
            setInputFile2(0, str);
            queueAgentFlash(true);
            if (this.commandQueue.isEmpty()) {
                return;
            }
            // The partner file is set only after the agent stages were queued.
            setInputFile2(1, str2);
            queuePartnerFlash();
            if (this.commandQueue.isEmpty()) {
                return;
            }
            // Sends 6 and 7 close the sequence, the same pair that ends queryDualFotaInfo2.
            byte[] payload = {-1};
            this.commandQueue.offer(new SendCommand(this, payload, 6));
            this.commandQueue.offer(new SendCommand(this, payload, 7));
            runNextStage();
            return;
        }

        if (action == DualFotaAction.RestoreNewFileSystem) {
            logger.d("Airoha1562FotaMgr", "startUpdateDualFileSystemPartition");
            logger.d("Airoha1562FotaMgr", "filePath: " + str);
            setInputFile2(2, str);
            resetCommandQueue();
            // Here the agent prepare runs before the dual partition prepare, the reverse of the
            // StartFota order.
            queuePrepareAgent();
            queuePrepareDualPartition();
            queueCompareFileSystem();
            if (this.commandQueue.isEmpty()) {
                return;
            }
            queuePartnerCompareFileSystem();
            if (this.commandQueue.isEmpty()) {
                return;
            }
            // State 802 is written for variant 1 then variant 0 once both compare sequences are
            // queued.
            this.commandQueue.offer(new WriteStateCommand(this, 802, 1));
            this.commandQueue.offer(new WriteStateCommand(this, 802, 0));
            byte[] payload2 = {-1};
            this.commandQueue.offer(new SendCommand(this, payload2, 6));
            this.commandQueue.offer(new SendCommand(this, payload2, 7));
            runNextStage();
            return;
        }
        if (action != DualFotaAction.UpdateNvr) {
            return;
        }
        // An empty path for either list returns before the queue is reset, leaving any previous
        // queue in place.
        if (str.isEmpty() || str2.isEmpty()) {
            return;
        }
        resetCommandQueue();
        this.commandQueue.offer(new AirohaCommandTask(this, 2));
        CommandFrame commandFrame = new CommandFrame(str);
        commandFrame.parse();
        ArrayList arrayList = (ArrayList) commandFrame.entries;
        if (arrayList != null) {
            if (!this.isAgentOnly) {
                this.commandQueue.offer(new AirohaCommandTask(this, 11));
            }
            // Example: an entry with key "10" and value "0A0B" queues a reclaim of 2 bytes and a
            // write of {0x0A, 0x0B} to key 16. A key that is not hex makes Integer.valueOf throw
            // NumberFormatException.
            for (Object obj : arrayList) {
                RofsEntry entry = (RofsEntry) obj;
                this.commandQueue.offer(new ReclaimNvkeyCommand(this, (short) ByteUtils.hexStringToBytes(entry.value).length, 0));
                this.commandQueue.offer(new WriteDataCommand(this, Integer.valueOf(entry.key, 16), ByteUtils.hexStringToBytes(entry.value), 0));
            }
        }
        CommandFrame commandFrame2 = new CommandFrame(str2);
        commandFrame2.parse();
        ArrayList arrayList2 = (ArrayList) commandFrame2.entries;
        if (arrayList2 != null) {
            if (!this.isAgentOnly) {
                this.commandQueue.offer(new AirohaCommandTask(this, 12));
            }
            for (Object obj2 : arrayList2) {
                RofsEntry entry2 = (RofsEntry) obj2;
                this.commandQueue.offer(new ReclaimNvkeyCommand(this, (short) ByteUtils.hexStringToBytes(entry2.value).length, 1));
                this.commandQueue.offer(new WriteDataCommand(this, Integer.valueOf(entry2.key, 16), ByteUtils.hexStringToBytes(entry2.value), 1));
            }
        }
        // Closing tasks 10 and 9 are added only for lists that parsed, partner variant first.
        if (arrayList2 != null) {
            this.commandQueue.offer(new AirohaCommandTask(this, 10));
        }
        if (arrayList != null) {
            this.commandQueue.offer(new AirohaCommandTask(this, 9));
        }
        runNextStage();
    }

    /**
     * Marks the queue as running, polls the head into currentStage and starts it; callers must
     * offer at least one stage first, since poll returns null on an empty queue.
     */
    public final void runNextStage() {
        isQueueRunning = true;
        this.commandQueue.size();
        AirohaCommand poll = (AirohaCommand) this.commandQueue.poll();
        this.currentStage = poll;
        poll.start();
    }

    /**
     * Cancels any earlier response timer, then schedules a new FotaTimeoutTask2 in mode 1 to fire
     * once after i milliseconds on a new Timer thread.
     */
    public final void startRspTimer(int i) {
        logger.d("Airoha1562FotaMgr", "startRspTimer");
        synchronized (rspTimerLock) {
            stopRspRelatedTimer();
            logger.d("Airoha1562FotaMgr", "new mTimerForRspTimeout");
            this.rspTimer = new Timer();
            FotaTimeoutTask2 fotaTimeoutTask = new FotaTimeoutTask2(this, 1);
            this.rspTimeoutTask = fotaTimeoutTask;
            this.rspTimer.schedule(fotaTimeoutTask, i);
        }
    }

    /**
     * Cancelling both the Timer and the task and nulling them lets onStageNotCompleted see
     * delayedCmdTimer as null and arm a new one.
     */
    public final void stopDelayedCmdTimer() {
        logger.d("Airoha1562FotaMgr", "stopDelayedCmdTimer");
        synchronized (delayedCmdLock) {
            Timer timer = this.delayedCmdTimer;
            if (timer != null) {
                timer.cancel();
                this.delayedCmdTimer = null;
                logger.d("Airoha1562FotaMgr", "canceled mTimerForDelayedCmd");
            }
            FotaTimeoutTask2 fotaTimeoutTask = this.delayedCmdTask;
            if (fotaTimeoutTask != null) {
                fotaTimeoutTask.cancel();
                this.delayedCmdTask = null;
                logger.d("Airoha1562FotaMgr", "canceled mTimerTaskForDelayedCmd");
            }
        }
    }

    /**
     * Nulling the fields after cancelling makes a repeated stop a no-op, which startRspTimer
     * relies on each time it re-arms.
     */
    public final void stopRspRelatedTimer() {
        logger.d("Airoha1562FotaMgr", "stopRspRelatedTimer");
        synchronized (rspTimerLock) {
            Timer timer = this.rspTimer;
            if (timer != null) {
                timer.cancel();
                this.rspTimer = null;
                logger.d("Airoha1562FotaMgr", "mTimerForRspTimeout.cancel()");
            }
            FotaTimeoutTask2 fotaTimeoutTask = this.rspTimeoutTask;
            if (fotaTimeoutTask != null) {
                fotaTimeoutTask.cancel();
                this.rspTimeoutTask = null;
                logger.d("Airoha1562FotaMgr", "mTimerTaskForRspTimeout.cancel()");
            }
        }
    }

    /**
     * Called with a reply type i while a stage still has work. If the stage's own command queue is
     * empty, only a 6000 ms response timer is armed. If i differs from currentStage.raceType, the
     * call is ignored. With delayed commands off, the next command goes out at once; with them on,
     * a response timer and a delayedCmdTime timer are armed.
     */
    public final void onStageNotCompleted(int i) {
        logger.d("Airoha1562FotaMgr", "actionAfterStageNotCompleted");
        if (this.currentStage.cmdQueue.isEmpty()) {
            logger.d("Airoha1562FotaMgr", "mCurrentStage.isCmdQueueEmpty()");
            startRspTimer(6000);
            return;
        }
        if (i != this.currentStage.raceType) {
            return;
        }
        if (!AirohaCommand.isDelayedCmdEnabled) {
            stopDelayedCmdTimer();
            this.currentStage.sendNextCmd();
            return;
        }
        // While a delay timer is pending, further calls do nothing until stopDelayedCmdTimer
        // clears it.
        if (this.delayedCmdTimer == null) {
            logger.d("Airoha1562FotaMgr", "start mTimerForDelayedCmd");
            startRspTimer(6000);
            int delayTime = AirohaCommand.delayedCmdTime;
            logger.d("Airoha1562FotaMgr", "startDelayedCmdTimer");
            synchronized (delayedCmdLock) {
                stopDelayedCmdTimer();
                logger.d("Airoha1562FotaMgr", "new mTimerForDelayedCmd");
                this.delayedCmdTimer = new Timer();
                FotaTimeoutTask2 fotaTimeoutTask = new FotaTimeoutTask2(this, 0);
                this.delayedCmdTask = fotaTimeoutTask;
                this.delayedCmdTimer.schedule(fotaTimeoutTask, delayTime);
            }
        }
    }

    /**
     * Registration takes the dispatcher's monitor so that concurrent registrations do not
     * interleave the check and the put.
     */
    public final void registerListener(String str, FotaListener fotaListener) {
        MultiListenerMgr multiListenerMgr = this.eventDispatcher;
        synchronized (multiListenerMgr) {
            if (!multiListenerMgr.listeners.contains(str)) {
                multiListenerMgr.listeners.put(str, fotaListener);
            }
        }
    }

    /**
     * z selects the agent cache and otherwise the partner cache. Each map is created on first use
     * and holds the latest bytes under key 0xF2B5, replacing any earlier value.
     */
    public final void cacheParams(byte[] bArr, boolean z) {
        if (z) {
            if (this.agentParamCache == null) {
                this.agentParamCache = new ConcurrentHashMap();
            }
            if (this.agentParamCache.containsKey("0xF2B5")) {
                this.agentParamCache.remove("0xF2B5");
            }
            this.agentParamCache.put("0xF2B5", bArr);
            return;
        }
        if (this.partnerParamCache == null) {
            this.partnerParamCache = new ConcurrentHashMap();
        }
        if (this.partnerParamCache.containsKey("0xF2B5")) {
            this.partnerParamCache.remove("0xF2B5");
        }
        this.partnerParamCache.put("0xF2B5", bArr);
    }


    /**
     * Stops the timers and the current stage, then queues the cancel sequence and runs it through
     * the normal stage loop. The stop reason is fixed at 0 here, whereas sendCancelCmdByReason2
     * takes it as an argument.
     */
    public final void cancelFota() {
        logger.d("AirohaFotaMgrEx1562", "Cancel()");
        byte b = -1;
        byte b2 = 0;
        if (this.isDualMode) {
            this.dualAction = DualFotaAction.Cancel;
            logger.d("Airoha1562FotaMgr", "cancelDualFota(): stopReason" + ((int) 0));
            cleanForStop2();
            AirohaCommand airohaCommand = this.currentStage;
            if (airohaCommand != null) {
                airohaCommand.stop();
            }
            // Dual order: CancelStage, then CancelCommand, then partner resets for variants 1 and
            // 0 unless the device is agent-only.
            byte[] payload = {b};
            this.commandQueue.offer(new CancelStage(this, payload, b2));
            this.commandQueue.offer(new CancelCommand(this, payload, b2));
            if (!this.isAgentOnly) {
                this.commandQueue.offer(new ResetPartnerCommand(this, 1));
                this.commandQueue.offer(new ResetPartnerCommand(this, 0));
            }
            // The connection is released before the first cancel stage is started.
            this.fotaConnection.release("AirohaFOTA");
            runNextStage();
            return;
        }

        this.singleAction = SingleFotaAction.Cancel;
        logger.d("Airoha1562FotaMgr", "cancelSingleFota(): stopReason" + ((int) 0));
        cleanForStop2();
        AirohaCommand airohaCommand2 = this.currentStage;
        if (airohaCommand2 != null) {
            airohaCommand2.stop();
        }
        byte[] payload2 = {b};
        this.commandQueue.offer(new CancelCommand(this, payload2, b2));
        if (!this.isAgentOnly) {
            this.commandQueue.offer(new ResetPartnerCommand(this, 0));
        }
        this.fotaConnection.release("AirohaFOTA");
        runNextStage();
    }

    /**
     * Both timers are stopped and the existing queue is cleared in place under queueLock, not
     * replaced, so stages offered afterwards go into the same queue object.
     */
    public final void cleanForStop2() {
        logger.d("Airoha1562FotaMgr", "cleanForStop()");
        synchronized (queueLock) {
            stopDelayedCmdTimer();
            stopRspRelatedTimer();
            ConcurrentLinkedQueue concurrentLinkedQueue = this.commandQueue;
            if (concurrentLinkedQueue != null) {
                concurrentLinkedQueue.clear();
            }
        }
    }

    /**
     * Drains commandQueue and returns a new queue, in the original order, with the stages listed
     * in currentStage's group for segment left out. The manager's own queue is left empty, so
     * callers must store the result. Example: with the agent CompareStage current and
     * CompareErase_stages, EraseStage and FlashStage are dropped and the rest are kept.
     */
    public final ConcurrentLinkedQueue filterQueueByStageGroup(StageGroup segment) {
        ConcurrentLinkedQueue<AirohaCommand> concurrentLinkedQueue = new ConcurrentLinkedQueue();
        LinkedList list = (LinkedList) this.currentStage.stageGroups.get(segment);
        while (this.commandQueue.size() > 0) {
            AirohaCommand fotaCommandType = (AirohaCommand) this.commandQueue.poll();
            if (!list.contains(fotaCommandType)) {
                concurrentLinkedQueue.add(fotaCommandType);
            }
        }
        return concurrentLinkedQueue;
    }


    // region Queue builders

    public final void queueAgentFlash(boolean z) {
        // The role selection is offered before the image is opened, so on failure clearing the
        // whole queue also removes it and anything queued earlier; callers test isEmpty to detect
        // this.
        this.commandQueue.offer(new SelectRoleCommand(this, new RoleArgs[]{new RoleArgs((byte) 0)}, 0));
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(this.agentBinFile);
        } catch (FileNotFoundException e) {
            this.eventDispatcher.notifyError(FotaCommandType.None, FotaErrorType.EXCEPTION, e.getMessage());
            this.commandQueue.clear();
            return;
        }
        CompareStage compareStage = new CompareStage(this, fileInputStream, 0);
        EraseStage eraseStage = new EraseStage(this, 0);
        PartitionCommand partitionCommand = new PartitionCommand(this, 2);
        AirohaCommandTask airohaCommandTask = new AirohaCommandTask(this, 5);
        FlashStage flashStage = new FlashStage(this);
        FinishStage finishStage = new FinishStage(this);
        CommitStage commitStage = new CommitStage(this);
        // z picks the state written last: 785 is the value startCommit checks in dual mode and 529
        // the single-mode one.
        WriteStateCommand writeStateCommand = z ? new WriteStateCommand(this, 785, 0) : new WriteStateCommand(this, 529, 0);
        // The groups let a running stage drop later stages: the compare stage lists erase (and
        // flash), and the erase stage lists flash (and finish), which filterQueueByStageGroup
        // removes from the queue.
        compareStage.addToGroup(StageGroup.Compare_stages, eraseStage);
        compareStage.addToGroup(StageGroup.CompareErase_stages, eraseStage);
        compareStage.addToGroup(StageGroup.CompareErase_stages, flashStage);
        eraseStage.addToGroup(StageGroup.Erase_stages, flashStage);
        eraseStage.addToGroup(StageGroup.All_stages, flashStage);
        eraseStage.addToGroup(StageGroup.All_stages, finishStage);
        byte[] payload = {(byte) -1};
        // Run order: send 0, task 5, compare, erase, partition 2, flash, finish, commit, state
        // write.
        this.commandQueue.offer(new SendCommand(this, payload, 0));
        this.commandQueue.offer(airohaCommandTask);
        this.commandQueue.offer(compareStage);
        this.commandQueue.offer(eraseStage);
        this.commandQueue.offer(partitionCommand);
        this.commandQueue.offer(flashStage);
        this.commandQueue.offer(finishStage);
        this.commandQueue.offer(commitStage);
        this.commandQueue.offer(writeStateCommand);
    }

    /**
     * FileInputStream does not support mark/reset, so reset throws and the catch reopens the file;
     * each call therefore returns a stream positioned at the start of the file-system image. A
     * failure to open reports EXCEPTION to listeners and returns null.
     */
    public final InputStream openFileSystemStream() {
        logger.d("Airoha1562FotaMgr", "getFotaFileSystemInputStream()");
        try {
            FileInputStream fileInputStream = this.fileSystemStream;
            if (fileInputStream != null) {
                try {
                    fileInputStream.reset();
                } catch (Exception e) {
                    // Reopen the file when the stream cannot be rewound
                    this.fileSystemStream = new FileInputStream(this.fileSystemBinFile);
                }
            } else {
                this.fileSystemStream = new FileInputStream(this.fileSystemBinFile);
            }
            return this.fileSystemStream;
        } catch (Exception e2) {
            this.eventDispatcher.notifyError(FotaCommandType.None, FotaErrorType.EXCEPTION, e2.getMessage());
            return null;
        }
    }

    /**
     * Agent-side file-system sequence: like queueAgentFlash, but with role argument 1, without
     * task 5, commit or state write, and ending with a ComparePartitionStage set up here with
     * raceId 1073 and raceType 93.
     */
    public final void queueCompareFileSystem() {
        this.commandQueue.offer(new SelectRoleCommand(this, new RoleArgs[]{new RoleArgs((byte) 1)}, 0));
        InputStream stream = openFileSystemStream();
        // A null stream clears the entire queue, so the isEmpty check in startDualFota2 stops the
        // run.
        if (stream == null) {
            this.commandQueue.clear();
            return;
        }
        CompareStage compareStage = new CompareStage(this, stream, 0);
        EraseStage eraseStage = new EraseStage(this, 0);
        PartitionCommand partitionCommand = new PartitionCommand(this, 2);
        FlashStage flashStage = new FlashStage(this);
        FinishStage finishStage = new FinishStage(this);
        compareStage.addToGroup(StageGroup.Compare_stages, eraseStage);
        compareStage.addToGroup(StageGroup.CompareErase_stages, eraseStage);
        compareStage.addToGroup(StageGroup.CompareErase_stages, flashStage);
        eraseStage.addToGroup(StageGroup.Erase_stages, flashStage);
        eraseStage.addToGroup(StageGroup.All_stages, flashStage);
        eraseStage.addToGroup(StageGroup.All_stages, finishStage);
        byte[] payload = {(byte) -1};
        this.commandQueue.offer(new SendCommand(this, payload, 0));
        this.commandQueue.offer(compareStage);
        this.commandQueue.offer(eraseStage);
        this.commandQueue.offer(partitionCommand);
        this.commandQueue.offer(flashStage);
        this.commandQueue.offer(finishStage);
        ConcurrentLinkedQueue concurrentLinkedQueue = this.commandQueue;
        ComparePartitionStage comparePartitionStage = new ComparePartitionStage(this);
        comparePartitionStage.tag = "15_ComparePartitionFS";
        comparePartitionStage.raceId = 1073;
        comparePartitionStage.raceType = 93;
        comparePartitionStage.commandType = FotaCommandType.ComparePartition;
        concurrentLinkedQueue.offer(comparePartitionStage);
    }

    /**
     * Partner counterpart of queueAgentFlash: task 2 first, variant 1, partition 3 and task 6,
     * with ErasePartitionStage and FinishPartnerStage in place of flash and finish, then
     * ResetStage and state 785 for variant 1.
     */
    public final void queuePartnerFlash() {
        this.commandQueue.offer(new AirohaCommandTask(this, 2));
        this.commandQueue.offer(new SelectRoleCommand(this, new RoleArgs[]{new RoleArgs((byte) 0)}, 1));
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(this.partnerBinFile);
        } catch (FileNotFoundException e) {
            this.eventDispatcher.notifyError(FotaCommandType.None, FotaErrorType.EXCEPTION, e.getMessage());
            this.commandQueue.clear();
            return;
        }
        CompareStage compareStage = new CompareStage(this, fileInputStream, 1);
        EraseStage eraseStage = new EraseStage(this, 1);
        PartitionCommand partitionCommand = new PartitionCommand(this, 3);
        AirohaCommandTask airohaCommandTask = new AirohaCommandTask(this, 6);
        ErasePartitionStage erasePartitionStage = new ErasePartitionStage(this);
        FinishPartnerStage finishPartnerStage = new FinishPartnerStage(this);
        ResetStage resetStage = new ResetStage(this);
        WriteStateCommand writeStateCommand = new WriteStateCommand(this, 785, 1);
        // The same group pattern as the agent flow, so a compare or erase result can drop the
        // partner erase and partition-erase stages.
        compareStage.addToGroup(StageGroup.Compare_stages, eraseStage);
        compareStage.addToGroup(StageGroup.CompareErase_stages, eraseStage);
        compareStage.addToGroup(StageGroup.CompareErase_stages, erasePartitionStage);
        eraseStage.addToGroup(StageGroup.Erase_stages, erasePartitionStage);
        eraseStage.addToGroup(StageGroup.All_stages, erasePartitionStage);
        eraseStage.addToGroup(StageGroup.All_stages, finishPartnerStage);
        byte[] payload = {(byte) -1};
        this.commandQueue.offer(new SendCommand(this, payload, 1));
        this.commandQueue.offer(airohaCommandTask);
        this.commandQueue.offer(compareStage);
        this.commandQueue.offer(eraseStage);
        this.commandQueue.offer(partitionCommand);
        this.commandQueue.offer(erasePartitionStage);
        this.commandQueue.offer(finishPartnerStage);
        this.commandQueue.offer(resetStage);
        this.commandQueue.offer(writeStateCommand);
    }

    /**
     * Partner file-system sequence ending with a relay stage that wraps the agent compare
     * (1073/93) in a 3329/93 command, the same wrapping queryRofsVersion uses for its relay query.
     */
    public final void queuePartnerCompareFileSystem() {
        this.commandQueue.offer(new AirohaCommandTask(this, 2));
        this.commandQueue.offer(new SelectRoleCommand(this, new RoleArgs[]{new RoleArgs((byte) 1)}, 1));
        InputStream stream = openFileSystemStream();
        if (stream == null) {
            this.commandQueue.clear();
            return;
        }
        CompareStage compareStage = new CompareStage(this, stream, 1);
        EraseStage eraseStage = new EraseStage(this, 1);
        PartitionCommand partitionCommand = new PartitionCommand(this, 3);
        ErasePartitionStage erasePartitionStage = new ErasePartitionStage(this);
        FinishPartnerStage finishPartnerStage = new FinishPartnerStage(this);
        compareStage.addToGroup(StageGroup.Compare_stages, eraseStage);
        compareStage.addToGroup(StageGroup.CompareErase_stages, eraseStage);
        compareStage.addToGroup(StageGroup.CompareErase_stages, erasePartitionStage);
        eraseStage.addToGroup(StageGroup.Erase_stages, erasePartitionStage);
        eraseStage.addToGroup(StageGroup.All_stages, erasePartitionStage);
        eraseStage.addToGroup(StageGroup.All_stages, finishPartnerStage);
        byte[] payload = {(byte) -1};
        this.commandQueue.offer(new SendCommand(this, payload, 1));
        this.commandQueue.offer(compareStage);
        this.commandQueue.offer(eraseStage);
        this.commandQueue.offer(partitionCommand);
        this.commandQueue.offer(erasePartitionStage);
        this.commandQueue.offer(finishPartnerStage);
        ConcurrentLinkedQueue concurrentLinkedQueue = this.commandQueue;
        ComparePartitionRelayStage comparePartitionRelayStage = new ComparePartitionRelayStage(this);
        comparePartitionRelayStage.tag = "25_ComparePartitionFSRelay";
        comparePartitionRelayStage.raceId = 3329;
        comparePartitionRelayStage.raceType = 93;
        comparePartitionRelayStage.relayRaceId = 1073;
        comparePartitionRelayStage.relayRaceType = 93;
        comparePartitionRelayStage.isRelay = true;
        comparePartitionRelayStage.commandType = FotaCommandType.ComparePartition;
        concurrentLinkedQueue.offer(comparePartitionRelayStage);
    }

    /**
     * Partition 0, plus task 11 when a partner is present.
     */
    public final void queuePrepareAgent() {
        this.commandQueue.offer(new PartitionCommand(this, 0));
        if (!this.isAgentOnly) {
            this.commandQueue.offer(new AirohaCommandTask(this, 11));
        }
    }

    /**
     * Task 2 and partition 1, plus task 12 when a partner is present.
     */
    public final void queuePrepareDualPartition() {
        this.commandQueue.offer(new AirohaCommandTask(this, 2));
        this.commandQueue.offer(new PartitionCommand(this, 1));
        if (!this.isAgentOnly) {
            this.commandQueue.offer(new AirohaCommandTask(this, 12));
        }
    }

    // endregion

    public final void queryRofsVersion(DeviceRole2 role) {
        // AGENT queues only the direct query and PARTNER only the relay; a role that is neither
        // queues both, and the queue then starts.
        logger.d("Airoha1562FotaMgr", "getRofsVersion: " + role);
        resetCommandQueue();
        if (role != DeviceRole2.PARTNER) {
            ConcurrentLinkedQueue concurrentLinkedQueue = this.commandQueue;
            AirohaCommandTask obj = new AirohaCommandTask(this, 3, false);
            obj.tag = "00_GetRofsVersion";
            obj.raceId = 7426;
            obj.raceType = 91;
            obj.commandType = FotaCommandType.GetRofsVersion;
            concurrentLinkedQueue.offer(obj);
        }
        if (role != DeviceRole2.AGENT) {
            ConcurrentLinkedQueue concurrentLinkedQueue2 = this.commandQueue;
            AirohaCommandTask obj2 = new AirohaCommandTask(this, 4, false);
            obj2.tag = "GetRofsVersionRelay";
            obj2.raceId = 3329;
            obj2.raceType = 93;
            obj2.relayRaceId = 7426;
            obj2.relayRaceType = 91;
            obj2.isRelay = true;
            obj2.commandType = FotaCommandType.GetRofsVersion;
            concurrentLinkedQueue2.offer(obj2);
        }
        runNextStage();
    }

    /**
     * Maps a single-mode state reply to the next action; dual mode ignores it. Example: 529 right
     * after start, with isPendingStart true, clears the flag and begins StartFota, but later it
     * reports Commit and waits for the user; 546 does the same with RestoreNewFileSystem and
     * Reset.
     */
    public final void handleQueriedState(int queryState) {
        MultiListenerMgr errorNotifier = this.progressListener;
        MultiListenerMgr dispatcher = this.eventDispatcher;
        this.logger.d("AirohaFotaMgrEx1562", "handleQueriedStates()");
        this.logger.d("AirohaFotaMgrEx1562", "queryState= " + queryState);
        if (this.isDualMode) {
            return;
        }
        switch (queryState) {
            case 257:
                if (!this.isNeedToUpdateFs) {
                    if (this.isFotaCompleted) {
                        // Task 5 is queued but not started here.
                        this.commandQueue.offer(new AirohaCommandTask(this, 5));
                        notifySingleAction(SingleFotaAction.FotaComplete);
                        return;
                    }
                    notifySingleAction(SingleFotaAction.StartFota);
                } else {
                    dispatcher.notifySingleActionUpdate(SingleFotaAction.RestoreNewFileSystem);
                    notifySingleAction(SingleFotaAction.RestoreNewFileSystem);
                }
                return;
            case 258:
                // 258 ends the update with DEVICE_CANCELLED_FOTA_FAIL and starts nothing.
                errorNotifier.notifyFotaError(FotaErrorType.DEVICE_CANCELLED_FOTA_FAIL);
                return;
            case 529:
                if (isPendingStart) {
                    isPendingStart = false;
                    notifySingleAction(SingleFotaAction.StartFota);
                    return;
                }
                dispatcher.notifySingleActionUpdate(SingleFotaAction.Commit);
                errorNotifier.notifyWaitingForAction();
                return;
            case 546:
                if (isPendingStart) {
                    isPendingStart = false;
                    notifySingleAction(SingleFotaAction.RestoreNewFileSystem);
                    return;
                }
                dispatcher.notifySingleActionUpdate(SingleFotaAction.Reset);
                errorNotifier.notifyWaitingForAction();
                return;
            // 65535 acts only while a queue is running or an action was chosen: after a Reset it
            // means done, and otherwise a new StartFota begins.
            case 65535:
                if (isQueueRunning || SingleFotaAction.UNKNOWN != this.singleAction) {
                    if (SingleFotaAction.Reset == this.singleAction) {
                        notifySingleAction(SingleFotaAction.FotaComplete);
                        return;
                    } else {
                        notifySingleAction(SingleFotaAction.StartFota);
                        return;
                    }
                }
                return;
            default:
                // Any unlisted state starts a fresh update.
                notifySingleAction(SingleFotaAction.StartFota);
                return;
        }
    }

    /**
     * Splits the bar into a first phase sized by firstPhaseTotals and a second sized by
     * secondPhaseTotals for the role. Example: totals 30 and 70 give splitPercent = 30/(70+30)*100
     * = 30. Flash and partition-erase stages then get ProgressRange(0, 30, 3) and finish stages
     * ProgressRange(30, 69, 3), while commit, reset and compare-partition stages share
     * ProgressRange(99, 1, 3).
     */
    public final void notifyStageProgress(DeviceRole2 role, AirohaCommand stage, int remaining, int mainTotal) {
        byte roleId = role.getId();
        int secondaryTotal = AirohaCommand.firstPhaseTotals[roleId];
        int[] phaseTotals = AirohaCommand.secondPhaseTotals;
        // Share of the overall percentage taken by the first phase
        int splitPercent;
        // With a first-phase total of 0 or 1 the split is 0, and the flash and partition-erase
        // branches are skipped.
        if (secondaryTotal > 1) {
            float total = secondaryTotal;
            splitPercent = (int) (total / (phaseTotals[roleId] + total) * 100.0F);
        } else {
            splitPercent = 0;
        }
        boolean isFlashProgress = stage instanceof FlashStage;
        ProgressRange range;
        if (isFlashProgress && secondaryTotal > 1) {
            range = new ProgressRange(0, splitPercent, 3);
        } else if (stage instanceof FinishStage) {
            range = new ProgressRange(splitPercent, 99 - splitPercent, 3);
        } else if (stage instanceof ErasePartitionStage && secondaryTotal > 1) {
            range = new ProgressRange(0, splitPercent, 3);
        } else if (stage instanceof FinishPartnerStage) {
            range = new ProgressRange(splitPercent, 99 - splitPercent, 3);
        } else if (stage instanceof CommitStage) {
            range = new ProgressRange(99, 1, 3);
        } else if (stage instanceof ResetStage) {
            range = new ProgressRange(99, 1, 3);
        } else if (stage instanceof ComparePartitionStage) {
            range = new ProgressRange(99, 1, 3);
        } else if (stage instanceof ComparePartitionRelayStage) {
            range = new ProgressRange(99, 1, 3);
        } else {
            range = new ProgressRange(-1, 0, 3);
        }
        int percentageWeight = range.span;
        int rangeStart = range.start;
        // A negative start means the stage has no progress slot, and nothing is reported.
        if (rangeStart >= 0) {
            int progressOverlapPercent;
            if (!isFlashProgress && !(stage instanceof ErasePartitionStage)) {
                float converted;
                if (!(stage instanceof FinishStage) && !(stage instanceof FinishPartnerStage)) {
                    converted = (float) remaining / mainTotal * percentageWeight + rangeStart;
                } else {
                    // Example for a finish stage with phase total 70, mainTotal 70, remaining 35,
                    // span 69 and start 30: 35/70*69+30 = 64.5, truncated to 64.
                    int phaseTotal = phaseTotals[roleId];
                    converted = (float) (remaining + (phaseTotal - mainTotal)) / phaseTotal * percentageWeight + rangeStart;
                }
                progressOverlapPercent = (int) converted;
            } else {
                // Example with first-phase total 30, mainTotal 30, remaining 10, span 30 and start
                // 0: (10+0)/30*30+0 = 10.
                progressOverlapPercent = (int) ((float) (remaining + (secondaryTotal - mainTotal)) / secondaryTotal * percentageWeight + rangeStart);
            }
            DualFotaAction dualFotaAction = this.dualAction;
            // Progress is published only while an update or file-system restore is the active
            // action, not during commit, reset or cancel.
            if (dualFotaAction == DualFotaAction.StartFota || dualFotaAction == DualFotaAction.RestoreNewFileSystem || (this.singleAction == SingleFotaAction.StartFota || this.singleAction == SingleFotaAction.RestoreNewFileSystem)) {

                // When a file-system image must also be written, each image takes half of the bar.
                // The value is halved and, with no primary path but a file-system path, moved into
                // the upper half: 64 becomes 32, or 82 with the offset.
                if (this.isNeedToUpdateFs) {
                    String str = this.fileSystemPath;
                    if (str != null || this.isAgentOnly) {
                        progressOverlapPercent /= 2;
                        if (this.primaryFilePath == null && str != null) {
                            progressOverlapPercent += 50;
                        }
                    }
                }
                this.logger.d("AirohaFotaMgrEx1562", "role:" + role + ", convertedProgress: " + progressOverlapPercent);
                this.progressListener.notifyProgress(progressOverlapPercent, role);
            }
        }
    }

    /**
     * FotaComplete is only recorded, and TwsCommit on an agent-only device is ignored so the user
     * can trigger the commit. Any other action is recorded and, if flashing is allowed, copied to
     * dualFotaConfig and run by an ActionRunnable posted 1000 ms later.
     */
    public final void notifyDualAction(DualFotaAction dualFotaAction) {
        this.logger.d("AirohaFotaMgrEx1562", "notifyDualAction");
        logger.d("AirohaFotaMgrEx1562", "actionEnum= " + dualFotaAction);
        logger.d("AirohaFotaMgrEx1562", "mActingDualAction= " + this.dualAction);
        logger.d("AirohaFotaMgrEx1562", "gIsDoingCommit= " + AirohaCommand.isDoingCommit);
        DualFotaAction dualFotaAction2 = DualFotaAction.FotaComplete;

        if (dualFotaAction2 == dualFotaAction) {
            this.dualAction = dualFotaAction;
            logger.d("AirohaFotaMgrEx1562", "wait for reset FOTA state");
        } else if (DualFotaAction.TwsCommit == dualFotaAction && this.isAgentOnly) {
            logger.d("AirohaFotaMgrEx1562", "wait for user trigger commit");
        } else {
            this.dualAction = dualFotaAction;
            logger.d("AirohaFotaMgrEx1562", "mIsFlashOperationAllowed= " + this.isFlashAllowed);
            if (!this.isFlashAllowed) {
                this.progressListener.notifyFotaError(FotaErrorType.INTERRUPTED);
            } else {
                this.dualFotaConfig.action = this.dualAction;
                this.handler.postDelayed(new ActionRunnable(2, this, dualFotaAction), 1000L);
            }
        }
    }

    public final void notifySingleAction(SingleFotaAction singleFotaAction) {
        this.logger.d("AirohaFotaMgrEx1562", "actionEnum= " + singleFotaAction);
        this.logger.d("AirohaFotaMgrEx1562", "mActingSingleAction= " + this.singleAction);
        SingleFotaAction singleFotaAction2 = SingleFotaAction.FotaComplete;

        // FotaComplete is only recorded; Commit on an agent-only device leaves singleAction
        // unchanged so the user can trigger it.
        if (singleFotaAction2 == singleFotaAction) {
            this.singleAction = singleFotaAction;
            logger.d("AirohaFotaMgrEx1562", "wait for reset FOTA state");
        } else if (SingleFotaAction.Commit == singleFotaAction && this.isAgentOnly) {
            logger.d("AirohaFotaMgrEx1562", "wait for user trigger commit");
        } else {
            this.singleAction = singleFotaAction;
            logger.d("AirohaFotaMgrEx1562", "mIsFlashOperationAllowed= " + this.isFlashAllowed);
            if (!this.isFlashAllowed) {
                this.progressListener.notifyFotaError(FotaErrorType.INTERRUPTED);
            } else {
                this.fotaStatus.action = this.singleAction;
                this.handler.postDelayed(new ManagerRunnable(this, 6), 1000L);
            }
        }
    }

    /**
     * Fills the shared fotaInfo object in place and passes that same instance to every non-null
     * listener.
     */
    public final void notifySingleFotaInfo(String deviceName, String deviceAddress) {
        logger.d("Airoha1562FotaMgr", "notifySingleFotaInfo");
        this.fotaInfo.deviceName = deviceName;
        this.fotaInfo.deviceAddress = deviceAddress;
        this.fotaInfo.roleCode = this.fotaRoleCode;
        MultiListenerMgr multiListenerMgr = this.eventDispatcher;
        for (FotaListener listener : (Collection<FotaListener>) multiListenerMgr.listeners.values()) {
            if (listener != null) {
                listener.onSingleFotaInfo(this.fotaInfo);
            }

        }
    }

    /**
     * Clears the file-system flag, then queues, after task 2, both variants (0 and 1, as in the
     * flash builders) of: a one-byte reclaim and a zero-byte write to key 14848, role selection,
     * sends 4/5 and 2/3, tasks 0/1, partitions 0/1 and sends 6/7.
     */
    public final void queryDualFotaInfo2() {
        logger.d("Airoha1562FotaMgr", "queryDualFotaInfo()");
        resetCommandQueue();
        this.isDualMode = true;
        logger.d("Airoha1562FotaMgr", "reset mIsNeedToUpdateFileSystem = false");
        this.isNeedToUpdateFs = false;
        this.commandQueue.offer(new AirohaCommandTask(this, 2));
        this.commandQueue.offer(new ReclaimNvkeyCommand(this, (short) 1, 0));
        this.commandQueue.offer(new WriteDataCommand(this, 14848, new byte[]{0}, 0));
        this.commandQueue.offer(new ReclaimNvkeyCommand(this, (short) 1, 1));
        this.commandQueue.offer(new WriteDataCommand(this, 14848, new byte[]{0}, 1));
        byte[] payload = {(byte) -1};
        RoleArgs[] roleArgs = createRoleArgs();
        this.commandQueue.offer(new SelectRoleCommand(this, roleArgs, 0));
        this.commandQueue.offer(new SelectRoleCommand(this, roleArgs, 1));
        this.commandQueue.offer(new SendCommand(this, payload, 4));
        this.commandQueue.offer(new SendCommand(this, payload, 5));
        this.commandQueue.offer(new SendCommand(this, payload, 2));
        this.commandQueue.offer(new SendCommand(this, payload, 3));
        this.commandQueue.offer(new AirohaCommandTask(this, 0));
        this.commandQueue.offer(new AirohaCommandTask(this, 1));
        this.commandQueue.offer(new PartitionCommand(this, 0));
        this.commandQueue.offer(new PartitionCommand(this, 1));
        this.commandQueue.offer(new SendCommand(this, payload, 6));
        this.commandQueue.offer(new SendCommand(this, payload, 7));
        runNextStage();
    }

    /**
     * The role id is taken from AGENT, so the variant 0 sequence is queued: the agent half of
     * queryDualFotaInfo2 without task 2.
     */
    public final void querySingleFotaInfo2() {
        DeviceRole2 deviceRole22 = DeviceRole2.AGENT;
        byte id = deviceRole22.getId();
        logger.d("Airoha1562FotaMgr", "querySingleFotaInfo()");
        resetCommandQueue();
        this.isDualMode = false;
        logger.d("Airoha1562FotaMgr", "reset mIsNeedToUpdateFileSystem = false");
        this.isNeedToUpdateFs = false;
        if (id == deviceRole22.getId()) {
            this.commandQueue.offer(new ReclaimNvkeyCommand(this, (short) 1, 0));
            this.commandQueue.offer(new WriteDataCommand(this, 14848, new byte[]{0}, 0));
            RoleArgs[] roleArgs = createRoleArgs();
            this.commandQueue.offer(new SelectRoleCommand(this, roleArgs, 0));
            this.commandQueue.offer(new AirohaCommandTask(this, 0));
            byte[] payload = {(byte) -1};
            this.commandQueue.offer(new SendCommand(this, payload, 4));
            this.commandQueue.offer(new SendCommand(this, payload, 2));
            this.commandQueue.offer(new PartitionCommand(this, 0));
            this.commandQueue.offer(new SendCommand(this, payload, 6));
        }
        if (id == DeviceRole2.PARTNER.getId()) {
            this.commandQueue.offer(new AirohaCommandTask(this, 2));
            this.commandQueue.offer(new ReclaimNvkeyCommand(this, (short) 1, 1));
            this.commandQueue.offer(new WriteDataCommand(this, 14848, new byte[]{0}, 1));
            RoleArgs[] roleArgs2 = createRoleArgs();
            this.commandQueue.offer(new SelectRoleCommand(this, roleArgs2, 1));
            this.commandQueue.offer(new AirohaCommandTask(this, 1));
            byte[] payload2 = {(byte) -1};
            this.commandQueue.offer(new SendCommand(this, payload2, 5));
            this.commandQueue.offer(new SendCommand(this, payload2, 3));
            this.commandQueue.offer(new PartitionCommand(this, 1));
            this.commandQueue.offer(new SendCommand(this, payload2, 7));
        }
        runNextStage();
    }

    /**
     * Clearing before replacing empties the old queue for anyone still holding it; later offers
     * and polls use the fresh instance.
     */
    public final void resetCommandQueue() {
        ConcurrentLinkedQueue obj = this.commandQueue;
        if (obj != null) {
            obj.clear();
        }
        this.commandQueue = new ConcurrentLinkedQueue();
    }

    /**
     * Bypasses the stage loop: each cancel command is prepared, serialized with toBytes((byte) 0)
     * and written straight to the session, and then the session is released. Any exception is
     * logged and swallowed, so a failed send leaves the remaining commands unsent.
     */
    public final void sendCancelCmdByReason2(byte stopReason) {
        logger.d("Airoha1562FotaMgr", "sendCancelCmdByReason(): stopReason= " + ((int) stopReason));
        try {
            AirohaCommand airohaCommand = this.currentStage;
            if (airohaCommand != null) {
                airohaCommand.stop();
            }
            ConcurrentLinkedQueue concurrentLinkedQueue = this.commandQueue;
            if (concurrentLinkedQueue != null) {
                concurrentLinkedQueue.clear();
            }

            cleanForStop2();

            byte[] payload = {-1};
            // Dual mode first sends the dual cancel stage and the partner reset for variant 1.
            // Both modes then send the cancel command and, with a partner, the reset for variant
            // 0; stopReason is carried into both cancel commands.
            if (this.isDualMode) {
                CancelStage cancelStage = new CancelStage(this, payload, stopReason);

                cancelStage.prepare();
                byte[] bArr = cancelStage.raceCommand.toBytes((byte) 0);
                this.fotaConnection.send(bArr);
                if (!this.isAgentOnly) {

                    ResetPartnerCommand resetPartnerCommand = new ResetPartnerCommand(this, 1);

                    resetPartnerCommand.prepare();
                    byte[] bArr2 = resetPartnerCommand.raceCommand.toBytes((byte) 0);
                    this.fotaConnection.send(bArr2);
                }
            }

            CancelCommand cancelCommand = new CancelCommand(this, payload, stopReason);
            cancelCommand.prepare();
            byte[] bArr3 = cancelCommand.raceCommand.toBytes((byte) 0);
            this.fotaConnection.send(bArr3);
            if (!this.isAgentOnly) {
                ResetPartnerCommand resetPartnerCommand2 = new ResetPartnerCommand(this, 0);
                resetPartnerCommand2.prepare();
                byte[] bArr4 = resetPartnerCommand2.raceCommand.toBytes((byte) 0);
                this.fotaConnection.send(bArr4);
            }
            this.fotaConnection.release("AirohaFOTA");
        } catch (Exception e) {
            logger.e(e);
        }

    }

    /**
     * Single-mode paths; leftFilePath is cleared, and notifyStageProgress reads primaryFilePath
     * and fileSystemPath to decide how to split progress.
     */
    public final void setFilePaths(String filePath, String fileSystemPath) {
        logger.d("AirohaFotaMgrEx1562", "setFilePath");
        logger.d("AirohaFotaMgrEx1562", "binFilePath = " + filePath);
        logger.d("AirohaFotaMgrEx1562", "fileSystemPath = " + fileSystemPath);
        this.primaryFilePath = filePath;
        this.leftFilePath = null;
        this.fileSystemPath = fileSystemPath;
    }

    // Set dual file paths
    public final void setDualFilePaths(String rightFilePath, String leftFilePath, String fileSystemPath) {
        logger.d("AirohaFotaMgrEx1562", "setFilePath");
        logger.d("AirohaFotaMgrEx1562", "rightFilePath = " + rightFilePath);
        logger.d("AirohaFotaMgrEx1562", "leftFilePath = " + leftFilePath);
        logger.d("AirohaFotaMgrEx1562", "fileSystemPath = " + fileSystemPath);
        this.primaryFilePath = rightFilePath;
        this.leftFilePath = leftFilePath;
        this.fileSystemPath = fileSystemPath;
    }

}
