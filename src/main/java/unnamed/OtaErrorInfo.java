package unnamed;

/**
 * A Jieli OTA error: primaryCode is the error's group (the code's top four bits: 1 parameters and
 * link, 3 commands, 4 upgrade, 5 firmware file), subCode the full code. Both 0 is no error.
 */
public final class OtaErrorInfo {
    public final int primaryCode;
    public final int subCode;
    public final String message;

    public OtaErrorInfo(int primaryCode, int subCode, String message) {
        this.primaryCode = primaryCode;
        this.subCode = subCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "OtaErrorInfo{primaryCode=" + primaryCode + ", subCode=" + subCode + ", message='" + message + "'}";
    }
}
