package unnamed;

/** Marks an entry (AbstractEntry). */
public interface EntryMarker {
}
