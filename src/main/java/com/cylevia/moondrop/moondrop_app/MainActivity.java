/*
 * Hosts the Flutter UI and connects native features to it through method channels. When the engine
 * is configured it registers plugins and creates channels for firmware update jumps, music sync,
 * USB and Bluetooth. The USB and Bluetooth channels go into static holders so other classes can
 * reach them. onCreate then sets up an edge-to-edge window, creates the captcha client and
 * preferences, and attaches the music sync handler, which needs the music channel from engine
 * configuration to exist already. Shell flags come from launch intent extras, with the Impeller
 * flag replaced by a check of the device's Vulkan version, and onDestroy releases receivers,
 * clients and plugins before the superclass teardown.
 */
package com.cylevia.moondrop.moondrop_app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.alicom.gtcaptcha4.AlicomCaptcha4Client;
import com.alicom.gtcaptcha4.AlicomCaptcha4Config;
import com.obdelix.conexantusbtypec.common.ApplicationData;
import com.obdelix.conexantusbtypec.svcimpl.SvcModClient;
import com.cylevia.moondrop.moondrop_app.music.receiver.MusicReceiver;
import com.cylevia.moondrop.moondrop_app.music.service.MusicNotificationListener;
import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;
import com.cylevia.moondrop.moondrop_app.native_.factoryspp.FactorySppPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import unnamed.SyntheticMarker;
import unnamed.WindowApi29;
import unnamed.EqualityUtils;
import unnamed.FlutterEngineHandle;
import androidx.core.view.WindowCompat;
import unnamed.InsetsAppearance;
import unnamed.StringMatching;
import unnamed.ValueTriple;
import unnamed.EngineExecutor;
import unnamed.ShellArgs;
import unnamed.DecorViewController;
import unnamed.ArrayUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import unnamed.FlutterHostActivity;
import unnamed.InsetsAppearanceLegacy;
import unnamed.InsetsAppearance30;
import unnamed.InsetsAppearance35;
import unnamed.MessageWrapper;

public final class MainActivity extends FlutterHostActivity {
    /**
     * Created and registered in configureFlutterEngine and never cleared; onDestroy throws if it
     * is still null, so engine configuration must have run before the activity is destroyed.
     */
    private BluetoothReceiver bluetoothReceiver;
    /**
     * Channel name for the firmware update jump, whose calls go to fwUpdateCall.
     */
    private final String CHANNEL = "jump";
    /**
     * Only read in onDestroy, where a null value skips the unregister step.
     */
    private MusicReceiver musicReceiver;
    /**
     * Set in configureFlutterEngine, but its call handler is only added later in initView, which
     * throws if it is still null.
     */
    private MethodChannel musicChannel;

    private FlutterNative flutterNative;
    private FactorySppPlugin factorySppPlugin;

    /**
     * Static so code outside the activity can reach the USB channel through the getters; it stays
     * null until configureFlutterEngine sets it, and each later engine configuration replaces it.
     */
    public static MethodChannel usbMethodChannel;
    private final String USB_CHANNEL = "com.obdelix.usb/usb";

    public static final Companion Companion;

    /**
     * Name of the Bluetooth channel, whose single instance is shared by BluetoothReceiver and
     * MethodChannelSingleton.
     */
    private final String channel = "bluetoothConnectChannel";
    /**
     * Filled by initCaptcha, or lazily by getCaptchaClient when null; destroyed and cleared in
     * onDestroy.
     */
    private AlicomCaptcha4Client captchaClient = null;
    private SharedPreferences preferences;

    static {
        Companion = new Companion(null);
    }

    public static final class Companion {
        public Companion(SyntheticMarker syntheticMarker) {
            this();
        }

        private Companion() {
        }

        public static /* synthetic */ void getUsbMethodChannel$annotations() {
        }

        /**
         * Throws through throwUninitialized instead of returning null, so callers may use it only
         * after configureFlutterEngine has stored a channel.
         */
        public final MethodChannel getUsbMethodChannel() {
            MethodChannel methodChannel = MainActivity.usbMethodChannel;
            if (methodChannel != null) {
                return methodChannel;
            }
            EqualityUtils.throwUninitialized("usbMethodChannel");
            throw null;
        }

