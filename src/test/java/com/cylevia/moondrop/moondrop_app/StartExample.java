package com.cylevia.moondrop.moondrop_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylevia.moondrop.moondrop_app.music.service.MusicNotificationListener;
import com.cylevia.moondrop.moondrop_app.native_.generated.PlatformDiagnosticsApi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standins.AirohaEarbud;
import standins.BleSourceSwitchDevice;
import standins.BluetrumEarbud;
import standins.FactoryEarbud;
import standins.FirmwareTaken;
import standins.GaiaEarbud;
import standins.GaiaGattEarbud;
import standins.JieliEarbud;
import standins.JieliGattEarbud;
import standins.RfcommDevice;
import standins.SpvDongle;
import standins.SyUsbHeadset;
import standins.UsbStandIn;
import standins.WnEarbud;

/**
 * The start: MainActivity launched under Robolectric with the Flutter engine stand-in, and this
 * class playing the Dart side, the phone's system and its user. Each line read from standard input
 * is `<channel> <method> [json arguments]`, sent as a method call through the engine's messenger;
 * the reply is printed as `= <json>`, `! <code> <message>` or `- not implemented`, and each call the
 * app makes to Dart as `< <channel> <method> <json>`. Lines starting with @ drive the stand-in world:
 * `@device <gaia|airoha|bluetrum|factory|jieli|jieli-ble|wn|ble> <address> [name]`,
 * `@device <spv|sy> [unpermitted]`, `@usb <grant|deny|unplug>`, `@audio <address>`,
 * `@broadcast <action> [json extras]`, `@notification <package> <json>`,
 * `@message <channel> [json]`, `@view <viewType> [json creation args]`, `@run <ms>`, and the
 * user's `@tap <text|id name>` and `@press <notification action or button>`. While the main looper
 * runs, the system's part runs too (system()), and what the user would see or hear is printed as @
 * lines, with the firmware a device stand-in takes.
 */
public final class StartExample {
    private static final Gson GSON = new Gson();
    private static final String NO_REPLY = "(no reply within 3 s)";
    /** Where the phone's media store keeps the pictures the app saves. */
    static final File GALLERY = new File("target/gallery");

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println("? " + failure.getException()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = PlayerController.class)
    public static final class Session {
        private DartMessenger messenger;
        private int nextViewId;
        private ActivityController<MainActivity> main;
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private int nextStartId;
        private final Map<Integer, Notification> notified = new HashMap<>();
        private final List<View> windows = new ArrayList<>();
        private final Map<String, RfcommDevice> earbuds = new HashMap<>();
        private UsbStandIn usb;
        private MusicNotificationListener listener;
        private int nextNotificationId = 1;
        private int toasts;
        private final Loudspeaker speaker = new Loudspeaker();

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // A phone whose user has allowed what the app asks for (notification access too), with Bluetooth on.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            ComponentName musicListener = new ComponentName(app, MusicNotificationListener.class);
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", musicListener.flattenToString());
            // The app's storage has this machine's disk space.
            java.io.File files = app.getFilesDir();
            ShadowStatFs.registerStats(files, (int) (files.getTotalSpace() / 4096), (int) (files.getFreeSpace() / 4096),
                    (int) (files.getUsableSpace() / 4096));
            Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);

