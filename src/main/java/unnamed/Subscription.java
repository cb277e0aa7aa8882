package unnamed;

/** Hears its listener being added and removed (ListenerRemover). */
public interface Subscription {
    void onAdd();

    void onRemove();
}
