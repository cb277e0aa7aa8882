/*
 * BridgeBase subclass that passes the client and settings straight through.
 */
package unnamed;

public final class TextEditorBridge extends BridgeBase {
    public TextEditorBridge(ClientContext client, ChannelSettings settings) {
        super(client, settings);
    }
}
