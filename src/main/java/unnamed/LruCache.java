/*
 * Serves two separate uses over the same three fields. Built with a capacity, it is a
 * least-recently-used cache: map is an access-ordered LinkedHashMap of entries, size is the sum of
 * their sizes, and put2 evicts the oldest entries once size passes maxSize. Built with no
 * arguments, it defers errors: map holds the first pending exception, maxSize a deadline and size
 * a later timestamp, and throwIfExpired rethrows once the deadline passes.
 */
package unnamed;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LruCache {
    public long maxSize;
    public LruCache(long maxSize, long size, TimeUnit unit) {
        this.maxSize = maxSize;
        this.size = size;
        this.map = unit;
    }
    public LruCache(long maxSize) {
    	// Access order (third argument true) makes iteration start at the least recently used
    	// entry, which trimToSize removes first.
    	map = new LinkedHashMap(100, 0.75f, true);
        this.maxSize = maxSize;
    }

    public synchronized Object get2(Object key) {
        CacheEntry2 cacheEntry = (CacheEntry2) ((LinkedHashMap) map).get(key);
        return cacheEntry != null ? cacheEntry.value : null;
    }

    public int sizeOf(Object value) {
        return 1;
    }

    public void entryRemoved(Object key, Object oldValue) {
    }
    
    public synchronized Object put2(Object key, Object value) {
        int pos = sizeOf(value);
        // A value as large as the whole capacity is refused and handed to entryRemoved: with
        // sizeOf returning 1 and maxSize 1, every put lands here and returns null.
        if (pos >= maxSize) {
            entryRemoved(key, value);
            return null;
        }

        if (value != null) {
            size += pos;
        }
        
        CacheEntry2 oldEntry = (CacheEntry2) ((LinkedHashMap) map).put(key, value == null ? null : new CacheEntry2(value, pos));
        if (oldEntry != null) {
            size -= oldEntry.size;

            // Re-putting an equal value does not reach entryRemoved; only a replaced, different
            // value does.
            if (!oldEntry.value.equals(value)) {
                entryRemoved(key, oldEntry.value);
            }
        }
        trimToSize(maxSize);
        return oldEntry != null ? oldEntry.value : null;
    }

    /**
     * Keeps the first error and rethrows it, with later ones suppressed, once its deadline has passed.
     */
    public void throwIfExpired(Exception e) {
    	long nowMs = SystemClock.elapsedRealtime();

        if ((Exception) map == null) {
        	map = e;
        }

        
        // A deadline 200 ms ahead is set only when none is pending and the active loader count is
        // zero or less.
        if (maxSize == -9223372036854775807L && (LoaderState.activeCount.get() <= 0)) {
        	maxSize = nowMs + 200L;
        }

        
        if (!(maxSize != -9223372036854775807L && nowMs >= maxSize)) {
        	this.size = nowMs + 50L;
            return /* don't throw */;
        }

        
        Exception pending = (Exception) map;
        if (pending != e) {
        	pending.addSuppressed(e);
        }

        // Resetting all three fields to the unset marker lets the next error start a new cycle.
        map = null;
        maxSize = -9223372036854775807L;
        size = -9223372036854775807L;

        
        throw sneakyThrow(pending);
    }

    public synchronized void trimToSize(long maxSize) {
        while (this.size > maxSize) {
			Iterator iterator = ((LinkedHashMap) map).entrySet().iterator();
			Map.Entry entry = (Map.Entry) iterator.next();
            CacheEntry2 v = (CacheEntry2) entry.getValue();
            this.size -= v.size;

            Object key = entry.getKey();
            iterator.remove();
            entryRemoved(key, v.value);
        }
    }
    
    public LruCache() {
    	size = -9223372036854775807L;
    	maxSize = -9223372036854775807L;
    }
    public long size;
	public Serializable map;

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
