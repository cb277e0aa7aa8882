/*
 * Lazily walks a sequence that starts from a seed and derives each next element from the previous
 * one. The sequence ends at the first null.
 */
package unnamed;

import java.util.Iterator;

public final class GeneratorIterator implements Iterator, ReadOnlyMarker {
    public Object nextValue;
    public final SeededSequence generator;
    /**
     * -2 before the seed is taken, -1 when the next value must be computed, 0 once exhausted, and
     * 1 while nextValue is ready.
     */
    public int state;

    public GeneratorIterator(SeededSequence sequence) {
        this.generator = sequence;
        this.state = -2;
    }

    public final void computeNext() {
        Object value;
        if (this.state == -2) {
            value = ((SwitchSupplier) this.generator.seedFunction).invoke();
        } else {
            DispatchingFunction dispatchingFunction = (DispatchingFunction) this.generator.nextFunction;
            Object previous = this.nextValue;
            // Null check on the previous value. State -1 is set only after a non-null value has
            // been returned.
            previous.getClass();
            value = dispatchingFunction.invoke(previous);
        }
        this.nextValue = value;
        this.state = value == null ? 0 : 1;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        if (this.state < 0) {
            computeNext();
        }
        return this.state == 1;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (this.state < 0) {
            computeNext();
        }
        if (this.state != 0) {
            Object value = this.nextValue;
            value.getClass();
            // Marks the value as consumed, so the next hasNext or next computes from it.
            this.state = -1;
            return value;
        }
        ErrorLog.throwNoSuchElement();
        return null;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
