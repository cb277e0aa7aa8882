/*
 * Base for a line-oriented TCP link. open() asks the subclass for a connected socket, keeps its
 * two streams, and starts a sender and a TcpReceiver thread that hands incoming lines to the
 * message listener. sendChunk() writes through that sender, so open() must succeed first. close()
 * stops the receiver, then closes both streams and the socket.
 */
package com.obdelix.libcnxtservice.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract public class TcpConnection {
    private static final String TAG = "TcpConnection";
    private ISocketConnection mSocketConnection = null;
    private TcpSender mSender = null;
    private TcpReceiver mReceiver = null;
    private IMessageListener mMessageListener = null;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;

    /**
     * Open socket connection
     * @throws IOException
     */
    public void open() throws IOException {
        Log.d(TAG, "open: ");
        // The subclass may block here; a server waits for a client.
        mSocketConnection = createSocketConnection();
        mInputStream = mSocketConnection.getInputStream();
        mOutputStream = mSocketConnection.getOutputStream();

        mSender = new TcpSender(mOutputStream);
        mSender.start();
        // The receiver reads the listener from this object once, when its thread starts running,
        // so set the listener before open().
        mReceiver = new TcpReceiver(this, mInputStream);
        mReceiver.start();
    }

    public abstract ISocketConnection createSocketConnection() throws IOException;

    public void close() throws IOException {

        if (mReceiver != null) {
            // This only flags the receiver loop to stop. Closing the socket's input stream next is
            // what breaks a read that is blocked.
            mReceiver.terminate();
        }

        if (mInputStream != null) {
            mInputStream.close();
        }

        if (mOutputStream != null) {
            mOutputStream.close();
        }

        if (mSocketConnection != null) {
            mSocketConnection.close();
        }
    }

    /**
     * Get the listener to notify received lines
     * @return listener to notify received lines
     */
    public IMessageListener getMessageListener() {
        return mMessageListener;
    }

    /**
     * Set the listener to notify received lines
     * @param messageListener listener to be notified
     */
    public void setMessageListener(IMessageListener messageListener) {
        mMessageListener = messageListener;
    }

    public void sendChunk(byte[] data) throws IOException {
        // Throws NullPointerException if open() has not created the sender.
        mSender.writeData(data);
    }
}
