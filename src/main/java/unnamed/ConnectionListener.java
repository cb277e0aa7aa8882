package unnamed;

import com.airoha.sdk.api.message.AirohaBaseMsg;

/**
 * Hears the state of a vendor SPP or LE link and the device-control messages it carries. Status
 * codes: 1011 connecting, 1012 connected, 1021 disconnecting, 1022 disconnected, 1031 no such
 * device, 1032 the link could not be opened, 1033 the link was lost.
 */
public interface ConnectionListener {
    void onStatusChanged(int status);

    void onDataReceived(AirohaBaseMsg message);

    /** The address a GATT link found its services on; listeners of other links ignore it. */
    default void onAddressEvent(String address) {
    }
}
