package unnamed;

import java.util.List;

/** Kotlin's toList. */
public final class ListUtils {
    private ListUtils() {
    }

    public static <T> List<T> toList(Iterable<T> values) {
        return kotlin.collections.CollectionsKt.toList(values);
    }
}
