/*
 * Single-method callback interface that receives a MenuBuilder through onMenuChanged.
 */
package unnamed;

public interface MenuBuilderListener {
    void onMenuChanged(MenuBuilder menu);
}
