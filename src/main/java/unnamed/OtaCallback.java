package unnamed;

/**
 * Receives the events of one OTA run: start, progress, stop, cancel, errors, and requests to
 * reconnect to a device address.
 */
public interface OtaCallback {
    /**
     * Called when the OTA starts
     */
    void onStartOTA();

    /**
     * Called when the OTA stops
     */
    void onStopOTA();

    /**
     * Called during the OTA to report progress
     */
    void onProgress(int progress, float totalBytes);

    /**
     * Called when the OTA is canceled
     */
    void onCancelOTA();

    /**
     * Called when an OTA error occurs
     *
     * @param errorInfo Error information
     */
    void onError(OtaErrorInfo errorInfo);

    /**
     * Called when a reconnection is required during the process
     */
    void onNeedReconnect(String address, boolean enableAuto);

}
