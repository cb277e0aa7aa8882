package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Maps built from KeyValue pairs, in the order given; a later pair with the same key wins. */
public final class MapFactory {
    private MapFactory() {
    }

    @SafeVarargs
    public static <K, V> HashMap<K, V> mapOf(KeyValue<? extends K, ? extends V>... pairs) {
        HashMap<K, V> map = new HashMap<>();
        for (KeyValue<? extends K, ? extends V> pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }

    public static <K, V> Map<K, V> create(KeyValue<? extends K, ? extends V>[] pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (KeyValue<? extends K, ? extends V> pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }

    public static <K, V> Map<K, V> toMap(Map<? extends K, ? extends V> map) {
        return kotlin.collections.MapsKt.toMap(map);
    }
}
