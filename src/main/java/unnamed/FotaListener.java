package unnamed;

import com.airoha.sdk.api.utils.FotaStatus;

/**
 * What a relay FOTA manager reports, as its control (kind 1: RelayFotaControl) passes it on:
 * progress, the end of the transfer (waiting to be applied), the commit (the device is then told
 * to reset, RACE 0x1C05 with 3 for both sides or 1 for the agent; reply: status), errors, and a
 * role hand-over after which the run goes on.
 */
public final class FotaListener {
    public final RelayFotaControl control;
    public final int kind;

    public FotaListener(RelayFotaControl control, int kind) {
        this.control = control;
        this.kind = kind;
    }

    public void onProgress(int progress, DeviceRole2 role) {
        this.control.currentProgress = progress;
        this.control.notifyProgressChanged(progress);
    }

    public void onFinished() {
        status(FotaStatus.STATUS_SUCCEED, false);
    }

    public void onCommitted() {
        AirohaFotaManager manager = this.control.flow;
        manager.connection.send(new FotaPacket(new byte[] {(byte) (manager.dualMode ? 3 : 1)}, (byte) 0x5A, 0x1C05).getRaw());
        status(FotaStatus.STATUS_REBOOT, false);
    }

    public void onError(FotaResult error) {
        this.control.logger.e("AB1568RelayFotaControl", "error = " + error);
        status(FotaStatus.EXCEPTION, false);
    }

    public void onRoleSwitched() {
        this.control.flow.queryAfterConnected();
    }

    private void status(FotaStatus status, boolean running) {
        this.control.session.otaStatus = status;
        this.control.session.running = running;
        this.control.notifyStatusChanged(status);
    }
}
