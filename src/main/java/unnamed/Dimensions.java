package unnamed;

/** Metadata of a PayloadProvider. */
public interface Dimensions {
}
