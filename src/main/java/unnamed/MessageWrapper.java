package unnamed;

import java.util.Collections;
import java.util.List;

/** Lists for pigeon replies; elements may be null. */
public final class MessageWrapper {
    private MessageWrapper() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return kotlin.collections.ArraysKt.asList(elements);
    }

    public static <T> List<T> singletonList(T element) {
        return Collections.singletonList(element);
    }
}
