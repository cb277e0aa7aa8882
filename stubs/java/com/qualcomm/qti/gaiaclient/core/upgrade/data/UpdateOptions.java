// Stands in for the GAIA client SDK's upgrade options (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

import android.net.Uri;

/** The file to send, and the size of each chunk of it (0: the engine's default). */
public final class UpdateOptions {
    private final Uri file;
    private final int chunkSize;

    public UpdateOptions(Uri file, int chunkSize) {
        this.file = file;
        this.chunkSize = chunkSize;
    }

    public Uri getFile() {
        return file;
    }

    public int getChunkSize() {
        return chunkSize;
    }
}
