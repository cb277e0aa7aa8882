package unnamed;

/** The transport a vendor link runs over. */
public enum TransportType {
    SPP,
    GATT_LE
}
