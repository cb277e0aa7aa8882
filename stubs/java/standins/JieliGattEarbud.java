/*
 * Device stand-in: the Jieli earbud of JieliEarbud reached over GATT instead of RFCOMM (LE, or GATT
 * over classic Bluetooth). Its OTA service, whose UUIDs are chosen here (and in
 * unnamed.JieliBleClient), takes the app's packets on the write characteristic, in pieces, and
 * answers as notifications, through Robolectric's GATT shadows. A reboot drops the GATT link.
 */
package standins;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

public class JieliGattEarbud extends JieliEarbud {
    static final UUID SERVICE = UUID.fromString("6A1E0000-3B7C-4C2D-9E51-0F4A2B8C7D10");
    static final UUID WRITE = UUID.fromString("6A1E0001-3B7C-4C2D-9E51-0F4A2B8C7D10");
    static final UUID NOTIFY = UUID.fromString("6A1E0002-3B7C-4C2D-9E51-0F4A2B8C7D10");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GattLink link = new GattLink(address, SERVICE, WRITE, NOTIFY, this::onReceive, this::onDisconnected);

    public JieliGattEarbud(String address, String name) {
        super(address, name);
    }

    /** A GATT connection the app opens to this address is served here. */
    @Override
    public RfcommDevice attach() {
        ShadowBluetoothDevice shadow = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(link::serve);
        return this;
    }

    @Override
    public void detach() {
        link.drop();
    }

    @Override
    public boolean isConnected() {
        return link.isConnected();
    }

    @Override
    protected void out(byte[] packet) {
        link.send(packet);
    }

    @Override
    protected String bleAddress() {
        return address;
    }

    @Override
    protected void reboot() {
        handler.postDelayed(link::drop, REBOOT_MS);
    }
}
