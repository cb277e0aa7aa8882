/*
 * Stand-in plumbing, not a device: Robolectric's BluetoothDevice shadow, extended so that each
 * RFCOMM socket the app opens is a new one, answered by the RfcommDevice attached at that address.
 * A socket to an address where no stand-in is attached fails to connect.
 */
package standins;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowStandInDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Override
    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return socketFor(device.getAddress());
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return socketFor(device.getAddress());
    }

    @Override
    @Implementation
    protected String getName() {
        RfcommDevice standIn = RfcommDevice.find(device.getAddress());
        return standIn != null ? standIn.name : super.getName();
    }

    @Override
    @Implementation
    protected int getBondState() {
        return RfcommDevice.find(device.getAddress()) != null ? BluetoothDevice.BOND_BONDED : super.getBondState();
    }

    private static BluetoothSocket socketFor(String address) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        RfcommDevice standIn = RfcommDevice.find(address);
        if (standIn == null) {
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            shadow.setConnectException(new IOException("no device answers at " + address));
            socket.close();
            return socket;
        }
        return standIn.newSocket(socket);
    }
}
