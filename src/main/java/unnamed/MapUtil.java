package unnamed;

import java.util.HashMap;

/** Puts two int entries into a map. */
public final class MapUtil {
    private MapUtil() {
    }

    public static void putTwo(int firstValue, HashMap<String, Object> map, String firstKey, int secondValue, String secondKey) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
    }
}
