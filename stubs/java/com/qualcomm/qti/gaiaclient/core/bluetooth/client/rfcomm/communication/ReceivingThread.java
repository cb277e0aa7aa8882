// Stands in for the GAIA client SDK's RFCOMM receiving thread (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.communication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Consumer;

/** Reads the socket until it closes and hands each chunk on; a failed read ends the link. */
public final class ReceivingThread extends Thread {
    private final InputStream input;
    private final Consumer<byte[]> onData;
    private final Consumer<CommunicationError> onError;
    private volatile boolean cancelled;

    public ReceivingThread(InputStream input, Consumer<byte[]> onData, Consumer<CommunicationError> onError) {
        super("gaia-rfcomm-receiving");
        setDaemon(true);
        this.input = input;
        this.onData = onData;
        this.onError = onError;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        try {
            int read;
            while (!cancelled && (read = input.read(buffer)) >= 0) {
                if (read > 0) {
                    onData.accept(Arrays.copyOf(buffer, read));
                }
            }
        } catch (IOException e) {
            // the socket was closed or lost
        }
        if (!cancelled) {
            reportError(this, CommunicationError.READING_FAILED);
        }
    }

    /** Stops handing on what is read; closing the socket ends the blocked read. */
    public void cancel() {
        cancelled = true;
    }

    /** Reports the end of the link. */
    public static void reportError(ReceivingThread thread, CommunicationError error) {
        thread.onError.accept(error);
    }
}
