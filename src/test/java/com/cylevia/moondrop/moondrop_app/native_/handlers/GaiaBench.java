package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

import standins.GaiaEarbud;

/**
 * For GAIA handler tests: a bonded earbud stand-in on an enabled adapter, and the Dart end of
 * FlutterNative's channel with one handler answering on it, as FlutterNative joins its handlers.
 */
final class GaiaBench {
    static final Object NO_REPLY = new Object();

    final DartMessenger messenger = new DartMessenger();
    final MethodChannel channel = new MethodChannel(messenger, "com.cylevia.moondrop.MethodChannel");
    final List<MethodCall> toDart = new CopyOnWriteArrayList<>();

    GaiaBench() {
        messenger.setDartHandler((name, message, reply) -> {
            toDart.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message));
            reply.reply(null);
        });
    }

    static GaiaEarbud earbud(String address) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GaiaEarbud earbud = new GaiaEarbud(address, "Earbud");
        earbud.attach();
        return earbud;
    }

    void serve(MethodHandler handler) {
        channel.setMethodCallHandler((call, result) -> {
            if (!handler.handleMethod(call, result)) {
                result.notImplemented();
            }
        });
    }

    /** Calls a method as Dart does; its reply, "!CODE" for an error, or NO_REPLY if none came. */
    Object call(String method, Map<String, ?> arguments) {
        Object[] reply = {NO_REPLY};
        messenger.invokeFromDart("com.cylevia.moondrop.MethodChannel", method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[0] = "!" + code;
            }

            @Override
            public void notImplemented() {
                throw new AssertionError(method + " is not implemented");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    boolean called(String method, Predicate<Map<?, ?>> arguments) {
        return toDart.stream().anyMatch(c -> c.method.equals(method) && arguments.test((Map<?, ?>) c.arguments));
    }

    /** Runs the main looper until Dart is called with the method and matching arguments. */
    void awaitCall(String method, Predicate<Map<?, ?>> arguments) {
        runUntil(() -> called(method, arguments));
    }

    static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Calls the get method until Dart is called with the sync method and these arguments (a set a
     * handler makes on another thread may reach the earbud after a first get).
     */
    void ask(String method, Map<String, ?> arguments, String sync, Predicate<Map<?, ?>> expected) {
        long end = System.currentTimeMillis() + 30_000;
        do {
            toDart.clear();
            call(method, arguments);
            long again = System.currentTimeMillis() + 300;
            runUntil(() -> called(sync, expected) || System.currentTimeMillis() > again);
        } while (!called(sync, expected) && System.currentTimeMillis() < end);
        assertTrue(sync + " never came as expected: " + toDart.stream().map(c -> c.method + " " + c.arguments).toList(),
                called(sync, expected));
    }

    void ask(String method, Map<String, ?> arguments, String sync, Map<String, ?> expected) {
        ask(method, arguments, sync, expected::equals);
    }
}
