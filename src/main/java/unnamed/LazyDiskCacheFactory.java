/*
 * Lazily creates one object per instance on first request, using double-checked locking. get()
 * asks the holder, read as a Provider, for a non-null value. getDiskCache() reads the holder as a
 * BufferPool and builds a disk cache under the app cache directory, or a fallback object when no
 * directory can be used. Both methods fill the same diskCache field, so whichever runs first
 * decides what later calls return.
 */
package unnamed;

import android.content.Context;
import java.io.File;

public final class LazyDiskCacheFactory implements Provider {
    public final Object contextHolder;
    /**
     * Volatile so that a thread seeing it non-null on the unlocked check also sees the fully built
     * object.
     */
    public volatile Object diskCache;

    public LazyDiskCacheFactory(Object contextHolder) {
        this.contextHolder = contextHolder;
    }

    @Override
    public Object get() {
        // The first check skips the lock once the value exists, and the second check inside the
        // lock stops two racing threads from both creating it.
        if (diskCache == null) {
            synchronized (this) {
                if (diskCache == null) {
                    Object c = ((Provider) this.contextHolder).get();
                    Preconditions.checkNotNull(c, "Argument must not be null");
                    diskCache = c;
                }
            }
        }
        return diskCache;
    }

    public DiskCache getDiskCache() {
        if ((DiskCache) diskCache == null) {
            synchronized (this) {
                if ((DiskCache) diskCache == null) {
                    BufferPool diskCacheKeyFactory = ((BufferPool) contextHolder);
                    Context context = ((AppContextHolder) diskCacheKeyFactory.appContextHolder).context;
                    File cacheDir = context.getCacheDir();
                    File diskCacheLocation = null;
                    if (cacheDir != null) {
                        diskCacheLocation = new File(cacheDir, "image_manager_disk_cache");
                    }
                    UsbAbProbeReader factory = null;
                    // An existing directory is reused; otherwise mkdirs must succeed, so a path
                    // that exists as a plain file leaves factory null.
                    if (diskCacheLocation != null) {
                        if (diskCacheLocation.isDirectory()) {
                            factory = new UsbAbProbeReader();
                            factory.tertiary = new DiskCacheHelper(12);
                            factory.secondary = diskCacheLocation;
                            factory.primary = new DataBuffer(3);
                        } else if (diskCacheLocation.mkdirs()) {
                            factory = new UsbAbProbeReader();
                            factory.tertiary = new DiskCacheHelper(12);
                            factory.secondary = diskCacheLocation;
                            factory.primary = new DataBuffer(3);
                        }
                    }
                    this.diskCache = factory;
                }
                // Falls back when no cache directory is usable.
                if ((DiskCache) this.diskCache == null) {
                    this.diskCache = new ImageTarget(13);
                }
            }
        }

        return (DiskCache) this.diskCache;
    }
}
