package unnamed;

import java.util.List;
import java.util.Set;

/** Makes the sets and lists a caller fills (EmptyCollectionProvider). */
public interface CollectionProvider {
    Set createSet();

    List createList(ListRequest request);
}
