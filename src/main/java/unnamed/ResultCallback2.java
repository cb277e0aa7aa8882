/*
 * Callback interface with one method that receives a single untyped result object.
 */
package unnamed;

public interface ResultCallback2 {
    void onResult(Object arg);
}
