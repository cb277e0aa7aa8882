package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/** How many loaders are at work (LruCache's error deadline waits for none). */
public final class LoaderState {
    public static final AtomicInteger activeCount = new AtomicInteger();

    private LoaderState() {
    }
}