            main = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = main.get();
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
            speaker.listen();
            FirmwareTaken.listener = (kind, address, image) -> System.out.println("@ firmware " + kind + " " + address + " "
                    + image.length + " bytes sha256 " + HexFormat.of().formatHex(sha256(image)));
            // The system binds the enabled notification listener.
            listener = Robolectric.setupService(MusicNotificationListener.class);
            listener.onListenerConnected();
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
                    runFor(50);
                } catch (Exception | Error e) {
                    System.out.println("? " + e);
                }
            }
        }

        /** Calls the method as Dart does and prints its reply. */
        private void call(String channel, String method, Object arguments) {
            Object[] reply = {null};
            String what = channel + " " + method;
            messenger.invokeFromDart(channel, method, arguments, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    replied(reply, "= " + GSON.toJson(result), what);
                }

                @Override
                public void error(String code, String message, Object details) {
                    replied(reply, "! " + code + " " + message, what);
                }

                @Override
                public void notImplemented() {
                    replied(reply, "- not implemented", what);
                }
            });
            await(reply);
        }

        /** A plain message as Dart sends it on a BasicMessageChannel; a pigeon API's channels carry its codec. */
        private void message(String channel, Object message) {
            MessageCodec<Object> codec = channel.startsWith("dev.flutter.pigeon.moondrop_app.PlatformDiagnosticsApi.")
                    ? PlatformDiagnosticsApi.Companion.getCodec() : StandardMessageCodec.INSTANCE;
            Object[] reply = {null};
            messenger.sendFromDart(channel, codec.encodeMessage(message), bytes -> replied(reply, "= " + GSON.toJson(codec.decodeMessage(bytes)), channel));
            await(reply);
        }

        /** Runs the main looper until the reply comes into [0], at most 3 s, and prints it; a later one is printed by replied. */
        private void await(Object[] reply) {
            long end = System.currentTimeMillis() + 3_000;
            while (reply[0] == null && System.currentTimeMillis() < end) {
                runFor(5);
            }
            synchronized (reply) {
                if (reply[0] == null) {
                    reply[0] = NO_REPLY;
                }
                System.out.println(reply[0]);
            }
        }

        /** Puts the reply into [0]; one that comes after the wait is printed when it comes, with what it answers. */
        private static void replied(Object[] reply, String text, String what) {
            synchronized (reply) {
                if (reply[0] == NO_REPLY) {
                    System.out.println("(late reply) " + what + " " + text);
                } else {
                    reply[0] = text;
                }
            }
        }

        private void world(String command) throws Exception {
            String[] parts = command.split("\\s+", 3);
            switch (parts[0]) {
                case "device":
                    device(parts[1], parts.length > 2 ? parts[2] : null);
                    break;
                case "usb":
                    if (parts[1].equals("unplug")) {
                        usb.detach();
                        System.out.println("@ unplugged");
                    } else {
                        // the user's answer in the system's permission dialog
                        boolean asked = usb.answerPermission(parts[1].equals("grant"));
                        System.out.println(asked ? "@ answered " + parts[1] : "? the app asked no permission");
                    }
                    break;
                case "audio":
                    earbuds.get(parts[1].toUpperCase(Locale.ROOT)).connectAudio();
                    System.out.println("@ audio connected " + parts[1]);
                    break;
                case "broadcast": {
                    Intent intent = new Intent(parts[1]);
                    if (parts.length > 2) {
                        intent.putExtras(bundle((Map<String, Object>) parse(parts[2])));
                    }
                    RuntimeEnvironment.getApplication().sendBroadcast(intent);
                    System.out.println("@ sent " + parts[1]);
                    break;
                }
                case "notification":
                    notification(parts[1], (Map<String, Object>) parse(parts[2]));
                    break;
                case "message":
                    message(parts[1], parts.length > 2 ? parse(parts[2]) : null);
                    break;
                case "view": {
                    Map<String, Object> create = new LinkedHashMap<>();
                    create.put("id", nextViewId++);
                    create.put("viewType", parts[1]);
                    if (parts.length > 2) {
                        ByteBuffer encoded = StandardMessageCodec.INSTANCE.encodeMessage(parse(parts[2]));
                        byte[] bytes = new byte[encoded.remaining()];
                        encoded.get(bytes);
                        create.put("params", bytes);
                    }
                    call("flutter/platform_views", "create", create);
                    break;
                }
                case "tap":
                    tap(command.substring(3).trim());
                    break;
                case "press":
                    press(command.substring(5).trim());
                    break;
                case "run":
                    runFor(Long.parseLong(parts[1]));
                    System.out.println("@ ran " + parts[1] + " ms");
                    break;
                default:
                    System.out.println("? unknown @" + parts[0]);
            }
        }

        private void device(String kind, String rest) {
            String[] words = rest == null ? new String[0] : rest.split("\\s+", 2);
            String address = words.length > 0 ? words[0] : null;
            String name = words.length > 1 ? words[1] : kind;
            RfcommDevice earbud = null;
            switch (kind) {
                case "gaia":
                    earbud = new GaiaEarbud(address, name).attach();
                    break;
                case "gaia-le":
                    new GaiaGattEarbud(address, name).attach();
                    break;
                case "airoha":
                    earbud = new AirohaEarbud(address, name).attach();
                    break;
                case "bluetrum":
                    earbud = new BluetrumEarbud(address, name).attach();
                    break;
                case "factory":
                    earbud = new FactoryEarbud(address, name).attach();
                    break;
                case "jieli":
                    earbud = new JieliEarbud(address, name).attach();
                    break;
                case "jieli-ble":
                    new JieliGattEarbud(address, name).attach();
                    break;
                case "wn":
                    earbud = new WnEarbud(address, name).attach();
                    break;
                case "ble":
                    new BleSourceSwitchDevice(address, name).attach();
                    break;
                case "spv":
                    usb = new SpvDongle().attach(!"unpermitted".equals(rest));
                    break;
                case "sy":
                    usb = new SyUsbHeadset("/dev/bus/usb/001/002").attach(!"unpermitted".equals(rest));
                    break;
                default:
                    System.out.println("? unknown device " + kind);
                    return;
            }
            if (earbud != null) {
                earbuds.put(earbud.address, earbud);
            }
            System.out.println("@ attached " + kind + (address != null ? " " + address : ""));
        }

        /** Extras as the sender puts them: an object is a Bundle, "@binder" the sender's callback, the device extra a BluetoothDevice. */
        private static Bundle bundle(Map<String, Object> json) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> extra : json.entrySet()) {
                String key = extra.getKey();
                Object value = extra.getValue();
                if (value instanceof Map) {
                    bundle.putBundle(key, bundle((Map<String, Object>) value));
                } else if ("@binder".equals(value)) {
                    bundle.putBinder(key, new Binder() {
                        @Override
                        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                            StringBuilder ints = new StringBuilder();
                            while (data.dataAvail() >= 4) {
                                ints.append(' ').append(data.readInt());
                            }
                            System.out.println("@ " + key + " got transaction " + code + ":" + ints);
                            return true;
                        }
                    });
                } else if (key.equals(BluetoothDevice.EXTRA_DEVICE)) {
                    bundle.putParcelable(key, BluetoothAdapter.getDefaultAdapter().getRemoteDevice((String) value));
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            return bundle;
        }

        /**
         * Another app's player posts its media notification: title, artist, album, and its media
         * session, playing or paused; the system hands it to the app's notification listener.
         */
        private void notification(String packageName, Map<String, Object> media) {
            Application app = RuntimeEnvironment.getApplication();
            MediaSession session = new MediaSession(app, packageName);
            PlayerController.STATES.put(session.getSessionToken(), new PlaybackState.Builder()
                    .setState(Boolean.TRUE.equals(media.get("playing")) ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, 0, 1f)
                    .build());
            Notification posted = new Notification.Builder(app, "player")
                    .setContentTitle((String) media.get("title"))
                    .setContentText((String) media.get("artist"))
                    .setSubText((String) media.get("album"))
                    .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken()))
                    .build();
            String key = shadowOf(listener).addActiveNotification(packageName, nextNotificationId++, posted);
            for (StatusBarNotification active : listener.getActiveNotifications()) {
                if (active.getKey().equals(key)) {
                    listener.onNotificationPosted(active);
                }
            }
            System.out.println("@ posted " + packageName + " " + media.get("title"));
        }

        /**
         * The phone's system: runs the services the app starts and stops, opens the activities it
         * starts (an intent for another app is printed), keeps the audio profiles up, and prints
         * the notifications and overlay windows the user sees.
         */
        private void system() {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (ours(intent)) {
                    String name = intent.getComponent().getClassName();
                    ServiceController<? extends Service> service = services.get(name);
                    if (service == null) {
                        service = Robolectric.buildService(type(name, Service.class), intent).create();
                        services.put(name, service);
                    }
                    service.withIntent(intent).startCommand(0, ++nextStartId);
                }
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (!ours(intent)) {
                    continue;
                }
                String name = intent.getComponent().getClassName();
                System.out.println("@ opened " + name.substring(name.lastIndexOf('.') + 1));
                if (name.equals(MainActivity.class.getName())) {
                    main.newIntent(intent);
                } else {
                    activities.add(Robolectric.buildActivity(type(name, Activity.class), intent).setup());
                }
            }
            activities.removeIf(activity -> activity.get().isFinishing() && activity.pause().stop().destroy() != null
                    && println("@ closed " + activity.get().getLocalClassName()));
            RfcommDevice.offerAudioProfiles();

            Map<Integer, Notification> now = new HashMap<>();
            for (StatusBarNotification shown : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                now.put(shown.getId(), shown.getNotification());
                if (notified.get(shown.getId()) != shown.getNotification()) {
                    Notification notification = shown.getNotification();
                    System.out.println(("@ notification " + shown.getId() + " " + notification.getChannelId() + " "
                            + notification.extras.getCharSequence(Notification.EXTRA_TITLE, "")).trim());
                }
            }
            notified.keySet().removeIf(id -> !now.containsKey(id) && println("@ notification " + id + " removed"));
            notified.putAll(now);
            List<View> shown = new ArrayList<>();
            for (View view : onScreen()) {
                if (view.getLayoutParams() instanceof WindowManager.LayoutParams
                        && ((WindowManager.LayoutParams) view.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    shown.add(view);
                    if (!windows.contains(view)) {
                        System.out.println("@ window shown: " + texts(view));
                    }
                }
            }
            windows.removeIf(view -> !shown.contains(view) && println("@ window closed: " + texts(view)));
            windows.addAll(shown.stream().filter(view -> !windows.contains(view)).toList());
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("@ toast " + ShadowToast.getTextOfLatestToast());
            }
            speaker.report();
        }

        /** The windows on the screen, the activities' too, the topmost last. */
        private static List<View> onScreen() {
            ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
            return windowManager.getViews();
        }

        /** The user taps the view that shows this text or has this id name, in the topmost window that has one. */
        private void tap(String label) {
            List<View> shown = onScreen();
            for (int i = shown.size() - 1; i >= 0; i--) {
                View view = find(shown.get(i), label);
                if (view != null) {
                    click(view);
                    System.out.println("@ tapped " + label);
                    return;
                }
            }
            System.out.println("? nothing shown reads " + label);
        }

        /**
         * The user presses a posted notification's action with this title, or the view in its own
         * layout that shows this text or has this id name.
         */
        private void press(String label) throws PendingIntent.CanceledException {
            Application app = RuntimeEnvironment.getApplication();
            for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                Notification notification = posted.getNotification();
                for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
                    if (label.contentEquals(action.title)) {
                        action.actionIntent.send();
                        System.out.println("@ pressed " + label);
                        return;
                    }
                }
                if (notification.contentView != null) {
                    FrameLayout shade = new FrameLayout(app);
                    shade.addView(notification.contentView.apply(app, shade));
                    View view = find(shade, label);
                    if (view != null) {
                        click(view);
                        System.out.println("@ pressed " + label);
                        return;
                    }
                }
            }
            System.out.println("? no notification shows " + label);
        }

        /** The shown view under root that shows this text or has this id name. */
        private static View find(View root, String label) {
            if (root.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (root instanceof TextView && label.contentEquals(((TextView) root).getText()) || label.equals(idName(root))) {
                return root;
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private static String idName(View view) {
            try {
                return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }

        /** A tap on the view lands on it or on the nearest parent that listens for clicks. */
        private static void click(View view) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target.hasOnClickListeners() ? target : view).performClick();
        }

        /** Whether the intent names a component of this app; prints one for another app. */
        private static boolean ours(Intent intent) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return true;
            }
            System.out.println("@ intent " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
            return false;
        }

        private static <T> Class<? extends T> type(String name, Class<T> base) {
            try {
                return Class.forName(name).asSubclass(base);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static boolean println(String line) {
            System.out.println(line);
            return true;
        }

        /** The texts a view shows, in order. */
        private static String texts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return "";
            }
            if (view instanceof TextView) {
                return ((TextView) view).getText().toString();
            }
            List<String> texts = new ArrayList<>();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
            return String.join(" ", texts);
        }

        /**
         * Runs the main looper for ms of real time, its clock keeping pace, so delayed posts fire;
         * the system works alongside. What the looper throws is printed, and it runs on.
         */
        private void runFor(long ms) {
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
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                    system();
                } catch (RuntimeException | Error e) {
                    System.out.println("? " + e);
                }
                last = now;
            } while (last < end);
        }
    }

    static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's speaker: takes what the app writes to each AudioTrack in the time it plays and,
     * once a track's writes stop, tells what it played: frames, rate, channels and peak level (1
     * is full scale).
     */
    static final class Loudspeaker extends DartEnd.Speaker {
        private final Map<AudioTrack, Played> tracks = new IdentityHashMap<>();

        /** What a track has played since it was last told. */
        private static final class Played {
            final int number;
            AudioFormat format;
            long frames;
            double peak;
            /** When what it was given has played, in ms. */
            long until;

            Played(int number) {
                this.number = number;
            }
        }

        Loudspeaker() {
            super(true);
        }

        @Override
        protected synchronized void take(AudioTrack track, byte[] bytes, AudioFormat format) {
            Played played = tracks.computeIfAbsent(track, t -> new Played(tracks.size() + 1));
            boolean floats = format.getEncoding() == AudioFormat.ENCODING_PCM_FLOAT;
            ByteBuffer pcm = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int step = floats ? 4 : 2;
            for (int i = 0; i + step <= bytes.length; i += step) {
                played.peak = Math.max(played.peak, Math.abs(floats ? pcm.getFloat(i) : pcm.getShort(i) / 32768.0));
            }
            long frames = bytes.length / format.getFrameSizeInBytes();
            played.format = format;
            played.frames += frames;
            played.until = Math.max(played.until, System.currentTimeMillis()) + 1000 * frames / format.getSampleRate();
        }

        /** Tells each track that has played all it was given and got nothing more for 250 ms. */
        synchronized void report() {
            long now = System.currentTimeMillis();
            for (Played played : tracks.values()) {
                if (played.frames > 0 && now > played.until + 250) {
                    System.out.printf(Locale.ROOT, "@ speaker track %d: %d frames, %d Hz, %d channels, peak %.2f%n", played.number,
                            played.frames, played.format.getSampleRate(), played.format.getChannelCount(), played.peak);
                    played.frames = 0;
                    played.peak = 0;
                }
            }
        }
    }

    /**
     * Other apps' media sessions as the system keeps them: a controller of one reads the playback
     * state that its player set (Robolectric's controller keeps only what a test sets on it).
     */
    @Implements(MediaController.class)
    public static class PlayerController extends ShadowMediaController {
        static final Map<MediaSession.Token, PlaybackState> STATES = new ConcurrentHashMap<>();
        private MediaSession.Token token;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            this.token = token;
        }

        @Override
        @Implementation
        protected PlaybackState getPlaybackState() {
            PlaybackState state = token == null ? null : STATES.get(token);
            return state != null ? state : super.getPlaybackState();
        }
    }

    /**
     * The phone's media store as the app uses it: an inserted image is a file under GALLERY, at the
     * relative path and name it is given, and its uri opens that file.
     */
    public static final class Gallery extends ContentProvider {
        private final Map<Uri, File> files = new ConcurrentHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = new File(new File(GALLERY, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(row, file);
            System.out.println("@ gallery " + file);
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get(uri);
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * JSON as the standard codec carries it: objects as maps, arrays as lists, whole numbers as
     * Integer or Long, and Dart's typed lists as Java arrays.
     */
    static Object parse(String json) {
        return convert(JsonParser.parseString(json));
    }

    private static Object convert(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JsonObject object = (JsonObject) element;
            // Dart's typed lists: {"Int32List":[..]} is an int[], {"Float64List":[..]} a double[].
            if (object.size() == 1 && object.has("Int32List")) {
                return GSON.fromJson(object.get("Int32List"), int[].class);
            }
            if (object.size() == 1 && object.has("Float64List")) {
                return GSON.fromJson(object.get("Float64List"), double[].class);
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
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
