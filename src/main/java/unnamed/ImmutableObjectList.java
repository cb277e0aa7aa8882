/*
 * Immutable list over the first length slots of an Object array, starting at index zero; the array
 * is used as given, so its owner must not change those slots, and EMPTY is one shared zero-length
 * instance.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableObjectList extends BaseImmutableList {
   public static final ImmutableObjectList EMPTY = new ImmutableObjectList(0, new Object[0]);
   public final transient Object[] elements;
   public final transient int length;

   /**
    * numElements may be smaller than elements.length; every method ignores slots beyond it.
    */
   public ImmutableObjectList(int numElements, Object[] elements) {
      this.elements = elements;
      this.length = numElements;
   }

   @Override
   public final int copyInto(int offset, Object[] into) {
      Object[] source = this.elements;
      int count = this.length;
      System.arraycopy(source, 0, into, offset, count);
      return offset + count;
   }

   @Override
   public final Object get(int index) {
      // Bounds are checked against length, not the array size, and a null slot is rejected on read
      // rather than at construction.
      Checks.checkIndex(index, this.length);
      Object element = this.elements[index];
      Objects.requireNonNull(element);
      return element;
   }

   @Override
   public final Object[] backingArray() {
      return this.elements;
   }

   @Override
   public final int backingEnd() {
      return this.length;
   }

   @Override
   public final int backingStart() {
      return 0;
   }

   @Override
   public final boolean isPartial() {
      return false;
   }

   @Override
   public final int size() {
      return this.length;
   }
}
