package unnamed;

/** A LifecycleListener that keeps every default (LifecycleListener.EMPTY). */
public final class LifecycleListenerDefaults implements LifecycleListener {
}
