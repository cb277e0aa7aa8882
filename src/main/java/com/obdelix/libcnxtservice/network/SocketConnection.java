/*
 * Stream socket contract like ISocketConnection, but no method declares a checked IOException.
 */
package com.obdelix.libcnxtservice.network;

import java.io.InputStream;
import java.io.OutputStream;

public interface SocketConnection {
    void open(String address, int port);

    InputStream getInputStream();

    OutputStream getOutputStream();

    void close();

    String getLocalAddress();

    int getLocalPort();

    String getRemotAddress();

    int getRemotePort();
}
