/*
 * Base for managed resources whose close is redeclared without a checked exception, so subclasses
 * can be closed by try-with-resources without catching Exception.
 */
package unnamed;

public abstract class AbstractCloseableResource implements ManagedResource, AutoCloseable {
    @Override
    public abstract void close();
}
