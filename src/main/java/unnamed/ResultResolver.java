/*
 * Single-method interface that turns a ResolveRequest into a result.
 */
package unnamed;

public interface ResultResolver {
    Object resolve(ResolveRequest request);
}
