package unnamed;

/** Base of the caches bounded by a size: release takes back an entry that leaves. */
public abstract class SizedCache {
    public final long maxSize;

    public SizedCache(long maxSize) {
        this.maxSize = maxSize;
    }

    public abstract void release(Object key, Object value);
}
