/*
 * Bridges a Flutter method channel to a FactorySppClient. Each call is dispatched by method name,
 * and bad arguments are rejected at once with INVALID_ARGUMENT. Device work runs through client
 * callbacks. getSn, setSn and sendMicCommand send one command frame through transact, which also
 * takes a timeout and a matcher that decides when the buffered bytes form a full reply; the reply
 * is then checked and turned into a map. Each client callback answers Dart by posting to a
 * main-looper Handler, so the Result is used on the main thread. destroy detaches the handler and
 * releases the client.
 */
package com.cylevia.moondrop.moondrop_app.native_.factoryspp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Iterator;
import java.util.Map;

import unnamed.ArrayJoiner;
import unnamed.EnumEntries;
import unnamed.EnumEntriesFactory;
import unnamed.EqualityUtils;
import unnamed.ErrorHolder;
import unnamed.KeyValue;
import unnamed.MapFactory;
import unnamed.Outcome;
import unnamed.Outcomes;
import unnamed.StringUtils;
import unnamed.SyntheticMarker;
import unnamed.Unit;

public final class FactorySppPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Dart code must open a MethodChannel with this exact name to reach this handler.
     */
    private static final String CHANNEL_NAME = "com.cylevia.moondrop/factory_spp";
    /**
     * Used by reply and replyUnit for any transport or parse failure, while argument problems use
     * INVALID_ARGUMENT instead.
     */
    private static final String ERROR_CODE = "FACTORY_SPP_ERROR";
    /**
     * Passed to every transact call in this class.
     */
    private static final long RESPONSE_TIMEOUT_MS = 5000;
    public static final Companion Companion = new Companion(null);

    /**
     * Maps the command names Dart sends to fixed frames. Each payload is parsed once when the enum
     * initialises, and getPayload hands out that shared array rather than a copy, so callers must
     * not modify it.
     */
    public enum MicCommand {
        CALL_MAIN("callMain", FactorySppPluginKt.hexToBytes("09 0B 01 CC 55 30 37 01 00 00")),
        DEFAULT_CALL("defaultCall", FactorySppPluginKt.hexToBytes("09 0B 01 CC 55 50 59 03 00 00")),
        TEST_FF("testFf", FactorySppPluginKt.hexToBytes("09 0B 01 CC 55 A0 B2 06 00 00")),
        TEST_FB("testFb", FactorySppPluginKt.hexToBytes("09 0B 01 CC 55 90 85 07 00 00"));

        private static final EnumEntries $ENTRIES = EnumEntriesFactory.enumEntries(values());
        public static final Companion Companion = new Companion(null);
        private final String wireName;
        private final byte[] payload;

        MicCommand(String wireName, byte[] payload) {
            this.wireName = wireName;
            this.payload = payload;
        }

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }

        public final String getWireName() {
            return wireName;
        }

        public final byte[] getPayload() {
            return payload;
        }

        public static final class Companion {
            private Companion() {}

            public Companion(SyntheticMarker marker) {
                this();
            }

            /**
             * Linear scan in declaration order that returns the first entry whose name matches; no
             * match gives null, which handleMicCommand reports as INVALID_ARGUMENT.
             */
            public final MicCommand fromWireName(String wire) {
                Iterator iterator = MicCommand.getEntries().iterator();
                while (iterator.hasNext()) {
                    MicCommand entry = (MicCommand) iterator.next();
                    if (EqualityUtils.areEqual(entry.getWireName(), wire)) {
                        return entry;
                    }
                }
                return null;
            }
        }
    }

    public static final class Companion {
        private Companion() {}

        public Companion(SyntheticMarker marker) {
            this();
        }
    }

    private final MethodChannel channel;
    private final Handler mainHandler;
    private final FactorySppClient client;

    /**
     * The handler is registered last, so a call can only arrive once the client and main handler
     * already exist.
     */
    public FactorySppPlugin(Context context, BinaryMessenger messenger) {
        this.channel = new MethodChannel(messenger, CHANNEL_NAME);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.client = new FactorySppClient(context);
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A call with no method name is answered notImplemented rather than falling into the
        // switch.
        String method = call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "getBondedDevices":
                // Outcomes.of(p1).value is either the device list or an ErrorHolder, and reply
                // sorts out which.
                client.getBondedDevices(p1 -> {
                    reply(result, Outcomes.of(p1).value);
                    return Unit.INSTANCE;
                });
                break;
            case "connect": {
                // Both a missing and a blank address are rejected before the client is touched.
                String address = call.argument("address");
                if (address == null || StringUtils.isBlank(address)) {
                    result.error("INVALID_ARGUMENT", "Missing Bluetooth address", null);
                    break;
                }
                client.connect(address, p1 -> {
                    replyUnit(result, Outcomes.of(p1).value);
                    return Unit.INSTANCE;
                });
                break;
            }
            case "disconnect":
                // Disconnect has no error path here: Dart always gets success(null) once the
                // client calls back.
                client.disconnect(() -> {
                    mainHandler.post(() -> result.success(null));
                    return Unit.INSTANCE;
                });
                break;
            case "isConnected":
                // Answered at once on the calling thread, with no callback or main-handler post.
                result.success(client.isConnected());
                break;
            case "getSn":
                handleGetSn(result);
                break;
            case "setSn":
                handleSetSn(call, result);
                break;
            case "sendMicCommand":
                handleMicCommand(call, result);
                break;
            // Behaves like disconnect; the client itself is released only by destroy.
            case "release":
                client.disconnect(() -> {
                    mainHandler.post(() -> result.success(null));
                    return Unit.INSTANCE;
                });
                break;
            default:
                result.notImplemented();
        }
    }

    public final void destroy() {
        // The handler is detached before release, so no new call can reach the client after it is
        // released.
        channel.setMethodCallHandler(null);
        client.release();
    }

    private void handleGetSn(MethodChannel.Result result) {
        // SnFrameMatcher makes transact finish only when the buffer holds a complete, parseable SN
        // frame.
        client.transact(FactorySppProtocol.INSTANCE.buildGetSn(), RESPONSE_TIMEOUT_MS, new SnFrameMatcher(this), p1 -> {
            Object value = Outcomes.of(p1).value;
            // Transport failures are passed on to the caller unchanged.
            if (!(value instanceof ErrorHolder)) {
                try {
                    byte[] raw = (byte[]) value;
                    FactorySppProtocol.SnResponse response = FactorySppProtocol.INSTANCE.parseSnFrame(raw);
                    if (response == null) {
                        throw new IllegalStateException("Invalid SN response");
                    }
                    // A well-formed frame of any type other than 22 still counts as a failure for
                    // a read.
                    if (response.getType() != 22) {
                        throw new IllegalStateException("Unexpected SN response type");
                    }
                    value = toMap(response);
                } catch (Throwable error) {
                    value = new ErrorHolder(error);
                }
            }
            reply(result, value);
            return Unit.INSTANCE;
        });
    }

    private void handleSetSn(MethodCall call, MethodChannel.Result result) {
        byte[] command;
        try {
            String sn = call.argument("sn");
            // A missing "sn" is sent as an empty string. If buildSetSn rejects the SN (null),
            // Dart gets INVALID_ARGUMENT and nothing is sent.
            command = FactorySppProtocol.INSTANCE.buildSetSn(sn == null ? "" : sn);
            if (command == null) throw new IllegalArgumentException("SN must contain exactly 20 printable ASCII characters");
        } catch (IllegalArgumentException error) {
            result.error("INVALID_ARGUMENT", error.getMessage(), null);
            return;
        }
        // Uses the same hasSnFrame test as getSn; only the acceptance rule below differs.
        client.transact(command, RESPONSE_TIMEOUT_MS, new SetSnFrameMatcher(this), p1 -> {
            Object value = Outcomes.of(p1).value;
            // Transport failures are passed on to the caller unchanged.
            if (!(value instanceof ErrorHolder)) {
                try {
                    byte[] raw = (byte[]) value;
                    FactorySppProtocol.SnResponse response = FactorySppProtocol.INSTANCE.parseSnFrame(raw);
                    if (response == null) {
                        throw new IllegalStateException("Invalid SN response");
                    }
                    // The device answers with an SN frame even when refusing, so success requires
                    // type 21 and the all-FF flag being false.
                    if (response.getAllFf() || response.getType() != 21) {
                        throw new IllegalStateException("Device rejected SN");
                    }
                    value = toMap(response);
                } catch (Throwable error) {
                    value = new ErrorHolder(error);
                }
            }
            reply(result, value);
            return Unit.INSTANCE;
        });
    }

    private void handleMicCommand(MethodCall call, MethodChannel.Result result) {
        String wire = call.argument("command");
        MicCommand command = wire == null ? null : MicCommand.Companion.fromWireName(wire);
        if (command == null) {
            result.error("INVALID_ARGUMENT", "Unknown microphone command", null);
            return;
        }
        // Unlike the SN calls, the reply is never parsed: completion is decided by the protocol's
        // matchesMicResponse, and the raw bytes go back as hex.
        client.transact(command.getPayload(), RESPONSE_TIMEOUT_MS, new MicResponseMatcher(FactorySppProtocol.INSTANCE), p1 -> {
            Object value = Outcomes.of(p1).value;
            if (!(value instanceof ErrorHolder)) {
                byte[] raw = (byte[]) value;
                value = MapFactory.create(new KeyValue[]{
                    new KeyValue("command", command.getWireName()),
                    new KeyValue("rawHex", toHex(raw))
                });
            }
            reply(result, value);
            return Unit.INSTANCE;
        });
    }

    /**
     * tryFrameLength gives null when the frame length cannot yet be known; for example, a reported
     * length of 12 with 8 bytes buffered returns false, so transact keeps waiting. Package-private
     * so the SN matchers can call it.
     */
    boolean hasSnFrame(byte[] data) {
        Integer length = FactorySppProtocol.INSTANCE.tryFrameLength(data);
        return length != null && data.length >= length && FactorySppProtocol.INSTANCE.parseSnFrame(data) != null;
    }

    private <T> void reply(MethodChannel.Result result, Object value) {
        mainHandler.post(() -> {
            // value is either the payload or an ErrorHolder; a null throwable means success and
            // the payload is sent as is.
            Throwable error = Outcome.exceptionOrNull(value);
            if (error == null) {
                result.success(value);
                return;
            }
            String message = error.getMessage();
            // An error without a message is reported by its class name, so a bare
            // IllegalStateException arrives as "IllegalStateException".
            result.error(ERROR_CODE, message == null ? error.getClass().getSimpleName() : message, null);
        });
    }

    /**
     * Same error handling as reply, but a success discards the value and sends null.
     */
    private void replyUnit(MethodChannel.Result result, Object value) {
        mainHandler.post(() -> {
            Throwable error = Outcome.exceptionOrNull(value);
            if (error == null) {
                result.success(null);
                return;
            }
            String message = error.getMessage();
            result.error(ERROR_CODE, message == null ? error.getClass().getSimpleName() : message, null);
        });
    }

    private String toHex(byte[] input) {
        // Each byte is masked with 0xff so negative bytes are not sign-extended: {0x09, -1}
        // becomes "09 FF".
        return ArrayJoiner.joinToString(input, " ", value -> String.format("%02X", ((Byte) value) & 0xff), 30);
    }

    /**
     * Keys are type, sn, empty (the all-FF flag) and rawHex of the whole frame.
     */
    private Map<String, Object> toMap(FactorySppProtocol.SnResponse response) {
        return MapFactory.create(new KeyValue[]{
            new KeyValue("type", response.getType()),
            new KeyValue("sn", response.getSn()),
            new KeyValue("empty", response.getAllFf()),
            new KeyValue("rawHex", toHex(response.getRaw()))
        });
    }
}
