package com.cylevia.moondrop.moondrop_app.native_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.FeatureInfo;
import android.os.Build;

import com.cylevia.moondrop.moondrop_app.native_.generated.DeviceRuntimeInfoMessage;
import com.cylevia.moondrop.moondrop_app.native_.generated.FlutterError;
import com.cylevia.moondrop.moondrop_app.native_.generated.PlatformDiagnosticsApi;
import com.cylevia.moondrop.moondrop_app.native_.generated.RendererInfoMessage;

import io.flutter.embedding.engine.dart.DartMessenger;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pigeon API answers Dart with the pigeon codec's bytes, set up as FlutterNative does. */
@RunWith(RobolectricTestRunner.class)
public class PlatformDiagnosticsTest {
    private static final String PREFIX = "dev.flutter.pigeon.moondrop_app.PlatformDiagnosticsApi.";

    private final DartMessenger messenger = new DartMessenger();

    /** Sends an argument-less pigeon call from the Dart end and decodes the reply as Dart would. */
    private Object callFromDart(String method) {
        Object[] reply = new Object[1];
        messenger.sendFromDart(PREFIX + method, null,
                bytes -> reply[0] = PlatformDiagnosticsApi.Companion.getCodec().decodeMessage(bytes));
        return reply[0];
    }

    @Test
    public void answersRendererWindowFlagAndDeviceInfo() {
        Application context = RuntimeEnvironment.getApplication();
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        vulkan.version = (1 << 22) | (3 << 12); // 1.3.0, the lowest version reported as Impeller
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(vulkan);
        context.getSharedPreferences("app_settings", 0).edit().putBoolean("isFloatingWindowEnabled", true).commit();
        PlatformDiagnosticsApi.Companion.setUp(messenger, new PlatformDiagnosticsHostApi(new PlatformDiagnostics(context)));

        assertEquals(List.of(new RendererInfoMessage("Impeller", "1.3.0", vulkan.version, true)), callFromDart("getRendererInfo"));
        assertEquals(List.of(true), callFromDart("getIsWindowEnabled"));
        assertEquals(List.of(new DeviceRuntimeInfoMessage(Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT, Build.VERSION.RELEASE)),
                callFromDart("getDeviceRuntimeInfo"));
    }

    @Test
    public void aFailingCallAnswersCodeMessageAndDetails() {
        PlatformDiagnosticsApi.Companion.setUp(messenger, new PlatformDiagnosticsApi() {
            @Override
            public RendererInfoMessage getRendererInfo() {
                throw new FlutterError("no-renderer", "not known", 7);
            }

            @Override
            public boolean getIsWindowEnabled() {
                throw new IllegalStateException("no settings");
            }

            @Override
            public DeviceRuntimeInfoMessage getDeviceRuntimeInfo() {
                return null;
            }
        });

        assertEquals(Arrays.asList("no-renderer", "not known", 7), callFromDart("getRendererInfo"));
        List<?> error = (List<?>) callFromDart("getIsWindowEnabled");
        assertEquals(Arrays.asList("IllegalStateException", "java.lang.IllegalStateException: no settings"), error.subList(0, 2));
    }
}
