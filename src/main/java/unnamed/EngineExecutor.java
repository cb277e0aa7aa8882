package unnamed;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;

/** The engine's Dart side as the app reaches it (DartExecutor's role): a messenger itself, and the one it sends through. */
public final class EngineExecutor implements BinaryMessenger {
    public final BinaryMessenger messenger;

    public EngineExecutor(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        messenger.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        messenger.setMessageHandler(channel, handler);
    }
}
