package unnamed;

/** The type of the values AtomicSparseArray holds. */
public interface SparseArrayValue {
}
