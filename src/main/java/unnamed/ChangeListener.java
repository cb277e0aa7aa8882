package unnamed;

/** A listener of changes (ListenerRemover). */
public interface ChangeListener {
}
