/*
 * Device stand-in base, not a device: a bonded classic-Bluetooth device whose RFCOMM socket is
 * answered by this process under Robolectric. A subclass reads the bytes the app writes
 * (onReceive) and answers with send(); both run on the stand-in's own thread, which also writes,
 * so the app's blocking reads never see a dead writer. A device in use (connectAudio) is also
 * connected to the phone's headset and A2DP profiles.
 */
package standins;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class RfcommDevice {
    private static final Map<String, RfcommDevice> ATTACHED = new ConcurrentHashMap<>();
    private static BluetoothHeadset headset;
    private static BluetoothA2dp a2dp;

    public final String address;
    public final String name;
    private final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
    private volatile BluetoothSocket socket;
    private volatile boolean dropping;
    private boolean holding;
    private BluetoothSocket held;

    protected RfcommDevice(String address, String name) {
        this.address = address.toUpperCase(Locale.ROOT);
        this.name = name;
    }

    /** Makes the device bonded and reachable at its address. */
    public RfcommDevice attach() {
        ATTACHED.put(address, this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(adapter.getRemoteDevice(address));
        shadow.setBondedDevices(bonded);
        return this;
    }

    /** Drops the link, if any, and makes the device unreachable. */
    public void detach() {
        ATTACHED.remove(address);
        BluetoothSocket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Connects the device to the phone's headset and A2DP profiles, as a paired earbud playing audio is. */
    public void connectAudio() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        if (headset == null) {
            headset = Shadow.newInstanceOf(BluetoothHeadset.class);
            a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        }
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(device);
        ((ShadowBluetoothA2dp) Shadow.extract(a2dp)).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        offerAudioProfiles();
    }

    /**
     * Hands the headset and A2DP profiles of the devices in use to the adapter again where the app
     * has closed them (Robolectric's adapter gives a profile out until it is closed; the phone's
     * system keeps it).
     */
    public static void offerAudioProfiles() {
        ShadowBluetoothAdapter shadow = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        if (headset != null && !shadow.hasActiveProfileProxy(BluetoothProfile.HEADSET)) {
            shadow.setProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        if (a2dp != null && !shadow.hasActiveProfileProxy(BluetoothProfile.A2DP)) {
            shadow.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        }
    }

    public boolean isConnected() {
        BluetoothSocket current = socket;
        return current != null && current.isConnected();
    }

    static RfcommDevice find(String address) {
        return address == null ? null : ATTACHED.get(address.toUpperCase(Locale.ROOT));
    }

    /** Called on the stand-in's thread with each chunk of bytes the app wrote. */
    protected abstract void onReceive(byte[] data);

    /** Called on the stand-in's thread once the app has connected. */
    protected void onConnected() {
    }

    /** Called on the stand-in's thread once the app has closed the socket. */
    protected void onDisconnected() {
    }

    /** Drops the link once what is queued has been written, as a device that reboots does; it stays reachable. */
    protected final void dropLink() {
        dropping = true;
    }

    /** Queues bytes for the app; the stand-in's thread writes them. */
    protected final void send(byte[] data) {
        outgoing.add(data.clone());
    }

    /** Keeps the app's next connect waiting, as a device slow to accept does, until answer(). */
    public synchronized void holdConnect() {
        holding = true;
    }

    /** Accepts the connect that holdConnect keeps waiting, and each later one at once. */
    public synchronized void answer() {
        holding = false;
        if (held != null) {
            ((ShadowBluetoothSocket) Shadow.extract(held)).unblockConnect();
            held = null;
        }
    }

    /** A new socket for the app: answered by this device, which runs its thread once connected. */
    synchronized BluetoothSocket newSocket(BluetoothSocket created) {
        if (holding && held == null) {
            ((ShadowBluetoothSocket) Shadow.extract(created)).blockConnect();
            held = created;
        }
        socket = created;
        Thread thread = new Thread(() -> serve(created), "standin-" + address);
        thread.setDaemon(true);
        thread.start();
        return created;
    }

    private void serve(BluetoothSocket created) {
        ShadowBluetoothSocket shadow = Shadow.extract(created);
        InputStream fromApp = shadow.getOutputStreamSink();
        OutputStream toApp = shadow.getInputStreamFeeder();
        try {
            while (!created.isConnected()) {
                if (socket != created) {
                    return;
                }
                Thread.sleep(5);
            }
            outgoing.clear();
            dropping = false;
            onConnected();
            byte[] buffer = new byte[4096];
            while (created.isConnected()) {
                int available = fromApp.available();
                if (available > 0) {
                    int n = fromApp.read(buffer, 0, Math.min(available, buffer.length));
                    if (n > 0) {
                        byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        onReceive(chunk);
                    }
                }
                byte[] out;
                while ((out = outgoing.poll()) != null) {
                    toApp.write(out);
                    toApp.flush();
                }
                if (dropping) {
                    created.close();
                }
                if (available <= 0) {
                    Thread.sleep(2);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        } finally {
            try {
                toApp.close();
            } catch (IOException ignored) {
                // nothing left to tell the app
            }
            if (socket == created) {
                socket = null;
            }
            onDisconnected();
        }
    }
}
