/*
 * Creates an object using the given dependency container.
 */
package unnamed;

public interface ObjectFactory {
   Object create(DependencyContainer container);
}
