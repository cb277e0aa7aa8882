// Stands in for the GAIA client SDK's RFCOMM sending thread (outside code): one long-lived writer per link.
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.communication;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/** Writes queued frames to the socket in order; a failed write ends the link. */
public final class SendingThread extends Thread {
    private static final byte[] STOP = new byte[0];

    private final OutputStream output;
    private final Consumer<CommunicationError> onError;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile boolean cancelled;

    public SendingThread(OutputStream output, Consumer<CommunicationError> onError) {
        super("gaia-rfcomm-sending");
        setDaemon(true);
        this.output = output;
        this.onError = onError;
    }

    /** Queues a frame; false once the thread is stopping. */
    public boolean send(byte[] frame) {
        return !cancelled && queue.offer(frame);
    }

    public void cancel() {
        cancelled = true;
        queue.offer(STOP);
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] frame = queue.take();
                if (frame == STOP || cancelled) {
                    return;
                }
                output.write(frame);
                output.flush();
            }
        } catch (IOException e) {
            if (!cancelled) {
                onError.accept(CommunicationError.WRITING_FAILED);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
