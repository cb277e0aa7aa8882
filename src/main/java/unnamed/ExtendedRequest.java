/*
 * Marker interface adding nothing to BaseListener's members.
 */
package unnamed;

public interface ExtendedRequest extends BaseListener{
}
