package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BoundedLinkedMap extends LinkedHashMap {

    public BoundedLinkedMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    // Keeps at most four entries, dropping the eldest one.
    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        return this.size() > 4;
    }
}
