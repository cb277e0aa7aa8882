package unnamed;

/**
 * Why an OTA session ended. REPORT_FROM_DEVICE carries the status byte the device sent, as set
 * last; the others map to fixed codes (DispatchRunnable kind 10).
 */
public enum OtaErrorType {
    REPORT_FROM_DEVICE,
    REFUSED_BY_DEVICE,
    TIMEOUT_RECEIVE_RESPONSE,
    DATA_READER_ERROR;

    private int deviceErrorCode;

    public void setDeviceErrorCode(byte code) {
        this.deviceErrorCode = code;
    }

    public int getDeviceErrorCode() {
        return this.deviceErrorCode;
    }
}
