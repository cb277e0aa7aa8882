// Stands in for Flutter's BinaryMessenger (io.flutter.plugin.common): the byte pipe between the
// app's channels and the Dart side. DartMessenger is the one implementation.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends a message to the Dart side; the callback, if any, gets Dart's reply (null: none). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Handles the Dart side's messages on the channel; null removes the handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
