package com.cylevia.moondrop.moondrop_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The Dart end of a messenger for tests: records the app's method calls, answers them, calls the app. */
public final class DartEnd {
    public final DartMessenger messenger;
    /** The app's calls, as "channel method arguments". */
    public final List<String> calls = new ArrayList<>();
    /** What Dart answers the app's calls with. */
    public Object answer;

    public DartEnd(DartMessenger messenger) {
        this.messenger = messenger;
        messenger.setDartHandler((channel, message, reply) -> {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
            calls.add(channel + " " + call.method + " " + call.arguments);
            reply.reply(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(answer));
        });
    }

    public DartEnd() {
        this(new DartMessenger());
    }

    /** Calls a method from Dart and runs the main looper until the reply: the value, or "!CODE". */
    public Object call(String channel, String method, Object arguments) {
        Object[] reply = {null, false};
        messenger.invokeFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
                reply[1] = true;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[0] = "!" + code;
                reply[1] = true;
            }

            @Override
            public void notImplemented() {
                reply[0] = "!notImplemented";
                reply[1] = true;
            }
        });
        waitFor(() -> (Boolean) reply[1]);
        return reply[0];
    }

    /** Runs the main looper (and lets other threads work) until the condition holds, for at most about 30 s. */
    public static void waitFor(Supplier<Boolean> condition) {
        for (int i = 0; i < 6000 && !condition.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.get()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
