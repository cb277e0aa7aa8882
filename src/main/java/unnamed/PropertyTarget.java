package unnamed;

/** The target of a PropertyBase. */
public interface PropertyTarget {
}
