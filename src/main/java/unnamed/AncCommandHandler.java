/*
 * Queues the ANC (active noise control) commands a subclass produces and hands them to the
 * manager's scheduler one poll at a time, then matches incoming packets against the expected
 * command id and opcode and records the status. The subclass fills cmdQueue in fillCmdQueue and
 * interprets replies in handleResponse. The order of calls is initCmdQueue, then getData for each
 * scheduler pull, then onPacketReceived. A timer on the manager bounds the wait for each reply,
 * and retry refills the queue and reposts work up to three times.
 */
package unnamed;

import com.airoha.liblogger.AirohaLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs as a high-priority scheduled command under the shared locker key, so the scheduler pulls
 * its bytes through getData.
 */
public abstract class AncCommandHandler implements PrioritizedCommand {

    public String tag = "AirohaAncStage1568";
    public final AirohaLogger logger = AirohaLogger.getInstance();
    public final MultiListenerMgr config;
    public final AdvancedStageQueue manager;
    // ---- Queues ----
    public final ConcurrentLinkedQueue cmdQueue;
    public final LinkedHashMap pendingMap;
    /**
     * Counts calls to retry; the fourth and later calls return false without reposting.
     */
    public int retryCount = 0;
    /**
     * Holds -1 until a matched response sets it from the packet.
     */
    public byte statusCode = -1;
    /**
     * Becomes true only when the last matched response carried status 0x00; it is cleared first on
     * every matched packet.
     */
    public volatile boolean respSuccess;
    /**
     * Matched against the dataId of incoming packets; packets with any other id are dropped before
     * parsing.
     */
    public int expectedCmdId = 0;
    // ======= Expected Match Settings =======
    public byte expectedOpcode = 0x5B;
    /**
     * Number of commands queued by the first fill, recorded before any command is polled.
     */
    public int initQueueSize = 0;

    // ---- Priority ----
    public final PriorityLevel priority = PriorityLevel.High;
    /**
     * Set by getData whenever a polled command needs a reply.
     */
    public boolean awaitingRsp = false;
    /**
     * Chooses the parse path: when true, replies carry an 8-byte outer header and the inner frame
     * must match expectedFramedOpcode and expectedMagic.
     */
    public boolean hasHeader = false;
    public int expectedMagic = 0x0D01;
    public byte expectedFramedOpcode = 0x5D;

    public AncCommandHandler(AdvancedStageQueue manager) {
        DeviceRole role = DeviceRole.AGENT;
        new HashMap<>();
        new HashMap<>();
        this.manager = manager;
        this.config = manager.listeningMgr;
        this.cmdQueue = new ConcurrentLinkedQueue<>();
        this.pendingMap = new LinkedHashMap<>();
        this.expectedOpcode = 0x5B;
        // Replaces the default tag so log lines name the concrete subclass.
        tag = this.getClass().getSimpleName(); // Use the concrete class name as tag

    }

    /**
     * Must add CommandPacket2 instances to cmdQueue, because getData casts each polled element to
     * that type.
     */
    public abstract void fillCmdQueue();

    public abstract void handleResponse(int cmdId, byte[] data, byte statusCode, int opcode);

    /**
     * Pairs the command with the manager's default device, or with a placeholder entry of type 6
     * and index -1 when no default device is set.
     */
    public final ChainedPacket wrapCommand(CommandPacket2 command) {
        DeviceEntry dev = this.manager.defaultDevice;
        if (dev != null) {
            return new ChainedPacket(dev, command);
        } else {
            DeviceEntry mDevInfo = new DeviceEntry();
            mDevInfo.type = 6;
            mDevInfo.index = -1;
            return new ChainedPacket(mDevInfo, command);
        }
    }

    /**
     * Refills the queue only if it has drained, so commands still waiting are resent rather than
     * duplicated.
     */
    public final boolean retry() {
        if (++retryCount <= 3) {
            if (cmdQueue.isEmpty()) {
                fillCmdQueue();
            }
            logger.d(tag, "start to retry");
            manager.handler.post(new TaskRunner(this,11));
            return true;
        }
        return false;
    }

