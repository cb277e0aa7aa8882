package unnamed;

/** What ResultResolver resolves. */
public interface ResolveRequest {
}
