package unnamed;

import java.util.ArrayDeque;

/** A buffer kept for reuse: POOL holds the ones given back (DequeObjectPool). */
public final class PooledBuffer {
    public static final ArrayDeque POOL = new ArrayDeque();
}
