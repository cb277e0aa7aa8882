/*
 * Abstracts a stream socket, so TcpConnection can read, write and close it without knowing whether
 * it was accepted or connected out.
 */
package com.obdelix.libcnxtservice.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ISocketConnection {
    String getLocalAddress();

    int getLocalPort();

    void open(String addr, int port) throws IOException;
    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream() throws IOException;
    void close() throws IOException;
    String getRemotAddress();
    int getRemotePort();
}
