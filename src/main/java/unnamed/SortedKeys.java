package unnamed;

/** Sorted int keys with their values, searched by BinarySearchUtil. */
public final class SortedKeys {
    public int[] values;
    public Object[] keys;
}
