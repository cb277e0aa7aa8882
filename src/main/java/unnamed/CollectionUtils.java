package unnamed;

import java.util.List;

/** Kotlin's collection helpers; join's last argument is Kotlin's default-argument mask. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static int collectionSizeOrDefault(Iterable<?> values, int defaultSize) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(values, defaultSize);
    }

    public static <T> List<T> toList(Iterable<T> values) {
        return kotlin.collections.CollectionsKt.toList(values);
    }

    public static <T> List<T> distinct(Iterable<T> values) {
        return kotlin.collections.CollectionsKt.distinct(values);
    }

    public static String join(Iterable<?> values, CharSequence separator, CharSequence prefix,
            CharSequence postfix, kotlin.jvm.functions.Function1 transform, int defaultsMask) {
        return Joins.join(values, separator, prefix, postfix, transform, defaultsMask);
    }
}
