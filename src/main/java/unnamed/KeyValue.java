package unnamed;

/** A pair whose two halves callers read as the public fields key and value. */
public final class KeyValue<K, V> {
    public final K key;
    public final V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K component1() {
        return key;
    }

    public V component2() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyValue && java.util.Objects.equals(key, ((KeyValue<?, ?>) o).key)
                && java.util.Objects.equals(value, ((KeyValue<?, ?>) o).value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
