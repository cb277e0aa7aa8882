// Stands in for Flutter's StandardMethodCodec (io.flutter.plugin.common): method calls and their
// replies over StandardMessageCodec. A call is the method name and the arguments; a reply is a
// byte 0 and the result, or a byte 1 and the error's code, message and details; an empty reply
// means the method is not implemented.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec(StandardMessageCodec.INSTANCE);

    private static final int SUCCESS = 0;
    private static final int ERROR = 1;

    private final StandardMessageCodec messageCodec;

    public StandardMethodCodec(StandardMessageCodec messageCodec) {
        this.messageCodec = messageCodec;
    }

    public ByteBuffer encodeMethodCall(MethodCall call) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        messageCodec.writeValue(stream, call.method);
        messageCodec.writeValue(stream, call.arguments);
        return StandardMessageCodec.toBuffer(stream);
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        StandardMessageCodec.ordered(message);
        Object method = messageCodec.readValue(message);
        return new MethodCall((String) method, messageCodec.readValue(message));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(SUCCESS);
        messageCodec.writeValue(stream, result);
        return StandardMessageCodec.toBuffer(stream);
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ERROR);
        messageCodec.writeValue(stream, code);
        messageCodec.writeValue(stream, message);
        messageCodec.writeValue(stream, details);
        return StandardMessageCodec.toBuffer(stream);
    }

    /** Hands a reply on to the result: success, error, or not implemented for an empty reply. */
    public void decodeEnvelope(ByteBuffer envelope, MethodChannel.Result result) {
        if (envelope == null || !envelope.hasRemaining()) {
            result.notImplemented();
        } else if (StandardMessageCodec.ordered(envelope).get() == SUCCESS) {
            result.success(messageCodec.readValue(envelope));
        } else {
            Object code = messageCodec.readValue(envelope);
            Object message = messageCodec.readValue(envelope);
            result.error((String) code, (String) message, messageCodec.readValue(envelope));
        }
    }
}
