package com.obdelix.libcnxtservice.network;

import java.io.IOException;

/**
 * A TcpConnection that remembers one destination address and port and, on each
 * createSocketConnection call, opens a fresh AudioSmartSocketConnection to them, letting any
 * IOException from open reach the caller.
 */
public class AudioSmartClient extends TcpConnection {

    private String mDstAddress;
    private int mDstPort;

    public AudioSmartClient(String dstAddress, int dstPort) {
        mDstAddress = dstAddress;
        mDstPort = dstPort;
    }

    @Override
    public ISocketConnection createSocketConnection () throws IOException {
        ISocketConnection socketConnection = new AudioSmartSocketConnection (null);
        socketConnection.open (mDstAddress, mDstPort);
        return socketConnection;
    }
}
