package unnamed;

/**
 * A step of an OTA session run later on one of its handlers: 0 sends the start of the next block,
 * 1 ends the session when the device did not answer in time, 2 runs the link callback's send check
 * again, 3 and 4 pass the device's channel and TWS flags to the listener.
 */
public final class OtaStepRunnable implements Runnable {
    public final OtaManager manager;
    public final boolean value;
    public final int step;

    public OtaStepRunnable(OtaManager manager, int step) {
        this(manager, false, step);
    }

    public OtaStepRunnable(OtaManager manager, boolean value, int step) {
        this.manager = manager;
        this.value = value;
        this.step = step;
    }

    @Override
    public void run() {
        OtaManager manager = this.manager;
        FlutterEventListener listener = manager.listener.otaStatusListener;
        switch (this.step) {
            case 0:
                manager.retryPending = false;
                manager.sendOtaStart();
                return;
            case 1:
                manager.notifyOnError(OtaErrorType.TIMEOUT_RECEIVE_RESPONSE);
                return;
            case 2:
                BluetrumManager link = manager.listener.bluetrumManager;
                ChannelCallback callback = link instanceof SppClient ? ((SppClient) link).callback : null;
                if (callback != null) {
                    callback.onSend(null);
                }
                return;
            case 3:
                listener.onReceiveChannel(this.value);
                return;
            case 4:
                listener.onReceiveTwsInfo(Boolean.TRUE.equals(manager.startAccepted), this.value);
                return;
            default:
        }
    }
}
