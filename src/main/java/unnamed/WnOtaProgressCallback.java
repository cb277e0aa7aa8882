package unnamed;

/** WNOtaManager's progress callback: progress in percent, a state code and an error text. */
public interface WnOtaProgressCallback {
    Object onProgress(int progress, int state, String errorDescription);
}
