/*
 * Looks up the InstanceProvider for a class, or reports whether one exists.
 */
package unnamed;

public interface ClassRegistry {
    InstanceProvider getProvider(Class type);

    boolean hasProvider(Class type);
}
