/*
 * Server-side TCP connection. Opening it binds a listening socket on the given port and blocks
 * until one client connects. TcpConnection then sets up its streams on that accepted socket.
 */
package com.obdelix.libcnxtservice.network;

import java.io.IOException;

public class AudioSmartServer extends TcpConnection {
    private final int mLocalPort;
    private ServerSocketConnection mServerConnection = null;

    public AudioSmartServer(int port) {
        mLocalPort = port;
    }

    @Override
    public ISocketConnection createSocketConnection() throws IOException {
        mServerConnection = new ServerSocketConnection();
        mServerConnection.open(mLocalPort);
        return mServerConnection.acceptConnection();
    }

    @Override
    public void close() throws IOException {
        // Null when open() has never run.
        if (mServerConnection != null) {
            mServerConnection.close();
        }

        super.close();
    }
}
