package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads a whole firmware file and hands the bytes, or the failure, to its dispatcher. */
public final class FileReadTask implements Runnable {
    public final String path;
    public final ReadResultDispatcher dispatcher;

    public FileReadTask(String path, ReadResultDispatcher dispatcher) {
        this.path = path;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | SecurityException e) {
            dispatcher.onFailure(OtaErrors.withMessage(20484, "Failed to read the OTA file : " + e.getMessage()));
            return;
        }
        dispatcher.onRead(data);
    }
}
