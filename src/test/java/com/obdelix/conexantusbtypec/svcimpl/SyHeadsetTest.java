package com.obdelix.conexantusbtypec.svcimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import com.cylevia.moondrop.moondrop_app.FirmwareUpdateActivity;
import com.cylevia.moondrop.moondrop_app.MethodChannelSingleton;

import com.cylevia.moondrop.moondrop_app.native_.ObdelixServiceLifecycleHost;
import com.obdelix.libcnxtservice.ServiceModuleManager;
import com.obdelix.libcnxtservice.ServiceUtils;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standins.SyUsbHeadset;

/**
 * The USB headset flow as the app joins it at start: CoreService bound, the USB module built from
 * its config, the headset detected and asked for permission, through the listeners FlutterNative
 * hands to ObdelixServiceLifecycleHost.
 */
@RunWith(RobolectricTestRunner.class)
public class SyHeadsetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final SyUsbHeadset headset = new SyUsbHeadset("/dev/bus/usb/001/002");

    @Before
    public void freshProcess() {
        // The module manager and the client are process singletons; each test is a new process.
        SvcModClient.releaseClient();
        ReflectionHelpers.setStaticField(ServiceModuleManager.class, "mInstance", null);
        ServiceUtils.sService = null;
    }

    @After
    public void unplug() {
        headset.detach();
        idle();
        SvcModClient.releaseClient();
    }

    private void start() {
        ObdelixServiceLifecycleHost host = new ObdelixServiceLifecycleHost(context,
                (session, plugged) -> events.add((plugged ? "attached" : "detached")
                        + (session.getHasPermission() ? " with permission" : "")),
                (session, allowed) -> events.add(allowed ? "allowed" : "refused"));
        ServiceUtils.bindToService(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                host.onConnected(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                host.onDisconnected();
            }
        });
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aHeadsetWithoutPermissionIsAskedAndTheRefusalReported() {
        headset.attach(false);
        start();
        assertEquals(List.of("attached"), events);

        SvcModClient.get().requestPermission();
        assertTrue(headset.answerPermission(false));
        idle();
        assertEquals(List.of("attached", "refused"), events);
    }

    @Test
    public void aGrantedHeadsetIsSupported() {
        headset.attach(false);
        start();
        SvcModClient.get().requestPermission();
        assertTrue(headset.answerPermission(true));
        idle();
        assertEquals(List.of("attached", "allowed"), events);
        assertTrue(SvcModClient.get().checkIsSupportedDevice());
        assertTrue(SvcModClient.getUsb() instanceof FreemanController);
    }

    @Test
    public void aHeadsetPluggedWithPermissionIsSupported() {
        headset.attach(true);
        start();
        assertEquals(List.of("attached with permission"), events);
        assertTrue(SvcModClient.get().checkIsSupportedDevice());
        assertTrue(SvcModClient.getUsb() instanceof FreemanController);
    }

    @Test
    public void theFirmwareUpdateScreenSendsTheImageToTheHeadset() throws Exception {
        File image = firmwareImage(true);
        assertEquals(List.of(Map.of("success", true)), updateFirmware(image));
        assertEquals("2.1.0.0", headset.firmwareVersion());
        assertArrayEquals(Files.readAllBytes(image.toPath()), headset.firmware());
        assertEquals(100, SvcModClient.getUsb().getUpdateFirmwareProgress());
    }

    @Test
    public void anImageTheHeadsetRefusesEndsTheUpdateInFailure() throws Exception {
        assertEquals(List.of(Map.of("success", false)), updateFirmware(firmwareImage(false)));
        assertEquals("1.0.0.0", headset.firmwareVersion());
    }

    @Test
    public void theAnswerKeyDuringACallPressesThePhonesHookKey() throws Exception {
        AudioManager audio = context.getSystemService(AudioManager.class);
        audio.setMode(AudioManager.MODE_IN_CALL);
        headset.attach(true);
        start();
        headset.pressKey(1 << 2);
        List<KeyEvent> pressed = shadowOf(audio).getDispatchedMediaKeyEvents();
        for (int i = 0; i < 200 && pressed.size() < 2; i++) {
            Thread.sleep(10);
            pressed = shadowOf(audio).getDispatchedMediaKeyEvents();
        }
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, pressed.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, pressed.get(pressed.size() - 1).getAction());
    }

    /** Version 2.1.0.0 and a payload, with the CRC-32 the headset checks, or a wrong one. */
    private static File firmwareImage(boolean intact) throws Exception {
        byte[] image = new byte[1004 + 4];
        image[0] = 2;
        image[1] = 1;
        for (int i = 4; i < 1004 + 4; i++) {
            image[i] = (byte) (i * 7);
        }
        CRC32 crc = new CRC32();
        crc.update(image, 0, image.length - 4);
        int value = (int) crc.getValue() + (intact ? 0 : 1);
        for (int i = 0; i < 4; i++) {
            image[image.length - 4 + i] = (byte) (value >> (8 * i));
        }
        File file = File.createTempFile("headset", ".bin");
        Files.write(file.toPath(), image);
        return file;
    }

    /** Opens the update screen as the jump channel does and returns what it tells Dart at the end. */
    private List<Object> updateFirmware(File image) throws Exception {
        headset.attach(true);
        start();
        assertTrue(SvcModClient.get().checkIsSupportedDevice());
        DartMessenger messenger = new DartMessenger();
        List<Object> completed = new ArrayList<>();
        messenger.setDartHandler((channel, message, reply) -> {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
            if (call.method.equals("syncSyOtaCompleted")) {
                completed.add(call.arguments);
            }
            reply.reply(null);
        });
        MethodChannelSingleton.setMethodChannel(new MethodChannel(messenger, "bluetoothConnectChannel"));
        Intent intent = new Intent(context, FirmwareUpdateActivity.class).putExtra("uriString", image.getPath());
        ActivityController<FirmwareUpdateActivity> screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, intent).create();
        for (int i = 0; i < 500 && completed.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        MethodChannelSingleton.setMethodChannel(null);
        return completed;
    }
}
