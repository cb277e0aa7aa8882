package unnamed;

public interface BufferableFlow extends DataFlow {
    // Each bit of flags replaces the matching argument with its default.
    static DataFlow buffer(BufferableFlow flow, ExecutionContext context, int capacity, OverflowPolicy strategy, int flags) {
        // For example, flags 6 keeps the context but uses capacity -3 and SUSPEND.
        return flow.applyBuffer((flags & 1) != 0 ? EmptyContext.INSTANCE : context, (flags & 2) != 0 ? -3 : capacity, (flags & 4) != 0 ? OverflowPolicy.SUSPEND : strategy);
    }

    DataFlow applyBuffer(ExecutionContext context, int capacity, OverflowPolicy strategy);
}
