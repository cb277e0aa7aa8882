/*
 * Window onto a parent list: get shifts indices by offset, and subList builds a new window on the
 * same parent rather than nesting windows.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubList extends AbstractList2 implements RandomAccess {
  public final AbstractList2 parent;
  public final int offset;
  public final int size;

  public SubList(AbstractList2 parent, int offset, int toIndex) {
    super(0);
    Preconditions.checkRange(offset, toIndex, parent.getSize());
    this.parent = parent;
    this.offset = offset;
    this.size = toIndex - offset;
  }

  @Override
  public final int getSize() {
    return size;
  }

  @Override
  public final Object get(int index) {
    final int size = this.size;
    // Indices outside 0 to size-1 are reported through Log2.reportIndexError and, if that call
    // returns, yield null.
    if (index >= 0 && index < size) {
      int adjustedIndex = offset + index;
      return parent.get(adjustedIndex);
    } else {
      Log2.reportIndexError(
          LogUtils.format(index, size, "index: ", ", size: "));
      return null;
    }
  }

  @Override
  public final List subList(
      int fromIndex,
      int toIndex) {
    Preconditions.checkRange(fromIndex, toIndex, size);
    // Offsets are rebased onto the parent: with offset 2, subList(1, 3) yields SubList(parent, 3,
    // 5) of size 2.
    int newOffset = offset;
    return new SubList(
        parent,
        fromIndex + newOffset,
        newOffset + toIndex);
  }
}
