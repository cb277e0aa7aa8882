package unnamed;

/** What a CollectionProvider makes a list for. */
public interface ListRequest {
}
