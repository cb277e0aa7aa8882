package unnamed;

import java.util.Iterator;

/**
 * Holds BatchProcessor.process's key, item, iterator, handle, result and label across a
 * suspension. invokeSuspend records the resumed value, sets the top bit of the label and calls
 * process again with nulls for the first two arguments and this object as the continuation.
 */
public final class SuspendContinuation3 extends ContinuationBase {
    public String key;
    public BatchItem item;
    public Iterator iterator;
    public BatchHandle handle;
    public Object result;
    public int label;
    public final BatchProcessor owner;

    public SuspendContinuation3(BatchProcessor owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.process(null, null, this);
    }
}
