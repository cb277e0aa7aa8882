package com.obdelix.libcnxtservice.network;

import com.obdelix.libcnxtservice.SmartLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receiver thread getting lines from a socket inputstream
 */
public class TcpReceiver extends Thread {

    private static final String TAG = "TcpReceiver";

    private InputStream mInputStream;
    private TcpConnection mConnection;
    private boolean mTerminated = false;

    /**
     * Initialize the Receiver object
     *
     * @param connection the link is listening
     * @param inputStream Data stream to read data in
     */
    public TcpReceiver(TcpConnection connection, InputStream inputStream) {
        mConnection = connection;
        mInputStream = inputStream;
    }

    @Override
    public void run() {
        StringBuffer strBuff;
        // The listener is read once here. A listener set on the connection later is not seen by
        // this thread.
        IMessageListener msgListener = mConnection.getMessageListener();
        try {
            // The loop ends after terminate(), at end of stream, or when a read throws.
            while (!mTerminated) {
                strBuff = readLine();

                // Lines read while no listener is set are dropped.
                if (msgListener != null) {
                    SmartLog.d(TAG, "run() line: " + strBuff);
                    msgListener.messageReceive(strBuff.toString());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any read failure ends the thread, including one caused by closing the stream.
            mTerminated = true;
            if (msgListener != null) {
                msgListener.messageError(-1);
            }
        }
    }

    /**
     * Stop the receiver thread main loop
     */
    public void terminate() {
        // Only sets the flag that is checked before each line. A read already in progress still
        // waits for data or for the stream to close.
        mTerminated = true;
        try {
            interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read line from socket connection data stream
     * @throws IOException error occurred during reading data stream
     */
    private StringBuffer readLine() throws IOException {
        StringBuffer strBuff = new StringBuffer();
        int c;
        // Reads byte by byte, and each byte becomes one char. CR followed by LF ends the line. A
        // CR before any other byte is dropped and that byte is kept. For example, "ab\r\n" gives
        // "ab" and "a\rb" gives "ab".
        while (true && (c = mInputStream.read()) > 0) {
            if (c == 0x0D) {
                if ((c = mInputStream.read()) == 0x0A) {
                    break;
                } else if (c != -1) {
                    strBuff.append((char) c);
                }
            } else {
                strBuff.append((char) c);
            }
        }

        // The line built so far is still returned, and run() passes it to the listener before the
        // loop stops.
        if (c == -1) { // End of stream reached ! quit
             mTerminated = true;
        }

        return strBuff;
    }
}
