/*
 * Callback interface with one no-argument notification method, onRefresh.
 */
package unnamed;

public interface RefreshListener {
   void onRefresh();
}
