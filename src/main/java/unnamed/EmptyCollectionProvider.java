/*
 * Creates a new, empty, mutable HashSet or ArrayList on every call; the list request argument is
 * ignored.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class EmptyCollectionProvider implements CollectionProvider {

    @Override
    public final Set createSet() {
        return new HashSet<>();
    }

    @Override
    public final List createList(final ListRequest request) {
        return new ArrayList();
    }
}
