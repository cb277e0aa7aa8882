package unnamed;

/** The type of a RegistryEntry. */
public interface EntryType {
}
