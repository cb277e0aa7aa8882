/*
 * Owns a listening ServerSocket. open() binds it, acceptConnection() waits for one client and
 * wraps it, and close() releases it so open() can run again.
 */
package com.obdelix.libcnxtservice.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.SocketLog;

public class ServerSocketConnection {
    private ServerSocket mServerSocket = null;

    public void open(int port) throws IOException {
        mServerSocket = new ServerSocket();
        // Set before bind, so the port can be bound again while an earlier socket on it lingers.
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(port));
    }

    public ISocketConnection acceptConnection() throws IOException {
        ISocketConnection socketConnection = null;

        if (mServerSocket != null) {
            Socket socket = mServerSocket.accept();
            socketConnection = new AudioSmartSocketConnection(socket);
        } else {
            // Before open(), or after close(), the method returns null instead of throwing.
            SocketLog.warn("Connection not openned");
        }

        return socketConnection;
    }

    public void close() throws IOException {
        if (mServerSocket != null) {
            mServerSocket.close();
            mServerSocket = null;
        }
    }
}
