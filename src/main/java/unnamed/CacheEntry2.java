package unnamed;

/** A cached value with its size (LruCache). */
public final class CacheEntry2 {
    public final Object value;
    public final int size;

    public CacheEntry2(Object value, int size) {
        this.value = value;
        this.size = size;
    }
}
