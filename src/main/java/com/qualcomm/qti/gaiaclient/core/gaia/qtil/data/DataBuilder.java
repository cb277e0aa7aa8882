package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.UsbContext;

/**
 * Class to build specific data from raw bytes.
 *
 * @param <D> The data type returned after to build the final array of bytes.
 */
@SuppressWarnings("WeakerAccess")
public class DataBuilder<D> {

    private List<byte[]> arrays = null;
    private int length = 0;
    private final UsbContext factory;

    /**
     * Creates a new object to built the final array of bytes.
     * @param factory Applied after the final array has been built from all the bytes added.
     */
    public DataBuilder(UsbContext factory) {
        this.factory = Objects.requireNonNull(factory);
        this.arrays = new ArrayList<byte[]>();
    }

    /**
     * Null is rejected before length grows, so length always equals the sum of the stored array
     * lengths. The array is stored as given, not copied.
     */
    public final void add(byte[] array) {
        arrays.add(Objects.requireNonNull(array));
        length += array.length;
    }

    @SuppressWarnings("unchecked")
    public final D build() {
        // Joins the arrays in the order they were added, e.g. {1, 2} then {3} gives {1, 2, 3}.
        // Nothing is cleared, so repeated calls rebuild the same bytes.
        byte[] array = new byte[length];
        int offset = 0;

        for (byte[] currentArray : arrays) {
            BytesUtils.copyArray(currentArray, array, offset);
            offset += currentArray.length;
        }

        // The cast is unchecked, so a wrong D only fails later, where the caller uses the result.
        return (D) factory.invoke(array);
    }

}
