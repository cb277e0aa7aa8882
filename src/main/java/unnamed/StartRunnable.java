package unnamed;

/** Tells a FOTA control's listeners how the start of a transfer went. */
public final class StartRunnable implements Runnable {
    public final RelayFotaControl control;

    public StartRunnable(RelayFotaControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        this.control.notifyStatusChanged(this.control.session.otaStatus);
    }
}
