package com.cylevia.moondrop.moondrop_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standins.AirohaEarbud;
import standins.BleSourceSwitchDevice;
import standins.BluetrumEarbud;
import standins.FactoryEarbud;
import standins.GaiaEarbud;
import standins.GaiaGattEarbud;
import standins.JieliEarbud;
import standins.SpvDongle;
import standins.SyUsbHeadset;
import standins.WnEarbud;

/**
 * The start: MainActivity launched under Robolectric with the Flutter engine stand-in, and this
 * class playing the Dart side. Each line read from standard input is `<channel> <method> [json
 * arguments]`, sent as a method call through the engine's messenger; the reply is printed as
 * `= <json>`, `! <code> <message>` or `- not implemented`, and each call the app makes to Dart as
 * `< <channel> <method> <json>`. Lines starting with @ drive the stand-in world:
 * `@device <gaia|airoha|bluetrum|factory|jieli|wn|ble> <address> [name]`, `@device <spv|sy>`,
 * `@broadcast <action> [json extras]`, `@view <viewType> [json creation args]`, `@run <ms>`.
 */
public final class StartExample {
    private static final Gson GSON = new Gson();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        private DartMessenger messenger;
        private int nextViewId;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // A phone whose user has allowed what the app asks for, with Bluetooth on.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // The app's storage has this machine's disk space.
            java.io.File files = app.getFilesDir();
            ShadowStatFs.registerStats(files, (int) (files.getTotalSpace() / 4096), (int) (files.getFreeSpace() / 4096),
                    (int) (files.getUsableSpace() / 4096));

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            messenger = (DartMessenger) activity.getFlutterEngine().executor.messenger;
            messenger.setDartHandler((channel, message, reply) -> {
                try {
                    MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
                    System.out.println("< " + channel + " " + call.method + " " + GSON.toJson(call.arguments));
                } catch (RuntimeException e) {
                    System.out.println("< " + channel + " (" + message.remaining() + " bytes)");
                }
                reply.reply(StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(null));
            });
            System.out.println("started " + activity.getClass().getSimpleName());

            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    if (line.startsWith("@")) {
                        world(line.substring(1));
                    } else {
                        String[] parts = line.split("\\s+", 3);
                        call(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parse(parts[2]) : null);
                    }
                } catch (RuntimeException e) {
                    System.out.println("? " + e);
                }
                runFor(50);
            }
        }

        private void call(String channel, String method, Object arguments) {
            Object[] reply = {null};
            messenger.invokeFromDart(channel, method, arguments, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    reply[0] = "= " + GSON.toJson(result);
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply[0] = "! " + code + " " + message;
                }

                @Override
                public void notImplemented() {
                    reply[0] = "- not implemented";
                }
            });
            long end = System.currentTimeMillis() + 3_000;
            while (reply[0] == null && System.currentTimeMillis() < end) {
                runFor(5);
            }
            System.out.println(reply[0] != null ? reply[0] : "(no reply within 3 s)");
        }

        private void world(String command) throws InterruptedException {
            String[] parts = command.split("\\s+", 3);
            switch (parts[0]) {
                case "device":
                    device(parts[1], parts.length > 2 ? parts[2] : null);
                    break;
                case "broadcast": {
                    Intent intent = new Intent(parts[1]);
                    if (parts.length > 2) {
                        for (Map.Entry<String, Object> extra : ((Map<String, Object>) parse(parts[2])).entrySet()) {
                            Object value = extra.getValue();
                            if (value instanceof Integer) {
                                intent.putExtra(extra.getKey(), (Integer) value);
                            } else if (value instanceof Long) {
                                intent.putExtra(extra.getKey(), (Long) value);
                            } else if (value instanceof Boolean) {
                                intent.putExtra(extra.getKey(), (Boolean) value);
                            } else {
                                intent.putExtra(extra.getKey(), String.valueOf(value));
                            }
                        }
                    }
                    RuntimeEnvironment.getApplication().sendBroadcast(intent);
                    System.out.println("@ sent " + parts[1]);
                    break;
                }
                case "view": {
                    Map<String, Object> create = new LinkedHashMap<>();
                    create.put("id", nextViewId++);
                    create.put("viewType", parts[1]);
                    Object params = parts.length > 2 ? parse(parts[2]) : null;
                    ByteBuffer encoded = StandardMessageCodec.INSTANCE.encodeMessage(params);
                    byte[] bytes = new byte[encoded == null ? 0 : encoded.remaining()];
                    if (encoded != null) {
                        encoded.get(bytes);
                    }
                    create.put("params", bytes);
                    call("flutter/platform_views", "create", create);
                    break;
                }
                case "run":
                    runFor(Long.parseLong(parts[1]));
                    System.out.println("@ ran " + parts[1] + " ms");
                    break;
                default:
                    System.out.println("? unknown @" + parts[0]);
            }
        }

        private static void device(String kind, String rest) {
            String[] words = rest == null ? new String[0] : rest.split("\\s+", 2);
            String address = words.length > 0 ? words[0] : null;
            String name = words.length > 1 ? words[1] : kind;
            switch (kind) {
                case "gaia":
                    new GaiaEarbud(address, name).attach();
                    break;
                case "gaia-le":
                    new GaiaGattEarbud(address, name).attach();
                    break;
                case "airoha":
                    new AirohaEarbud(address, name).attach();
                    break;
                case "bluetrum":
                    new BluetrumEarbud(address, name).attach();
                    break;
                case "factory":
                    new FactoryEarbud(address, name).attach();
                    break;
                case "jieli":
                    new JieliEarbud(address, name).attach();
                    break;
                case "wn":
                    new WnEarbud(address, name).attach();
                    break;
                case "ble":
                    new BleSourceSwitchDevice(address, name).attach();
                    break;
                case "spv":
                    new SpvDongle().attach(true);
                    break;
                case "sy":
                    new SyUsbHeadset(rest != null ? rest : "/dev/bus/usb/001/002").attach(true);
                    break;
                default:
                    System.out.println("? unknown device " + kind);
                    return;
            }
            System.out.println("@ attached " + kind + (address != null ? " " + address : ""));
        }

        /** Runs the main looper for ms of real time, its clock keeping pace, so delayed posts fire. */
        private static void runFor(long ms) {
            long end = System.currentTimeMillis() + ms;
            long last = System.currentTimeMillis();
            do {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
            } while (last < end);
        }
    }

    /** JSON as the standard codec carries it: objects as maps, arrays as lists, whole numbers as Integer or Long. */
    static Object parse(String json) {
        return convert(JsonParser.parseString(json));
    }

    private static Object convert(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(convert(item));
            }
            return list;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            String text = element.getAsString();
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return element.getAsDouble();
            }
            long value = element.getAsLong();
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        return element.getAsString();
    }
}
