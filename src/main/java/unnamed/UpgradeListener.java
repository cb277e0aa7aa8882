/*
 * Marker interface that extends BaseListener without adding methods.
 */
package unnamed;

public interface UpgradeListener extends BaseListener {
}
