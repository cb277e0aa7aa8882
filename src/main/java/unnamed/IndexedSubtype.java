package unnamed;

// Subtype of BridgeBase with an integer index
public final class IndexedSubtype extends BridgeBase {
    /**
     * Fixed at construction; the base class receives only context and settings.
     */
    public final int index;

    public IndexedSubtype(ClientContext context, ChannelSettings settings, int index) {
        super(context, settings);
        this.index = index;
    }
}
