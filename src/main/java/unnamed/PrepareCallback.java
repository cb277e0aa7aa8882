package unnamed;

/** Result of preparing a Jieli OTA session, delivered on the main thread. */
public interface PrepareCallback<T> {
    void onSuccess(T value);

    void onError(OtaErrorInfo error);
}
