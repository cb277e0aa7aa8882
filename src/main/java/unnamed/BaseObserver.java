package unnamed;

/** Marks an observer (ExtendedCallback). */
public interface BaseObserver {
}
