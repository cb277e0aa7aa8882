package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Kotlin's joinToString as its $default form takes it: a bit set in the mask means that argument
 * was not given (separator bit 0, prefix 1, postfix 2, limit 3, truncated 4, transform 5).
 */
final class Joins {
    private Joins() {
    }

    @SuppressWarnings("unchecked")
    static String join(Iterable values, CharSequence separator, CharSequence prefix, CharSequence postfix,
            kotlin.jvm.functions.Function1 transform, int defaultsMask) {
        return kotlin.collections.CollectionsKt.joinToString(values,
                (defaultsMask & 1) != 0 ? ", " : separator,
                (defaultsMask & 2) != 0 ? "" : prefix,
                (defaultsMask & 4) != 0 ? "" : postfix,
                -1, "...",
                (defaultsMask & 32) != 0 ? null : transform);
    }

    static List<Byte> boxed(byte[] bytes) {
        List<Byte> list = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }
}
