package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

import com.cylevia.moondrop.moondrop_app.native_.generated.PlatformDiagnosticsPigeonCodec;
import com.obdelix.conexantusbtypec.svcimpl.SvcModClient;
import com.obdelix.libcnxtservice.ServiceModuleManager;
import com.obdelix.libcnxtservice.ServiceUtils;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity starts as a phone starts it, and every channel it joins answers the Dart end. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndEveryChannelAnswersDart() {
        // The USB clients are process singletons; each test is a new process.
        ServiceUtils.sService = null;
        SvcModClient.releaseClient();
        ReflectionHelpers.setStaticField(ServiceModuleManager.class, "mInstance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DartEnd dart = new DartEnd((DartMessenger) activity.getFlutterEngine().executor.messenger);

        // FlutterNative's channel and its handlers.
        assertEquals(true, dart.call("com.cylevia.moondrop.MethodChannel", "checkBT", null));
        // The pigeon API FlutterNative sets up.
        Object[] reply = {null};
        dart.messenger.sendFromDart("dev.flutter.pigeon.moondrop_app.PlatformDiagnosticsApi.getIsWindowEnabled", null,
                bytes -> reply[0] = new PlatformDiagnosticsPigeonCodec().decodeMessage(bytes));
        assertEquals(List.of(false), reply[0]);
        // The factory bench.
        assertEquals(false, dart.call("com.cylevia.moondrop/factory_spp", "isConnected", null));
        // The jump channel opens the firmware update screen.
        assertEquals("file:///fw.bin", dart.call("jump", "jumpToFwUpdateActivity", Map.of("uriStr", "file:///fw.bin")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///fw.bin", next.getStringExtra("uriString"));
        // The music channel asks for notification access, which is missing, and answers null.
        assertNull(dart.call("com.cylevia.moondrop.MusicReceiver", "syncMusic", null));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // MyPlugin's platform view.
        ByteBuffer params = StandardMessageCodec.INSTANCE.encodeMessage(Map.of("isDarkMode", "false"));
        byte[] paramBytes = new byte[params.remaining()];
        params.get(paramBytes);
        assertEquals(0, dart.call("flutter/platform_views", "create",
                Map.of("id", 0, "viewType", "plugins.flutter.io/custom_platform_view", "params", paramBytes)));
        // The bluetooth channel, which only calls Dart.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_OFF));
        DartEnd.runUntil(() -> dart.calls().contains("bluetoothConnectChannel onBluetoothStateChanged {enabled=false}"), 30_000);
        assertTrue(dart.calls().toString(), dart.calls().contains("bluetoothConnectChannel onBluetoothStateChanged {enabled=false}"));

        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
