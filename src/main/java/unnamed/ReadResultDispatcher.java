package unnamed;

/**
 * Puts the bytes of a firmware file read whole into its loader, then tells the load callback.
 * kind is the number the caller gives the read; fromCache tells bytes taken from a cache.
 */
public final class ReadResultDispatcher {
    public final int kind;
    public final FirmwareLoader loader;
    public final LoadResultCallback callback;
    public final boolean fromCache;

    public ReadResultDispatcher(int kind, FirmwareLoader loader, LoadResultCallback callback, boolean fromCache) {
        this.kind = kind;
        this.loader = loader;
        this.callback = callback;
        this.fromCache = fromCache;
    }

    public void onRead(byte[] data) {
        OtaLog.info(loader.tag, "readFile", "read " + data.length + " bytes (kind " + kind + ", from cache: " + fromCache + ")");
        loader.data = data;
        callback.onSuccess(data);
    }

    public void onFailure(OtaErrorInfo error) {
        ErrorDispatcher.dispatch(loader.tag, "readFile", callback, error);
    }
}
