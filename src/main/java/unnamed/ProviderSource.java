package unnamed;

/** A provider that a ProxyWrapper wraps. */
public interface ProviderSource {
}
