/*
 * Exposes one existing Iterator as an IterableSource and returns that same instance on every call,
 * so a second pass resumes where the first stopped.
 */
package unnamed;

import java.util.Iterator;

public final class IteratorSource implements IterableSource {

    public final Iterator iterator;

    public IteratorSource(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final Iterator iterator() {
        return this.iterator;
    }
}
