/*
 * Keeps one shared BluetoothSPP and passes connect, disconnect and send calls on to it, while
 * fanning its connection and data callbacks out to lists of registered listeners. The BluetoothSPP
 * is built from AppTrace.getApp() when the holder class first loads. connect, disconnect and the
 * String sendData do nothing while isServiceAvailable() is false. startServer is the shown route
 * that sets up and starts the service, and it also installs the callbacks that feed both listener
 * lists. Status codes CONNECT_OK, CONNECT_FAIL and CONNECT_CUT tell listeners which connection
 * event happened.
 */
package app.akexorcist.bluetotohspp.library;

import android.util.Log;

import com.hskj.saas.common.utils.AppTrace;

import java.util.ArrayList;
import java.util.List;

public class BtDevManager {
    /**
     * Status values passed to SppConnectListener.onConnect: OK on a made connection, FAIL on a
     * failed attempt, CUT on a disconnect.
     */
    public static final int CONNECT_OK = 1;
    public static final int CONNECT_FAIL = 2;
    public static final int CONNECT_CUT = 3;
    BluetoothSPP mBtSpp;
    List<SppConnectListener> mConnectListenerList = new ArrayList<>();
    List<SppDataReceiveListener> mDataReceivedListenerList = new ArrayList<>();

    /**
     * Runs once, from the holder's static initializer, so every caller shares the BluetoothSPP
     * built here.
     */
    public BtDevManager() {
        if (mBtSpp == null) {
            mBtSpp = new BluetoothSPP(AppTrace.getApp());
        }
    }

    /**
     * Holder idiom: the JVM initializes this class only on the first getInstance call and only
     * once, so exactly one BtDevManager is created.
     */
    public static class UserManagerInstance {
        private static final BtDevManager mInstance = new BtDevManager();

        private UserManagerInstance() {

        }
    }

    public static BtDevManager getInstance() {

        return UserManagerInstance.mInstance;
    }


    /**
     * Listeners are notified in the order they were added; adding the same one twice makes it fire
     * twice, and each remove call drops only one occurrence.
     */
    public void addConnectListener(SppConnectListener connectListener) {
        mConnectListenerList.add(connectListener);
    }

    public void addDataReceiveListener(SppDataReceiveListener dataReceiveListener) {
        mDataReceivedListenerList.add(dataReceiveListener);
    }

    public void connect(String addr) {
        if (mBtSpp.isServiceAvailable()) {
            mBtSpp.connect(addr);
        }
    }

    public void disconnect() {
        if (mBtSpp.isServiceAvailable()) {
            mBtSpp.disconnect();
        }
    }

    public BluetoothSPP getSPP() {
        return mBtSpp;
    }

    public void removeConnectListener(SppConnectListener connectListener) {
        mConnectListenerList.remove(connectListener);
    }

    public void removeDataReceiveListener(SppDataReceiveListener dataReceiveListener) {
        mDataReceivedListenerList.remove(dataReceiveListener);
    }

    /**
     * The connect flag is passed unchanged to BluetoothSPP.send; when the service isn't available
     * the string is dropped silently.
     */
    public void sendData(String str, boolean connect) {
        if (mBtSpp.isServiceAvailable()) {
            Log.d("hede", "send data========" + str);
            mBtSpp.send(str, connect);
        }
    }


    /**
     * Setup and start run only when the service isn't already available, with the flag choosing
     * the device target, but the two callbacks are installed on every call.
     */
    public void startServer(boolean devicceAndroid) {
        if (!mBtSpp.isServiceAvailable()) {
            mBtSpp.setupService();
            if (devicceAndroid) {
                mBtSpp.setDeviceTarget(true);
                mBtSpp.startService(true);
            } else {
                mBtSpp.setDeviceTarget(false);
                mBtSpp.startService(false);
            }
        }
        mBtSpp.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] data, String message) {
                Log.v("hede", data.length + "++++" + message);
                // Each received packet goes to every data listener with both the raw bytes and the
                // message string.
                for (SppDataReceiveListener listener : mDataReceivedListenerList) {
                    listener.onDateReceive(data, message);
                }
            }
        });
        mBtSpp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                Log.v("hede", name + "++++" + address);
                for (SppConnectListener listener : mConnectListenerList) {
                    listener.onConnect(CONNECT_OK, name, address);
                }
            }

            // Disconnect and failure events carry no device, so name and address are null for CUT
            // and FAIL.
            public void onDeviceDisconnected() {
                for (SppConnectListener listener : mConnectListenerList) {
                    listener.onConnect(CONNECT_CUT, null, null);
                }
            }

            public void onDeviceConnectionFailed() {
                for (SppConnectListener listener : mConnectListenerList) {
                    listener.onConnect(CONNECT_FAIL, null, null);
                }
            }
        });
    }

    /**
     * Unlike the String overload, this passes the bytes straight to send without checking
     * isServiceAvailable.
     */
    public void sendData(byte[] data, boolean connect) {
        mBtSpp.send(data, connect);
    }

    public interface SppConnectListener {
        void onConnect(int status, String name, String address);
    }


    public interface SppDataReceiveListener {
        void onDateReceive(byte[] data, String message);
    }
}
