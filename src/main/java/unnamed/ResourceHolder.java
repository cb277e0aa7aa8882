/*
 * Holds a single BufferPool, created with argument 27.
 */
package unnamed;

public final class ResourceHolder {
    public final BufferPool pool;

    public ResourceHolder() {
        this.pool = new BufferPool(27);
    }
}
