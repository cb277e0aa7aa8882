/*
 * Turns a ConfigurableStore into a flow: it binds the store and the owner in a FrameCallback and
 * wraps a FrameSource on the owner's dispatcher.
 */
package unnamed;

public final class FrameFlowFactory implements UsbContext {
    public final FrameHost owner;
    public final boolean flag;

    public FrameFlowFactory(FrameHost owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final Object invoke(Object input) {
        ConfigurableStore payload = (ConfigurableStore) input;
        FrameHost owner = this.owner;
        FrameCallback callback = new FrameCallback(payload, owner);
        FrameDispatcher dispatcher = owner.dispatcher;
        payload.result.getFrameNumber();
        // The flag given at construction is passed unchanged to FlowFactory.of.
        return FlowFactory.of(new FrameSource(dispatcher, callback), this.flag);
    }
}
