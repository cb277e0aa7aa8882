package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Opens a large firmware file for reading block by block; kind is the number the caller gives the load. */
public final class LoaderTask implements Runnable {
    public final FirmwareLoader loader;
    public final File file;
    public final LoadResultCallback callback;
    public final int kind;

    public LoaderTask(FirmwareLoader loader, File file, LoadResultCallback callback, int kind) {
        this.loader = loader;
        this.file = file;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            loader.file = new RandomAccessFile(file, "r");
        } catch (IOException | SecurityException e) {
            ErrorDispatcher.dispatch(loader.tag, "readFile", callback, OtaErrors.withMessage(20484, "Failed to open the OTA file : " + e.getMessage()));
            return;
        }
        OtaLog.info(loader.tag, "readFile", "opened " + file.length() + " bytes (kind " + kind + ")");
        callback.onSuccess(loader.file);
    }
}
