/*
 * Holds only the length of a data request. The short constructor delegates with the location's
 * uri, an empty header map and zero length and limit, so those instances report a length of 0.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class DataSpec {
   public static final AtomicLong nextId = new AtomicLong();
   public final long length;

   public DataSpec(MediaLocation location, long position) {
      this(location, location.uri, Collections.EMPTY_MAP, position, 0L, 0L);
   }

   public DataSpec(MediaLocation location, Uri uri, Map headers, long position, long length, long limit) {
      this.length = length;
   }
}
