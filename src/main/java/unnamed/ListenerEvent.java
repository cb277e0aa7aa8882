package unnamed;

/** An event a LifecycleListener receives. */
public interface ListenerEvent {
}
