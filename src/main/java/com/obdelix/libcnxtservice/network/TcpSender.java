/*
 * Writes byte chunks to an output stream and flushes after each one. The method is synchronized,
 * so two calls through one sender never interleave their chunks.
 */
package com.obdelix.libcnxtservice.network;

import java.io.IOException;
import java.io.OutputStream;

public class TcpSender {
    private final OutputStream mOutputStream;

    public TcpSender(OutputStream outputStream) {
        mOutputStream = outputStream;
    }

    public synchronized void writeData(byte[] data) throws IOException {
        mOutputStream.write(data);
        mOutputStream.flush();
    }

    public void start() {
    }
}
