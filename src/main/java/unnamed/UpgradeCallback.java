/*
 * Marks upgrade listeners as a BaseListener subtype without adding any methods.
 */
package unnamed;

public interface UpgradeCallback extends BaseListener {
}
