package unnamed;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The RACE frames of a link as a FOTA manager's stage queue takes them (kind 3: the relay FOTA
 * manager). A device cancel or a role hand-over is handled first; then a reply to the current
 * stage is given to it, the overall progress moves on, and once the stage is over the stages its
 * outcome leaves out are dropped and the next one starts. Stages that make no request are over as
 * soon as they start. An error a stage reports ends the run. A ping reply resets the ping count.
 */
public final class StageListener {
    private static final String TAG = "AirohaFotaMgr1568Relay";

    public final Object owner;
    public final int kind;
    private final ReentrantLock stageLock = new ReentrantLock();

    public StageListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public boolean onHostPacketReceived(byte[] packet) {
        AirohaFotaManager manager = (AirohaFotaManager) this.owner;
        try {
            if (!this.stageLock.tryLock() && !this.stageLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                return true;
            }
            int raceId = ByteUtils.bytesToShort(packet[5], packet[4]) & 0xFFFF;
            byte raceType = packet[1];
            if (manager.handleRhoDone(raceId, raceType, packet)) {
                return true;
            }
            if (manager.handleDeviceCancel(raceId, raceType, packet)) {
                manager.cancelRetryAndRspTimers();
                manager.stopLongPacketTimer();
                manager.currentStage = null;
                return true;
            }
            FotaStage2 stage = manager.currentStage;
            if (stage == null) {
                if (raceId == PingStage.RACE_ID) {
                    PingStage.M.set(0);
                }
                return false;
            }
            if (raceId != stage.commandId) {
                return false;
            }
            if (raceType != stage.raceType) {
                if (stage.needsAck && raceType == 0x5B) {
                    manager.startRespTimer();
                }
                return false;
            }
            manager.logger.d(TAG, stage.describeResponse(raceId, packet.length, packet));
            if (!stage.handleResponse(packet, packet.length > 6 ? packet[6] : 0, raceType)) {
                manager.logger.d(TAG, "state = may receive duplicate response; just skip it");
                return true;
            }
            manager.cancelRetryAndRspTimers();
            if (stage.waitingRespCount > 0) {
                stage.waitingRespCount--;
            }
            if (stage.errorCode != null) {
                fail(manager, stage);
                return true;
            }
            manager.notifyOverallProgress(AirohaFotaManager.currentRole, stage, stage.currentIndex - stage.waitingRespCount, stage.packetCount);
            if (!stage.isCompleted()) {
                manager.actionAfterStageNotCompleted(stage.currentIndex - stage.waitingRespCount);
                return true;
            }
            advance(manager);
            return true;
        } catch (Exception e) {
            manager.logger.e(e);
            return true;
        } finally {
            if (this.stageLock.isHeldByCurrentThread()) {
                this.stageLock.unlock();
            }
        }
    }

    /** Drops what the finished stage's outcome leaves out and starts the next stage, if any. */
    private void advance(AirohaFotaManager manager) {
        FotaStage2 finished = manager.currentStage;
        while (finished != null) {
            manager.logger.d(TAG, "state = Completed: " + finished.stageName + ", variable = skipType: " + finished.skipType);
            manager.stopLongPacketTimer();
            LinkedList skipped = finished.getSkippedStages(finished.skipType);
            if (finished.skipType != StageGroup.None && skipped != null) {
                manager.stageQueue = manager.reGenStageQueue(finished.skipType);
            }
            FotaStage2 next = (FotaStage2) manager.stageQueue.poll();
            manager.currentStage = next;
            if (next == null) {
                manager.notifyAppListenerCompleted(finished.stageName);
                return;
            }
            manager.notifyAppListenerStatus("Started: " + next.stageName);
            next.start();
            if (next.errorCode != null) {
                fail(manager, next);
                return;
            }
            finished = next.packetCount == 0 && next.isCompleted() ? next : null;
        }
    }

    private void fail(AirohaFotaManager manager, FotaStage2 stage) {
        manager.stopLongPacketTimer();
        stage.stop();
        manager.notifyFotaError(stage.stageName + ": " + stage.errorCode);
        manager.notifyErrorCode(stage.errorCode);
        manager.sendStatusCmd((byte) 1);
        manager.stageQueue.clear();
        manager.currentStage = null;
    }
}
