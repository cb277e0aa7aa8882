package unnamed;

import java.util.Collection;

/** Kotlin's toDoubleArray and toIntArray. */
public final class ArrayConversions {
    private ArrayConversions() {
    }

    public static double[] toDoubleArray(Collection<Double> values) {
        return kotlin.collections.CollectionsKt.toDoubleArray(values);
    }

    public static int[] toIntArray(Collection<Integer> values) {
        return kotlin.collections.CollectionsKt.toIntArray(values);
    }
}
