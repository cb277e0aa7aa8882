package unnamed;

/** Base of the values compared by their content (RequestCloseAll). */
public abstract class Equatable {
}
