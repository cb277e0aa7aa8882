// Stands in for the BluetoothSPP library (app.akexorcist.bluetotohspp.library), which no registry
// serves: a serial-port (RFCOMM) link to one device. connect() opens the socket on a thread of
// its own, which then reads the device; the listeners hear of the link and of the bytes on the
// main thread. In OTA mode (setOtaStatus(true)) the link carries the WN firmware frames of
// unnamed.WnFirmware: the caller sends the first one (the handshake), and each answer of the
// device lets the next frame go, the OTA listener hearing the progress (a fraction) and a status.
package app.akexorcist.bluetotohspp.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import unnamed.WnFirmware;

public class BluetoothSPP {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // The statuses the OTA listener hears (WNOtaManager's OTA_PROGRESS, OTA_START, OTA_SUCCESS,
    // OTA_ERROR).
    private static final int OTA_PROGRESS = 0;
    private static final int OTA_START = 2;
    private static final int OTA_SUCCESS = 3;
    private static final int OTA_ERROR = 4;
    // The device answers each OTA frame with the frame's command byte and a status byte, 0 = done.
    private static final int ANSWER_LENGTH = 2;
    private static final byte ANSWER_DONE = 0x00;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream answers = new ByteArrayOutputStream();
    private volatile boolean serviceAvailable;
    private volatile BluetoothSocket socket;
    private volatile boolean connected;
    private volatile OnDataReceivedListener dataListener;
    private volatile OnOtaDataReceivedListener otaListener;
    private volatile BluetoothConnectionListener connectionListener;
    private volatile boolean otaMode;
    private List<byte[]> frames;
    private int nextFrame;

    public BluetoothSPP(Context context) {
        this.context = context;
    }

    public void setupService() {
        serviceAvailable = true;
    }

    /** The link is only opened from this side (connect), so there is nothing to listen for. */
    public void startService(boolean toAndroidDevice) {
    }

    /** Both kinds of device are reached through the serial-port profile. */
    public void setDeviceTarget(boolean isAndroid) {
    }

    public boolean isServiceAvailable() {
        return serviceAvailable;
    }

    public boolean isConnect() {
        return connected;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataListener = listener;
    }

    public void setOnOtaDataReceivedListener(OnOtaDataReceivedListener listener) {
        otaListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    public void connect(String address) {
        Thread link = new Thread(() -> run(address), "spp-" + address);
        link.setDaemon(true);
        link.start();
    }

    public void disconnect() {
        BluetoothSocket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                Log.w("BluetoothSPP", "close failed", e);
            }
        }
    }

    /** Sends the bytes, with a line end after them when asked; nothing without a link. */
    public void send(byte[] data, boolean crlf) {
        if (connected) {
            write(crlf ? concat(data, "\r\n".getBytes(StandardCharsets.US_ASCII)) : data);
        }
    }

    public void send(String text, boolean crlf) {
        send(text.getBytes(StandardCharsets.UTF_8), crlf);
    }

    /** On: the frames of the firmware read last are to go, the first one by the caller. */
    public synchronized void setOtaStatus(boolean status) {
        frames = status ? WnFirmware.frames().list : null;
        nextFrame = 1;
        answers.reset();
        otaMode = status && !frames.isEmpty();
    }

    private void run(String address) {
        BluetoothSocket opened;
        String name;
        try {
            BluetoothDevice device = context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address);
            opened = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket = opened;
            opened.connect();
            name = device.getName();
        } catch (IOException | RuntimeException e) {
            Log.w("BluetoothSPP", "connect to " + address + " failed", e);
            main.post(() -> {
                if (connectionListener != null) {
                    connectionListener.onDeviceConnectionFailed();
                }
            });
            return;
        }
        connected = true;
        main.post(() -> {
            if (connectionListener != null) {
                connectionListener.onDeviceConnected(name, address);
            }
        });
        try {
            InputStream in = opened.getInputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                byte[] data = Arrays.copyOf(buffer, count);
                if (otaMode) {
                    otaAnswer(data);
                } else {
                    main.post(() -> {
                        if (dataListener != null) {
                            dataListener.onDataReceived(data, address);
                        }
                    });
                }
            }
        } catch (IOException e) {
            Log.d("BluetoothSPP", "link to " + address + " lost", e);
        }
        if (socket == opened) {
            connected = false;
        }
        main.post(() -> {
            if (connectionListener != null) {
                connectionListener.onDeviceDisconnected();
            }
        });
    }

    private synchronized void otaAnswer(byte[] data) {
        answers.write(data, 0, data.length);
        byte[] all = answers.toByteArray();
        answers.reset();
        int at = 0;
        for (; otaMode && all.length - at >= ANSWER_LENGTH; at += ANSWER_LENGTH) {
            byte[] answered = frames.get(nextFrame - 1);
            if (all[at] != answered[0] || all[at + 1] != ANSWER_DONE) {
                otaMode = false;
                report(0, OTA_ERROR);
            } else if (nextFrame == frames.size()) {
                otaMode = false;
                report(1, OTA_SUCCESS);
            } else {
                // Frames 1 .. size-2 carry data; the handshake's answer starts the transfer.
                report((double) (nextFrame - 1) / (frames.size() - 2), nextFrame == 1 ? OTA_START : OTA_PROGRESS);
                write(frames.get(nextFrame++));
            }
        }
        answers.write(all, at, all.length - at);
    }

    private void report(double progress, int status) {
        main.post(() -> {
            if (otaListener != null) {
                otaListener.onOtaDataReceived(progress, status);
            }
        });
    }

    private synchronized void write(byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Log.w("BluetoothSPP", "write failed", e);
        }
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String address);
    }

    public interface OnOtaDataReceivedListener {
        void onOtaDataReceived(double progress, int status);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }
}
