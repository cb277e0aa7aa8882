/*
 * Declares a predicate over values and an accessor returning a value.
 */
package unnamed;

public interface Selector {
   boolean accepts(Object value);

   Object getValue();
}
