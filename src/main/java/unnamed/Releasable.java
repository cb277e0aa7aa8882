/*
 * Declares size, get, release and getType; no behaviour is defined here.
 */
package unnamed;

public interface Releasable {
    int size();

    Object get();

    void release();

    Class getType();
}
