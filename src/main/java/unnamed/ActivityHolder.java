package unnamed;

/** Holds an owner object for a callback; kind tells the owner's role (27: the dongle manager). */
public final class ActivityHolder {
    public final Object owner;
    public final int kind;

    public ActivityHolder(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
