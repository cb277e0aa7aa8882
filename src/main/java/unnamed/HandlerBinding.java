/*
 * Immutable pair holding a Flutter binary message handler together with a MessageCodec2 instance;
 * it only stores the two references.
 */
package unnamed;

import io.flutter.plugin.common.BinaryMessenger;

public final class HandlerBinding {
    public final BinaryMessenger.BinaryMessageHandler messageHandler;
    public final MessageCodec2 channelCodec;

    public HandlerBinding(BinaryMessenger.BinaryMessageHandler messageHandler, MessageCodec2 channelCodec) {
        this.messageHandler = messageHandler;
        this.channelCodec = channelCodec;
    }
}
