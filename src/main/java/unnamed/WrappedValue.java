package unnamed;

/** A value wrapped so that null can be told from none (SentinelValues.wrap). */
public final class WrappedValue {
    public final Object value;

    public WrappedValue(Object value) {
        this.value = value;
    }
}
