/*
 * Size-bounded cache whose release hook puts each released key, which must be a PooledBuffer, back
 * into the shared static PooledBuffer.POOL deque so the buffer can be reused.
 */
package unnamed;

import java.util.ArrayDeque;

public final class DequeObjectPool extends SizedCache {
   public DequeObjectPool(long maxSize) {
      super(maxSize);
   }

   @Override
   public final void release(Object key, Object value) {
      PooledBuffer buffer = (PooledBuffer)key;
      ArrayDeque pool = PooledBuffer.POOL;
      // ArrayDeque has no internal locking, so concurrent releases must hold the pool's monitor
      // while offering into it.
      synchronized(pool) {
         pool.offer(buffer);
      }
   }
}
