/*
 * Wraps a java.net.Socket behind ISocketConnection and forwards address, port, stream and close
 * calls to it. The socket comes either from the constructor, as with an accepted server
 * connection, or from open(), which connects out and replaces the socket held here.
 */
package com.obdelix.libcnxtservice.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class AudioSmartSocketConnection implements ISocketConnection{
    private Socket mSocket;
    @Override
    public String getLocalAddress() {
        // Gives the textual IP of the local interface the socket is bound to, not a host name.
        return mSocket.getLocalAddress().getHostAddress();
    }

    @Override
    public int getLocalPort() {
        return mSocket.getLocalPort();
    }


    public AudioSmartSocketConnection(Socket socket) {
        mSocket = socket;
    }

    @Override
    public void open(String addr, int port) throws IOException {
        mSocket = new Socket(addr, port);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mSocket.getInputStream();
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }

    @Override
    public String getRemotAddress() {
        // Gives the peer's IP as text, with no name lookup.
        return mSocket.getInetAddress().getHostAddress();
    }

    @Override
    public int getRemotePort() {
        return mSocket.getPort();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return mSocket.getOutputStream();
    }
}
