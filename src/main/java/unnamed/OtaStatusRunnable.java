package unnamed;

/** Passes a value of an OTA session to the listener: kind 0 the device's version, 1 the progress in percent. */
public final class OtaStatusRunnable implements Runnable {
    public final OtaManager manager;
    public final int value;
    public final int kind;

    public OtaStatusRunnable(OtaManager manager, int value, int kind) {
        this.manager = manager;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        FlutterEventListener listener = this.manager.listener.otaStatusListener;
        if (this.kind == 0) {
            listener.onReceiveVersion(this.value);
        } else {
            listener.onStatusChanged(2, this.value);
        }
    }
}
