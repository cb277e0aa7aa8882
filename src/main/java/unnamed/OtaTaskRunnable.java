package unnamed;

/**
 * Tells the listener of an OTA step, on the thread of the handler it is posted to: 0 the device
 * paused, 1 the device is done, 2 the update starts, 3 the device resumed, 4 the TWS link was
 * lost (failure 4100), 5 the session is ready.
 */
public final class OtaTaskRunnable implements Runnable {
    public final OtaController controller;
    public final int step;

    public OtaTaskRunnable(OtaController controller, int step) {
        this.controller = controller;
        this.step = step;
    }

    @Override
    public void run() {
        FlutterEventListener listener = this.controller.otaStatusListener;
        switch (this.step) {
            case 0:
                listener.onStatusChanged(3, 0);
                return;
            case 1:
                listener.onStatusChanged(5, 0);
                return;
            case 2:
                listener.onStatusChanged(1, 0);
                return;
            case 3:
                listener.onStatusChanged(4, 0);
                return;
            case 4:
                this.controller.reportError(7, 4100);
                return;
            case 5:
                listener.onStatusChanged(0, 0);
                return;
            default:
        }
    }
}
