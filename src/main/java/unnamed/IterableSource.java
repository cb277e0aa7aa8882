/*
 * Declares a source of elements that hands out a raw, untyped Iterator.
 */
package unnamed;

import java.util.Iterator;

public interface IterableSource {
    Iterator iterator();
}
