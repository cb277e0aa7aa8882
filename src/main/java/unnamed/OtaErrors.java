package unnamed;

/** Builds the Jieli OTA errors from their codes. */
public final class OtaErrors {
    private OtaErrors() {
    }

    public static OtaErrorInfo fromCode(int code) {
        return withMessage(code, messageOf(code));
    }

    public static OtaErrorInfo withMessage(int code, String message) {
        return new OtaErrorInfo(code >>> 12, code, message);
    }

    private static String messageOf(int code) {
        switch (code) {
            case 4097:
                return "Invalid parameter.";
            case 4114:
                return "Bluetooth device is disconnected.";
            case 12290:
                return "Failed to send the command.";
            case 12293:
                return "The response can not be read.";
            case 12295:
                return "Waiting for reply command timeout.";
            case 16385:
                return "The device refused the upgrade.";
            case 16392:
                return "OTA in progress.";
            case 20484:
                return "Failed to read the OTA file.";
            case 20485:
                return "The OTA file is not found.";
            default:
                return "Unknown error : " + code;
        }
    }
}
