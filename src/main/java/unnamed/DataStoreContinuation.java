/*
 * Holds the suspended state of a DataStoreContext.load call: the result handed in on resumption, a
 * label, the saved store and frame, and the caller's completion continuation.
 */
package unnamed;

public final class DataStoreContinuation extends ContinuationBase {

        public Object result;
        public final DataStoreContext dataStore;
        public int label;
        public DataStoreContext store;
        public StateFrame frame;

        public DataStoreContinuation(final DataStoreContext dataStore, final ContinuationBase completion) {
            super(completion);
            this.dataStore = dataStore;
        }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Sets the sign bit of label and keeps its lower bits, then calls load again with this
        // same object, which carries the stored result and label.
        this.label |= Integer.MIN_VALUE;
        return this.dataStore.load(this);
    }
}