    /**
     * Parses only packets whose dataId and type match the expected values, then extracts the
     * status byte and passes the frame to handleResponse.
     */
    public final void onPacketReceived(int dataId, byte[] result, int type) {
        LogUtils.logBytes(result,"", new StringBuilder("Rx packet: "),logger,tag);
        // Check expected matching
        if (dataId != expectedCmdId || type != expectedOpcode) {
            return;
        }
        respSuccess = false;
        if (hasHeader) {
            // Strip the 8-byte outer header
            byte[] trimmedData = Arrays.copyOfRange(result, 8, result.length);
            byte mOpCode = trimmedData[1];
            int mCmdId = PacketParser.readCmdId(trimmedData);
            // Validate Packet structure
            if (mOpCode != expectedFramedOpcode ) return;
            if(mCmdId != expectedMagic){
                return;
            }
            // Extract status
            statusCode = PacketParser.readStatus(mCmdId, trimmedData);
            handleResponse(mCmdId, trimmedData, statusCode, mOpCode);
        } else {
            // Status sits at offset 8 for data ids 0x900 and 0x901 and at offset 6 for every other
            // id.
            if (dataId == 0x900 || dataId == 0x901) {
                statusCode = result[8];
            } else {
                statusCode = result[6];
            }
            handleResponse(dataId, result, statusCode, type);
        }
        // Status code check
        if (statusCode == 0x00) {
            respSuccess = true;
        } else {
            respSuccess = false;
        }
        LogUtils.logValue(new StringBuilder("mStatusCode ="), statusCode, logger, tag);
        LogUtils.logFlag(new StringBuilder("mIsRespSuccess ="), respSuccess, logger, tag);
    }

    /**
     * Checks the inner frame when hasHeader is set and the given ids otherwise; packets shorter
     * than 9 bytes and any parsing exception yield false.
     */
    public boolean isValidResponse(int cmdId, int opCode, byte[] data) {
        try {
            int mCmdId = cmdId;
            int mOpCode = opCode;
            if (hasHeader) {
            if (data.length < 9) return false;
            // Strip the 8-byte outer header
            byte[] trimmedData = Arrays.copyOfRange(data, 8, data.length);
            mOpCode = trimmedData[1];
            mCmdId = PacketParser.readCmdId(trimmedData);
            // Validate Packet structure
            if (mOpCode != expectedFramedOpcode ) return false;
            if(mCmdId != expectedMagic){
                return false;
            }
             } else {
                if (mOpCode != expectedOpcode) return false;
                if (mCmdId != expectedCmdId) return false;
            }
            return true;
        } catch (Exception e) {
            logger.e(e);
            return false;
        }
    }

    public final void sendCmdToScheduler() {
        logger.d(tag, "pollCmdQueue: sendToScheduler");
        // Each call submits this handler once, and each submission later leads to one getData
        // poll.
        this.manager.scheduler.submit(this);
    }

    @Override
    public final byte[] getData() {
        logger.d(tag,"getData()");
        // Returns null once the queue is empty, so extra scheduler pulls send nothing.
        CommandPacket2 cmd = (CommandPacket2) this.cmdQueue.poll();
        if (null != cmd) {
            boolean needRsp = cmd.requiresResponse();
            if (needRsp) {
                awaitingRsp = true;
                // Start the response timer of the manager
                AdvancedStageQueue manager = this.manager;
                ReentrantLock lock = manager.timerLock;
                AirohaLogger mgrLogger = manager.logger;
                mgrLogger.d("AirohaAncMgr", "startRspTimer()");
                boolean locked = false;
                try {
                    // Tries the lock at once and then waits up to 3000 ms; if the lock is still
                    // not acquired, no timer is started for this command.
                    if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        locked = true;
                        // Cancels any earlier timer first, so only one response timeout is pending
                        // at a time.
                        manager.stopRspTimer();
                        manager.rspTimer = new Timer();
                        ManagerTimerTask timerTask = manager.rspTimerTask = new ManagerTimerTask(manager, 2);
                        manager.rspTimer.schedule(timerTask, manager.rspTimeoutMs);
                        mgrLogger.d("AirohaAncMgr", "Rsp Timer started with timeout(ms): " + manager.rspTimeoutMs);
                    }
                } catch (Exception e) {
                    mgrLogger.e(e);
                } finally {
                    if (locked) {
                        lock.unlock();
                    }
                }
            }
            return cmd.build((byte) 0);
        } else {
            logger.d(tag, "getData(): cmd is null");
            return null;
        }
    }

    @Override
    public final String getLockerKey() {
        return "AirohaANC";
    }

    @Override
    public final PriorityLevel getPriority() {
        return priority;
    }

    /**
     * Fills the queue, records its size and primes the scheduler.
     */
    public final void initCmdQueue() {
        fillCmdQueue();
        ConcurrentLinkedQueue cmdQueue = this.cmdQueue;
        //为cmdQueue填充需要处理的Cmd
        this.initQueueSize = cmdQueue.size();
        logger.d(tag, "mInitQueueSize: " + initQueueSize);
        if (cmdQueue.size() == 0) {
            return;
        }
        int queueSize = cmdQueue.size();
        // With two or more commands queued, four submissions are made at once; for example, with 3
        // commands the fourth getData call returns null.
        if (queueSize >= 2) {
            final int PRE_POLL_CMD_SIZE = 4;
            logger.d(tag, " PrePollSize = " + 4);
            for (int i = 0; i < PRE_POLL_CMD_SIZE; i++) {
                sendCmdToScheduler();
            }
        } else {
            sendCmdToScheduler();
        }
    }
}
