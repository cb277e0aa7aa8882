package unnamed;

/** Logs a failed step of the firmware load and hands the error to its callback. */
public final class ErrorDispatcher {
    private ErrorDispatcher() {
    }

    public static void dispatch(String tag, String step, LoadResultCallback callback, OtaErrorInfo error) {
        OtaLog.warn(tag, step, String.valueOf(error));
        callback.onError(error);
    }
}
