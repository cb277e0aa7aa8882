/*
 * Runs one of two actions chosen by kind, each casting the payload and the owner to the types that
 * action needs.
 */
package unnamed;

public final class DispatchInvoker implements UsbContext {
    public final int kind;
    public final Object owner;

    public DispatchInvoker(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object payload) {
        int kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            // Kind 0 takes the store from a FrameEvent and builds the same frame flow as
            // FrameFlowFactory, with the flag fixed to true.
            case 0: {
                FrameEvent event = (FrameEvent) payload;
                FrameHost host = (FrameHost) owner;
                ConfigurableStore store = event.getStore();
                FrameCallback callback = new FrameCallback(store, host);
                FrameDispatcher dispatcher = host.dispatcher;
                store.result.getFrameNumber();
                return FlowFactory.of(new FrameSource(dispatcher, callback), true);
            }
            default: {
                // Any other kind ignores the error, resumes the owner continuation with the unit
                // value, and returns that same value.
                Throwable error = (Throwable) payload;
                ResumableCallback continuation = (ResumableCallback) owner;
                UnitResult unit = UnitResult.INSTANCE;
                continuation.resumeWith(unit);
                return unit;
            }
        }
    }
}
