/*
 * Device stand-in: the GAIA earbud of GaiaEarbud reached over LE GATT instead of RFCOMM. Its GAIA
 * service (the UUID the client's legatt package fixes) takes each packet the app writes to the
 * command characteristic, unframed, and answers on the response characteristic as notifications,
 * once the app has turned them on, through Robolectric's GATT shadows. Each connection starts the
 * earbud's session afresh.
 */
package standins;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.UUID;

public class GaiaGattEarbud extends GaiaEarbud {
    // The GAIA service's UUIDs: the service as the client's ServiceUuid.Gaia fixes it, the
    // characteristics as the client's GattConnection chose them.
    static final UUID SERVICE = UUID.fromString("00001100-D102-11E1-9B23-00025B00A5A5");
    static final UUID COMMAND = UUID.fromString("4F1D0001-6A2B-4C8E-9D3F-5B7A1C0E2D40");
    static final UUID RESPONSE = UUID.fromString("4F1D0002-6A2B-4C8E-9D3F-5B7A1C0E2D40");
    /** The frame around a packet on RFCOMM, which GATT does without. */
    private static final int FRAME_HEADER = 4;

    private final GattLink link = new GattLink(address, SERVICE, COMMAND, RESPONSE,
            packet -> onPacket(packet, 0, packet.length), () -> { });

    public GaiaGattEarbud(String address, String name) {
        super(address, name);
    }

    /** A GATT connection the app opens to this address is served here. */
    @Override
    public RfcommDevice attach() {
        ShadowBluetoothDevice shadow = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(gatt -> {
            onConnected();
            link.serve(gatt);
        });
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
    protected void out(byte[] frame) {
        if (link.notifying()) {
            link.send(Arrays.copyOfRange(frame, FRAME_HEADER, frame.length));
        }
    }
}
