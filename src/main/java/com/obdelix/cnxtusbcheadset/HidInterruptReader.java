/*
 * Reads HID interrupt reports from one endpoint on a background thread and passes each received
 * packet to the registered listeners. startHidReport starts the thread, which loops queueing an
 * asynchronous UsbRequest and waiting for it. stopHidReport clears the loop flag, cancels the
 * request and joins the thread. release does the same, then closes the request and drops all
 * listeners.
 */
package com.obdelix.cnxtusbcheadset;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HidInterruptReader {
    private static final String TAG = HidInterruptReader.class.getSimpleName();

    private final UsbDeviceConnection mConnection;
    private final UsbEndpoint mHidEndpoint;

    private volatile boolean isGetHidReport = false;
    private boolean isStartHidReport = false;
    private Thread readThread = null;

    private UsbRequest mRequest = new UsbRequest();

    private final List<HidInterruptReader.hidReaderMsgListener> mMsgListeners = new ArrayList<>();

    public static void runHidIntrReport(HidInterruptReader aReader) {
        aReader.getHidIntrReport();
    }

    public HidInterruptReader(UsbDeviceConnection connection, UsbEndpoint hidEndpoint) {
        mConnection = connection;
        mHidEndpoint = hidEndpoint;

        mRequest.initialize(connection, hidEndpoint);
    }

    private void getHidIntrReport()
    {
        if(mHidEndpoint == null) {
            return;
        }

        isGetHidReport = true;
        final int size = mHidEndpoint.getMaxPacketSize();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // The request set up in the constructor is closed and set up again for each run, so a
        // reader restarted after a stop gets a fresh request.
        mRequest.close();
        if(!mRequest.initialize(mConnection, mHidEndpoint)) {
            return;
        }

        while(isGetHidReport) {
            if (mRequest.queue(buffer, mHidEndpoint.getMaxPacketSize()) == true) {
                // The flag is checked again after queueing. A stop that lands between the loop
                // test and the queue cancels the new request, so requestWait can return.
                if (!isGetHidReport) {
                    mRequest.cancel();
                }
                // requestWait returns whichever request on this connection completes first. Only
                // this reader's own request is delivered, and only while the loop is still
                // running.
                final UsbRequest response = mConnection.requestWait();
                if (response == mRequest && isGetHidReport) {
                    for (hidReaderMsgListener mMsgListener : mMsgListeners) {
                        // Every listener gets the same backing array, sized to the endpoint's max
                        // packet size and refilled on the next report, so bytes a listener keeps
                        // must be copied.
                        mMsgListener.onMsg(buffer.array());
                    }
                }
            } else {
                break;
            }
        }
    }

    public void addMsgListener(hidReaderMsgListener listener) {
        mMsgListeners.add(listener);
    }

    public void release() {
        stopHidReport();
        mRequest.close();

        mMsgListeners.clear();
    }

    public synchronized void startHidReport() {
        if(!isStartHidReport)
        {
            isStartHidReport = true;
            readThread = new Thread(() -> runHidIntrReport(this));
            readThread.start();
        }
    }

    public synchronized void stopHidReport() {
        Log.d(TAG, "stopHidReport: ");

        if(isStartHidReport)
        {
            isStartHidReport = false;
            isGetHidReport = false;

            if(mRequest != null)
                mRequest.cancel();

            if(readThread != null) {
                try {
                    readThread.join();
                } catch (InterruptedException aE) {
                    aE.printStackTrace();
                }
            }
        }
    }

    public interface hidReaderMsgListener {

        void onMsg(byte[] msg);
    }
}
