// Stands in for the Flutter engine's message hub and for the Dart side beyond it: an in-memory
// BinaryMessenger. The app's channels register their handlers and send their messages here;
// tests and the start example play the Dart side through the Dart-end methods below. Messages
// from the app reach the Dart end on the main looper, as Flutter delivers them.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class DartMessenger implements BinaryMessenger {
    /** What the Dart side does with a message from the app. */
    public interface DartHandler {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    // Until a test or the example says otherwise, Dart answers nothing.
    private volatile DartHandler dartHandler = (channel, message, reply) -> reply.reply(null);

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryReply reply = callback != null ? callback : ignored -> { };
        mainThread.post(() -> dartHandler.onMessage(channel, message, reply));
    }

    @Override
    public synchronized void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // The Dart end.

    public void setDartHandler(DartHandler handler) {
        dartHandler = handler;
    }

    /**
     * Sends a message from Dart to the app's handler of the channel, on the calling thread (the
     * main thread, as in Flutter); a channel without a handler replies null.
     */
    public void sendFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    /** Calls a method of the app's MethodChannel as Dart does; the reply comes into the result. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        sendFromDart(channel, codec.encodeMethodCall(new MethodCall(method, arguments)), reply -> codec.decodeEnvelope(reply, result));
    }
}
