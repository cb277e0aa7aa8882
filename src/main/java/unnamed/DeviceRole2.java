package unnamed;

/** The two buds (or chips) of a relay device: the agent the app talks to and its partner. */
public enum DeviceRole2 {
    AGENT((byte) 0),
    PARTNER((byte) 1);

    private final byte id;

    DeviceRole2(byte id) {
        this.id = id;
    }

    public byte getId() {
        return this.id;
    }
}
