/*
 * Abstract base entry whose constructor passes null, null and zero to its parent.
 */
package unnamed;

public abstract class AbstractEntry extends BaseEntry implements EntryMarker {
   protected AbstractEntry() {
      super(null, null, 0);
   }
}
