package unnamed;

/** How an LE link is opened. */
public enum BleMode {
    LE
}
