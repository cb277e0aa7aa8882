package unnamed;

/** Base of the bridges of a client over a channel (TextEditorBridge, IndexedSubtype). */
public abstract class BridgeBase {
    public final ClientContext context;
    public final ChannelSettings settings;

    public BridgeBase(ClientContext context, ChannelSettings settings) {
        this.context = context;
        this.settings = settings;
    }
}
