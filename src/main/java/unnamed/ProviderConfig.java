package unnamed;

/** A configuration a PayloadProvider applies. */
public interface ProviderConfig {
}
