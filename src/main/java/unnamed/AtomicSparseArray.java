/*
 * Index-addressed store backed by an AtomicReferenceArray: get returns null past the end, and put
 * either sets a slot in place or copies everything into a larger array and swaps the volatile
 * reference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class AtomicSparseArray {
    private volatile AtomicReferenceArray<Object> array;

    public final int size() {
        return array.length();
    }

    public AtomicSparseArray(int size) {
        this.array = new AtomicReferenceArray(size);
    }

    public final Object get(int index) {
        AtomicReferenceArray array = this.array;
        // Both the length check and the read use one local snapshot, so a concurrent swap by put
        // cannot mix two arrays.
        return (index < array.length()) ? array.get(index) : null;
    }

    public final void put(int index, SparseArrayValue value) {
        AtomicReferenceArray array = this.array;
        int old_size = array.length();
        if (index < old_size) {
            array.set(index, value);
        } else {
            // Grow to the larger of index + 1 and twice the current length.
            int size = index + 1;
            int diff = old_size * 2;
            // Example: length 4 and index 5 give size 6 and doubled 8, so 8 slots.
            if (size < diff) {
                size = diff;
            }
            AtomicReferenceArray new_array = new AtomicReferenceArray(size);
            for (int i = 0; i < old_size; i++) {
                new_array.set(i, array.get(i));
            }
            new_array.set(index, value);
            this.array = new_array;
        }
    }
}
