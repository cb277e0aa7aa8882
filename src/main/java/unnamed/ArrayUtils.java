/*
 * Static helpers over object arrays: null out a slice, wrap an array as a list, and render a
 * window of an array in the bracketed, comma-separated text that collections print.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public abstract class ArrayUtils {
    /**
     * Nulls slots from start (inclusive) to end (exclusive), so start >= end changes nothing; a
     * null array still fails fast.
     */
    public static final void clearRange(Object[] array, int start, int end) {
        Objects.requireNonNull(array);

        for (int i = start; i < end; ++i) {
            array[i] = null;
        }
    }

    public static final <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    public static final String collectionToString(Object[] array, int start, int size, Collection<?> thisCollection) {
        // Sizes the builder for about three characters per element plus the brackets, and it grows
        // if values print longer.
        StringBuilder string = new StringBuilder(2 + size * 3);
        string.append("[");

        for (int i = 0; i < size; ++i) {
            if (i > 0) {
                string.append(", ");
            }

            Object value = array[start + i];
            // A slot holding the collection itself prints as a marker; appending it would call its
            // own toString again.
            if (value == thisCollection) {
                string.append("(this Collection)");
            } else {
                string.append(value);
            }
        }

        string.append("]");
        return string.toString();

    }
}
