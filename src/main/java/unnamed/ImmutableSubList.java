/*
 * A read-only window of length elements, starting at offset, into a parent ArrayBackedList; it
 * shares the parent's backing array and does not copy it.
 */
package unnamed;

public final class ImmutableSubList extends ArrayBackedList {
    public final ArrayBackedList parent;

    public final transient int offset;

    public final transient int length;

    public ImmutableSubList(ArrayBackedList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object[] backingArray() {
        return this.parent.backingArray();
    }

    @Override
    public final int arrayStart() {
        return this.parent.arrayStart() + this.offset;
    }

    @Override
    public final Object get(int i) {
        // The index is checked against this view's length, not the parent's, and is then shifted
        // by offset into the parent.
        IndexChecks.checkIndex(i, this.length);
        return this.parent.get(i + this.offset);
    }

    @Override
    public final int arrayEnd() {
        // The view covers the backing-array range from arrayStart up to, but not including, this
        // end.
        return this.parent.arrayStart() + this.offset + this.length;
    }

    @Override
    public final boolean isPartial() {
        return true;
    }

    @Override
    public final ArrayBackedList subList(int from, int to) {
        IndexChecks.checkRange(from, to, this.length);
        ArrayBackedList parent = this.parent;
        int offset = this.offset;
        // Delegates to the parent with shifted bounds and does not wrap this view. For example,
        // with offset 2, subList(1, 3) asks the parent for 3..5.
        return parent.subList(from + offset, to + offset);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
