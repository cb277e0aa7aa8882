package unnamed;

/** The map of a SortedMapEntry: refuses changes once it is immutable. */
public interface SortedMapOwner {
    void checkMutable();
}
