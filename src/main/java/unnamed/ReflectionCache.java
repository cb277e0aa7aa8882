/*
 * Static slots shared by all callers: one cached Method, a flag for a failed lookup, and a lock.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ReflectionCache {
    public static final Object lock = new Object();

    public static Method cachedMethod;
    public static boolean lookupFailed;
}
