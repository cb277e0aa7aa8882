package unnamed;

import java.util.TimerTask;

/** A FOTA manager's timers: kind 0 sends the cancel, 1 pings the device, 2 is a response timeout. */
public final class FotaTimerTask extends TimerTask {
    public final AirohaFotaManager manager;
    public final int kind;

    public FotaTimerTask(AirohaFotaManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                this.manager.startSendCancelCmd();
                return;
            case 1:
                if (PingStage.M.incrementAndGet() > PingStage.MAX_UNANSWERED) {
                    this.manager.notifyError(FotaResult.PING_FAIL);
                    this.manager.stopPingTimerTask();
                    return;
                }
                this.manager.connection.send(new FotaPacket(new byte[] {DeviceRole2.AGENT.getId()}, (byte) 0x5A, PingStage.RACE_ID).getRaw());
                return;
            default:
                this.manager.retryAction();
        }
    }
}
