package unnamed;

/** A marker value with a name (SentinelValues). */
public final class Sentinel {
    public final String name;
    public final int kind;

    public Sentinel(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return name;
    }
}
