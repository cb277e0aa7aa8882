package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public abstract class HardwareBitmapSupport {
    /** Lazily computed flag consulted for hardware bitmap decodes. */
    public static final LazyDiskCacheFactory hardwareSupportCache =
            new LazyDiskCacheFactory(new Logger2(14));

    /**
     * Returns the cached flag when running on API 34 and the options request a
     * {@link Bitmap.Config#HARDWARE} config; false otherwise.
     */
    public static boolean supportsHardwareConfig(BitmapFactory.Options opts) {
        // Checked before the cache, so this method computes it only for HARDWARE requests on API
        // 34.
        if ((Build.VERSION.SDK_INT != 34) || opts.inPreferredConfig != Bitmap.Config.HARDWARE) {
            return false;
        }
        // A null cached value throws NullPointerException when unboxed.
        return (Boolean) hardwareSupportCache.get();
    }
}
