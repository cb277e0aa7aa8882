package unnamed;

/**
 * Enum representing BLE GATT operations that can be performed.
 */
public enum GattOperation {
    /** Connect to a device */
    CONNECT,
    /** Disconnect from a device */
    DISCONNECT,
    /** Discover services on a device */
    DISCOVER_SERVICES,
    /** Initialize TX/RX characteristics */
    INITIALIZE_TXRX,
    /** Write to a characteristic */
    WRITE_CHARACTERISTIC,
    /** Read from a characteristic */
    READ_CHARACTERISTIC,
    /** Write to a descriptor */
    WRITE_DESCRIPTOR,
    /** Set notification on a characteristic */
    SET_NOTIFICATION,
    /** Set MTU (Maximum Transmission Unit) */
    SET_MTU,
    /** Set connection priority */
    SET_CONNECTION_PRIORITY,
    /** Read remote RSSI */
    READ_REMOTE_RSSI
}
