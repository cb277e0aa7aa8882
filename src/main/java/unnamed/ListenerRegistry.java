package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The listeners registered with a source. */
public final class ListenerRegistry {
    public final Map listeners = new ConcurrentHashMap();
}