        public final void setUsbMethodChannel(MethodChannel methodChannel) {
            // getClass forces a NullPointerException on a null argument, so this setter never
            // stores null in the static field.
            methodChannel.getClass();
            MainActivity.usbMethodChannel = methodChannel;
        }
    }

    public static final MethodChannel getUsbMethodChannel() {
        return Companion.getUsbMethodChannel();
    }

    public static final void setUsbMethodChannel(MethodChannel channel) {
        Companion.setUsbMethodChannel(channel);
    }

    /**
     * A device that reports no Vulkan version feature gets false here, so Impeller is switched off
     * for it.
     */
    private final boolean shouldEnableImpeller() {
        Integer vulkanHardwareVersion = getVulkanHardwareVersion();
        if (vulkanHardwareVersion != null) {
            ValueTriple version = parseVulkanVersion(vulkanHardwareVersion.intValue());
            // Impeller is enabled only on Vulkan 1.4.0 or newer
            return isVulkanVersionAtLeast(((Number) version.first).intValue(), ((Number) version.second).intValue(),
                    ((Number) version.third).intValue(), 1, 4, 0);
        }
        return false;
    }

    /**
     * Scans the system feature list for the Vulkan version feature and returns the packed version
     * of the first match, or null when the list is null or holds no such entry.
     */
    private final Integer getVulkanHardwareVersion() {
        FeatureInfo[] systemAvailableFeatures = getPackageManager().getSystemAvailableFeatures();
        if (systemAvailableFeatures == null) {
            return null;
        }
        FeatureInfo featureInfo = null;
        int length = systemAvailableFeatures.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            FeatureInfo featureInfo2 = systemAvailableFeatures[i];
            if (EqualityUtils.areEqual(featureInfo2.name, "android.hardware.vulkan.version")) {
                featureInfo = featureInfo2;
                break;
            }
            i++;
        }
        if (featureInfo != null) {
            return Integer.valueOf(featureInfo.version);
        }
        return null;
    }

    // Splits a packed Vulkan version into (major, minor, patch)
    private final ValueTriple parseVulkanVersion(int i) {
        // Example: 1.4.0 packs to (1 << 22) | (4 << 12) = 4210688; shifting by 22 and masking with
        // 127 gives 1, shifting by 12 and masking with 1023 gives 4, and masking with 4095 gives
        // 0.
        return new ValueTriple(Integer.valueOf((i >> 22) & 127), Integer.valueOf((i >> 12) & 1023), Integer.valueOf(i & 4095));
    }

    /**
     * Compares major, then minor, then patch, and the first part that differs decides. Example:
     * 1.3.255 against 1.4.0 returns false at the minor step, while 1.4.2 returns true at the patch
     * step since 2 >= 0.
     */
    private final boolean isVulkanVersionAtLeast(int major, int minor, int patch, int requiredMajor, int requiredMinor,
            int requiredPatch) {
        if (major != requiredMajor) {
            return major > requiredMajor;
        }
        if (minor != requiredMinor) {
            return minor > requiredMinor;
        }
        return patch >= requiredPatch;
    }

    /**
     * Each call builds a new client with Chinese language, a timeout of 10000 and dismissal on
     * outside touch, then overwrites the field; initView calls it on every onCreate.
     */
    private final AlicomCaptcha4Client initCaptcha() {
        AlicomCaptcha4Config build = new AlicomCaptcha4Config.Builder().setLanguage("zh").setTimeOut(10000).setCanceledOnTouchOutside(true).build();
        AlicomCaptcha4Client init = AlicomCaptcha4Client.getClient(this).init("YOUR_CAPTCHA_ID", build);
        this.captchaClient = init;
        init.getClass();
        return init;
    }

    public final AlicomCaptcha4Client getCaptchaClient() {
        AlicomCaptcha4Client captchaClient = this.captchaClient;
        if (captchaClient == null) {
            return initCaptcha();
        }
        return captchaClient;
    }

    @Override // unnamed.FlutterHostActivity
    public void configureFlutterEngine(FlutterEngineHandle engine) {
        engine.getClass();
        GeneratedPluginRegistrant.registerWith(engine);
        EngineExecutor executor = engine.executor;
        // requireNonNull makes a missing messenger fail here with a NullPointerException instead
        // of later inside FlutterNative or FactorySppPlugin.
        this.flutterNative = new FlutterNative(Objects.requireNonNull(executor.messenger), this);
        this.factorySppPlugin = new FactorySppPlugin(this, Objects.requireNonNull(executor.messenger));
        MethodChannel methodChannel = new MethodChannel(executor.messenger, "com.cylevia.moondrop.MusicReceiver");
        this.musicChannel = methodChannel;
        MusicReceiver.Companion.attachChannel(methodChannel);
        new MethodChannel(executor, this.CHANNEL).setMethodCallHandler((call, result) -> fwUpdateCall(this, call, result));
        // Overwrites any channel left in the static holder by an earlier engine configuration.
        Companion.setUsbMethodChannel(new MethodChannel(executor, this.USB_CHANNEL));
        engine.plugins.add(new MyPlugin());
        MethodChannel methodChannel3 = new MethodChannel(executor, this.channel);
        MethodChannelSingleton.setMethodChannel(methodChannel3);
        BluetoothReceiver bluetoothReceiver = new BluetoothReceiver(methodChannel3);
        this.bluetoothReceiver = bluetoothReceiver;
        bluetoothReceiver.registerReceiver(this);
    }

    /**
     * Acts only on the jumpToFwUpdateActivity method; calls with any other name leave result
     * uncompleted. The uriStr argument is passed on as the uriString extra and echoed back as the
     * success value, null included.
     */
    private static final void fwUpdateCall(MainActivity mainActivity, MethodCall methodCall, MethodChannel.Result result) {
        methodCall.getClass();
        result.getClass();
        if (EqualityUtils.areEqual(methodCall.method, "jumpToFwUpdateActivity")) {
            String str = (String) methodCall.argument("uriStr");
            Intent intent = new Intent(mainActivity, (Class<?>) FirmwareUpdateActivity.class);
            intent.putExtra("uriString", str);
            mainActivity.startActivity(intent);
            result.success(str);
        }
    }

    /**
     * Replies success with null in both branches, so the Dart side learns nothing about whether
     * access was granted; when the listener is not enabled it first opens the listener settings
     * screen.
     */
    private static final void syncMusicCall(MainActivity mainActivity, MethodCall methodCall, MethodChannel.Result result) {
        methodCall.getClass();
        result.getClass();
        if (EqualityUtils.areEqual(methodCall.method, "syncMusic")) {
            Context context = mainActivity.getContext();
            context.getClass();
            if (mainActivity.isNotificationListenerEnabled(context)) {
                result.success(null);
                return;
            }
            mainActivity.requestMusicNotificationPermission(mainActivity);
            result.success(null);
        }
    }

    @Override // unnamed.FlutterHostActivity
    public ShellArgs getFlutterShellArgs() {
        Intent intent = getIntent();
        ArrayList arrayList = new ArrayList();
        if (intent.getBooleanExtra("trace-startup", false)) {
            arrayList.add("--trace-startup");
        }
        if (intent.getBooleanExtra("start-paused", false)) {
            arrayList.add("--start-paused");
        }
        int intExtra = intent.getIntExtra("vm-service-port", 0);
        if (intExtra > 0) {
            arrayList.add("--vm-service-port=" + intExtra);
        }
        if (intent.getBooleanExtra("disable-service-auth-codes", false)) {
            arrayList.add("--disable-service-auth-codes");
        }
        if (intent.getBooleanExtra("endless-trace-buffer", false)) {
            arrayList.add("--endless-trace-buffer");
        }
        if (intent.getBooleanExtra("use-test-fonts", false)) {
            arrayList.add("--use-test-fonts");
        }
        if (intent.getBooleanExtra("enable-dart-profiling", false)) {
            arrayList.add("--enable-dart-profiling");
        }
        if (intent.getBooleanExtra("profile-startup", false)) {
            arrayList.add("--profile-startup");
        }
        if (intent.getBooleanExtra("enable-software-rendering", false)) {
            arrayList.add("--enable-software-rendering");
        }
        if (intent.getBooleanExtra("skia-deterministic-rendering", false)) {
            arrayList.add("--skia-deterministic-rendering");
        }
        if (intent.getBooleanExtra("trace-skia", false)) {
            arrayList.add("--trace-skia");
        }
        String stringExtra = intent.getStringExtra("trace-skia-allowlist");
        if (stringExtra != null) {
            arrayList.add("--trace-skia-allowlist=".concat(stringExtra));
        }
        if (intent.getBooleanExtra("trace-systrace", false)) {
            arrayList.add("--trace-systrace");
        }
        // When the extra exists but holds no string, concatenation writes the text null after the
        // equals sign.
        if (intent.hasExtra("trace-to-file")) {
            arrayList.add("--trace-to-file=" + intent.getStringExtra("trace-to-file"));
        }
        // Presence alone turns this flag on, whatever value the extra holds.
        if (intent.hasExtra("profile-microtasks")) {
            arrayList.add("--profile-microtasks");
        }
        if (intent.hasExtra("enable-impeller")) {
            if (intent.getBooleanExtra("enable-impeller", false)) {
                arrayList.add("--enable-impeller=true");
            } else {
                arrayList.add("--enable-impeller=false");
            }
        }
        if (intent.getBooleanExtra("enable-flutter-gpu", false)) {
            arrayList.add("--enable-flutter-gpu");
        }
        if (intent.getBooleanExtra("enable-vulkan-validation", false)) {
            arrayList.add("--enable-vulkan-validation");
        }
        if (intent.hasExtra("enable-hcpp-and-surface-control")) {
            if (intent.getBooleanExtra("enable-hcpp-and-surface-control", false)) {
                arrayList.add("--enable-hcpp-and-surface-control=true");
            } else {
                arrayList.add("--enable-hcpp-and-surface-control=false");
            }
        }
        if (intent.getBooleanExtra("dump-skp-on-shader-compilation", false)) {
            arrayList.add("--dump-skp-on-shader-compilation");
        }
        if (intent.getBooleanExtra("cache-sksl", false)) {
            arrayList.add("--cache-sksl");
        }
        if (intent.getBooleanExtra("purge-persistent-cache", false)) {
            arrayList.add("--purge-persistent-cache");
        }
        if (intent.getBooleanExtra("verbose-logging", false)) {
            arrayList.add("--verbose-logging");
        }
        if (intent.getBooleanExtra("test-flag", false)) {
            arrayList.add("--test-flag");
        }
        if (intent.hasExtra("dart-flags")) {
            arrayList.add("--dart-flags=" + intent.getStringExtra("dart-flags"));
        }
        // Passing through a HashSet drops duplicate flags and their order; the final args are a
        // set again, so no flag order is kept.
        HashSet hashSet = new HashSet(arrayList);
        String[] strArr = (String[]) hashSet.toArray(new String[hashSet.size()]);
        strArr.getClass();
        List listAsList = ArrayUtils.asList(strArr);
        ArrayList arrayList2 = new ArrayList(listAsList);
        // The Impeller flag is always decided by the device's Vulkan support
        arrayList2.removeAll(MessageWrapper.listOf(new String[]{"--enable-impeller=true", "--enable-impeller=false"}));
        if (shouldEnableImpeller()) {
            arrayList2.add("--enable-impeller=true");
        } else {
            arrayList2.add("--enable-impeller=false");
        }
        ShellArgs shellArgs = new ShellArgs();
        shellArgs.args = new HashSet(arrayList2);
        return shellArgs;
    }

    @Override // unnamed.FlutterHostActivity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets content draw behind the system bars; together with the transparent bar colours the
        // app paints those areas itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(0);
        getWindow().setNavigationBarColor(0);
        // The contrast scrims are disabled only from API 29, the level these calls are gated on.
        if (Build.VERSION.SDK_INT >= 29) {
            WindowApi29.disableStatusBarContrast(getWindow());
            WindowApi29.disableNavigationBarContrast(getWindow());
        }
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewController decorViewController = new DecorViewController(decorView);
        int i = Build.VERSION.SDK_INT;
        // Picks the appearance controller by API level: one for 35 and up, one for 30 to 34, and
        // the legacy one below 30; both bars are then set to non-light appearance.
        InsetsAppearance insetsAppearance = i >= 35 ? new InsetsAppearance35(window, decorViewController) : i >= 30 ? new InsetsAppearance30(window, decorViewController) : new InsetsAppearanceLegacy(window, decorViewController);
        insetsAppearance.setLightStatusBars(false);
        insetsAppearance.setLightNavigationBars(false);
        // initView reads musicChannel, so it depends on configureFlutterEngine having created it
        // before this point.
        initView();
        requestNotificationPermission();
        WebView.setWebContentsDebuggingEnabled(false);
        // Permission requests that reach this client are always denied.
        new WebView(this).setWebChromeClient(new WebChromeClient() {
            @Override // android.webkit.WebChromeClient
            public void onPermissionRequest(PermissionRequest request) {
                request.getClass();
                request.deny();
            }
        });
    }

    private final void initView() {
        initCaptcha();
        // Mode 0 opens the file in private mode; the reference is kept in preferences.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(MainActivityKt.SP_NAME, 0);
        sharedPreferences.getClass();
        this.preferences = sharedPreferences;
        Context context = getContext();
        context.getClass();
        // Asks the system to rebind the listener service only when listener access is already
        // granted.
        if (isNotificationListenerEnabled(context)) {
            NotificationListenerService.requestRebind(new ComponentName((Context) this, (Class<?>) MusicNotificationListener.class));
        }
        MethodChannel methodChannel = this.musicChannel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler((call, result) -> syncMusicCall(this, call, result));
        } else {
            EqualityUtils.throwUninitialized("musicChannel");
            throw null;
        }
    }

    /**
     * Returns at once when access is granted; otherwise sends the user to the system listener
     * settings and shows a toast explaining why music sync needs it.
     */
    private final void requestMusicNotificationPermission(Context context) {
        if (isNotificationListenerEnabled(context)) {
            return;
        }
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        Toast.makeText(context, R.string.sync_music_requires_notification_permission, 1).show();
    }

    /**
     * The secure setting holds the enabled listener components as one string; a substring match on
     * this package name counts as enabled, and a null setting counts as disabled.
     */
    private final boolean isNotificationListenerEnabled(Context context) {
        String string = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (string != null) {
            String packageName = context.getPackageName();
            packageName.getClass();
            if (StringMatching.contains(string, packageName, false)) {
                return true;
            }
        }
        return false;
    }

    private final void requestNotificationPermission() {
        // Below API 33 notifications need no runtime permission, and a check result of 0 means
        // granted, so the request appears only on 33 and up while not yet granted.
        if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
    }

    @Override // unnamed.FlutterHostActivity
    public void onDestroy() {
        // The service client is released only when one exists, while ApplicationData.release runs
        // every time.
        if (SvcModClient.get() != null) {
            SvcModClient.releaseClient();
        }
        ApplicationData.release();
        BluetoothReceiver bluetoothReceiver = this.bluetoothReceiver;
        if (bluetoothReceiver != null) {
            bluetoothReceiver.unregisterReceiver(this);
        } else {
            EqualityUtils.throwUninitialized("bluetoothReceiver");
            throw null;
        }
        MusicReceiver musicReceiver = this.musicReceiver;
        if (musicReceiver != null) {
            try {
                unregisterReceiver(musicReceiver);
            } catch (IllegalArgumentException e) {
                // the receiver was not registered
            }
            this.musicReceiver = null;
        }
        // Removes the channel that configureFlutterEngine attached to MusicReceiver.
        MusicReceiver.Companion.detachChannel();
        AlicomCaptcha4Client captchaClient = this.captchaClient;
        if (captchaClient != null) {
            captchaClient.destroy();
        }
        this.captchaClient = null;
        FlutterNative flutterNative = this.flutterNative;
        if (flutterNative != null) {
            flutterNative.destroy();
        }
        this.flutterNative = null;
        FactorySppPlugin factorySppPlugin = this.factorySppPlugin;
        if (factorySppPlugin != null) {
            factorySppPlugin.destroy();
        }
        this.factorySppPlugin = null;
        super.onDestroy();
    }
}
