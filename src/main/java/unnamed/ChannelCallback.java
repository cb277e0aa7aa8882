/*
 * Callback for Bluetooth readiness and for byte data received or sent.
 */
package unnamed;

public interface ChannelCallback {
    void onBluetoothReady();
    void onReceive(byte[] data);
    void onSend(byte[] data);
}
