package unnamed;

/** Tells an OTA callback, on the thread that runs it: kind 0 started, 1 stopped (done), 2 cancelled. */
public final class CallbackTask implements Runnable {
    public final OtaCallback callback;
    public final int kind;

    public CallbackTask(OtaCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                callback.onStartOTA();
                break;
            case 1:
                callback.onStopOTA();
                break;
            default:
                callback.onCancelOTA();
                break;
        }
    }
}
