package unnamed;

/** Kotlin's lazy {}: the initializer runs once, on the first getValue, under a lock. */
public final class SynchronizedLazy implements Lazy {
    private final kotlin.Lazy<Object> lazy;

    public SynchronizedLazy(kotlin.jvm.functions.Function0<Object> initializer) {
        lazy = kotlin.LazyKt.lazy(initializer);
    }

    @Override
    public Object getValue() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }
}
