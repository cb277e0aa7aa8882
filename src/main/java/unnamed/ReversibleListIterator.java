/*
 * A ListIterator that walks a holder's list backwards by calling the opposite method on a forward
 * delegate: next maps to previous, hasNext to hasPrevious, and so on. Mode 0 wraps a
 * MutableListHolder and passes add, remove and set through. Mode 1 wraps a ListHolder and rejects
 * them. Indices are mirrored against the holder's current size.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;

public final class ReversibleListIterator implements ListIterator, IndexAccess {
   public final Object source;
   public final ListIterator delegate;
   public final int mode;

   public ReversibleListIterator(final MutableListHolder source, final int index) {
      super();

      this.mode = 0;
      this.source = source;
      // The position that checkIndex returns is where the delegate starts.
      int position = ListIndexUtil.checkIndex(index, source);

      this.delegate = source.items.listIterator(position);
   }

   public ReversibleListIterator(final ListHolder source, final int index) {
      super();

      this.mode = 1;
      this.source = source;
      int position = ListIndexUtil.checkIndex(index, source);

      this.delegate = ((List)source.items).listIterator(position);
   }

   @Override
   public boolean hasNext() {
      switch (this.mode) {
         case 0:
            return this.delegate.hasPrevious();
         default:
            return this.delegate.hasPrevious();
      }
   }

   @Override
   public Object next() {
      switch (this.mode) {
         case 0:
            return this.delegate.previous();
         default:
            return this.delegate.previous();
      }
   }

   @Override
   public int nextIndex() {
      switch (this.mode) {
         case 0:
            // Mirrors the index: with size 5 and the delegate's previousIndex at 4, the reversed
            // nextIndex is 0.
            return ((MutableListHolder)this.source).size() - this.delegate.previousIndex() - 1;
         default:
            return ((ListHolder)this.source).size() - this.delegate.previousIndex() - 1;
      }
   }

   @Override
   public boolean hasPrevious() {
      switch (this.mode) {
         case 0:
            return this.delegate.hasNext();
         default:
            return this.delegate.hasNext();
      }
   }

   @Override
   public Object previous() {
      switch (this.mode) {
         case 0:
            return this.delegate.next();
         default:
            return this.delegate.next();
      }
   }

   @Override
   public int previousIndex() {
      switch (this.mode) {
         case 0:
            // With size 5 and the delegate's nextIndex at 5, this gives -1, so nothing comes
            // before the reversed cursor.
            return ((MutableListHolder)this.source).size() - this.delegate.nextIndex() - 1;
         default:
            return ((ListHolder)this.source).size() - this.delegate.nextIndex() - 1;
      }
   }

   @Override
   public void add(final Object element) {
      switch (this.mode) {
         case 0:
            // The delegate inserts before its cursor, and stepping back over the new element
            // leaves reversed next() unchanged while reversed previous() returns it. For delegate
            // [a, b] with the cursor between them, add(x) leaves reversed next() returning a and
            // previous() returning x.
            this.delegate.add(element);
            this.delegate.previous();
            break;
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   @Override
   public void remove() {
      switch (this.mode) {
         case 0:
            this.delegate.remove();
            break;
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   @Override
   public void set(final Object element) {
      switch (this.mode) {
         case 0:
            this.delegate.set(element);
            break;
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }
}
