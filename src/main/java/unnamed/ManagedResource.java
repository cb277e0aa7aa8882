package unnamed;

/** Marks a resource that its owner closes (AbstractCloseableResource). */
public interface ManagedResource {
}
