/*
 * Marker type joining the List contract with ReadOnlyMarker; it declares no members of its own.
 */
package unnamed;

import java.util.List;

public interface CompactList extends List, ReadOnlyMarker {}
