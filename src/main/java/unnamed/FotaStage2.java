package unnamed;

import com.airoha.liblogger.AirohaLogger;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One stage of a FOTA run. execute() queues the stage's packets in outQueue (and keeps them in
 * packetsByKey); they go out one at a time, each reply (RACE id commandId, type raceType, status
 * at byte 6) goes to handleResponse, and the stage is over when isCompleted(). A stage that queues
 * nothing does its work in execute() and is over at once. The statics are shared by the stages of a
 * run: the FOTA partition of each side and its blocks (left is the agent's image when the agent is
 * the left side), and the counts the overall progress is spread over.
 */
public abstract class FotaStage2 extends FotaStage {
    /** Erase length of one block, as the erase request carries it. */
    public static final byte[] PLACEHOLDER_ADDRESS = ByteUtils.toBytes(4096);
    public static final int[] partitionAddress = new int[2];
    public static final int[] partitionLength = new int[2];
    public static LinkedHashMap leftMap = new LinkedHashMap();
    public static LinkedHashMap rightMap = new LinkedHashMap();
    public static int stepTotal;
    public static int agentSize;
    public static int partnerSize;
    public static int stageDelay;
    public static short transmitInterval;

    public final DeviceSession session;
    public final AirohaLogger logger = AirohaLogger.getInstance();
    public final ConcurrentLinkedQueue outQueue = new ConcurrentLinkedQueue();
    public final LinkedHashMap packetsByKey = new LinkedHashMap();
    public int commandId;
    public int raceType = 0x5D;
    public String stageName = getClass().getSimpleName();
    /** The device first acknowledges with a 0x5B response, then sends the result. */
    public boolean needsAck;
    public int responseCount;
    public int currentIndex;
    public int waitingRespCount;
    public int packetCount;
    public int retryCount;
    public int timeoutMs = 5000;
    public StageGroup skipType = StageGroup.None;
    /** Set when a reply ends the run. */
    public FotaResult errorCode;

    protected FotaStage2(DeviceSession session) {
        this.session = session;
    }

    public abstract void execute();

    /** Takes one reply; false when it is not this stage's or was taken before. */
    public abstract boolean handleResponse(byte[] packet, byte status, int raceType);

    public boolean isCompleted() {
        for (Object packet : this.packetsByKey.values()) {
            if (!((FotaPacket) packet).isDone()) {
                return false;
            }
        }
        return true;
    }

    public String describeResponse(int raceId, int length, byte[] response) {
        return "rsp = " + this.stageName + ", race_id = 0x" + ByteUtils.shortToHex((short) raceId)
                + ", length = " + length + ", status = 0x" + ByteUtils.byteToHex(response[6]);
    }

    public void start() {
        this.logger.d(this.stageName, "function = start()");
        this.outQueue.clear();
        this.packetsByKey.clear();
        this.currentIndex = 0;
        this.waitingRespCount = 0;
        this.responseCount = 0;
        this.retryCount = 0;
        execute();
        this.packetCount = this.outQueue.size();
        sendNext();
    }

    /** Nothing more of this stage is sent. */
    public void stop() {
        this.outQueue.clear();
    }

    public void sendNext() {
        FotaPacket packet = (FotaPacket) this.outQueue.poll();
        if (packet == null) {
            return;
        }
        if (stageDelay > 0) {
            try {
                Thread.sleep(stageDelay);
            } catch (InterruptedException e) {
                this.logger.e(e);
            }
        }
        this.currentIndex++;
        this.waitingRespCount++;
        this.session.getConnection().send(packet.getRaw());
        if (this.session.isLongPacketMode()) {
            this.session.startLongPacketTimer();
        } else {
            this.session.startRespTimer();
        }
    }

    /** Sends again what got no good reply. */
    public void retry() {
        this.retryCount++;
        this.logger.d(this.stageName, "function = retry(" + this.retryCount + ")");
        for (Object packet : this.packetsByKey.values()) {
            if (!((FotaPacket) packet).isDone() && !this.outQueue.contains(packet)) {
                this.outQueue.offer(packet);
            }
        }
        this.waitingRespCount = 0;
        sendNext();
    }

    public boolean isRetryFailed() {
        return this.retryCount >= Math.max(1, this.session.getAgentStage().retries);
    }
}
