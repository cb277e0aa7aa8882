package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.obdelix.conexantusbtypec.svcimpl.SvcModClient;
import com.obdelix.libcnxtservice.ServiceModuleManager;
import com.obdelix.libcnxtservice.ServiceUtils;
import com.obdelix.libcnxtservice.utils.UsbDevicePermissionDetector;

import io.flutter.embedding.engine.dart.DartMessenger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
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

import standins.SpvDongle;
import standins.SyUsbHeadset;
import unnamed.SpvDongleManager;

/**
 * The USB headset jobs through MainActivity's engine: the headset plugged in and asked for
 * permission, its availability, the firmware update screen the jump channel opens, its keys; and
 * another USB device announced by name.
 */
@RunWith(RobolectricTestRunner.class)
public class SyHeadsetTest {
    private static final String CHANNEL = "com.cylevia.moondrop.MethodChannel ";

    private final SyUsbHeadset headset = new SyUsbHeadset("/dev/bus/usb/001/002");
    private ActivityController<MainActivity> app;
    private DartEnd dart;

    @Before
    public void start() {
        // The module manager and the USB clients are process singletons; each test is a new process.
        ServiceUtils.sService = null;
        SvcModClient.releaseClient();
        ReflectionHelpers.setStaticField(ServiceModuleManager.class, "mInstance", null);
        SpvDongleManager.instance = null;
        app = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartEnd((DartMessenger) app.get().getFlutterEngine().executor.messenger);
    }

    @After
    public void stop() {
        headset.detach();
        DartEnd.waitFor(() -> true);
        app.pause().stop().destroy();
    }

    /** The last call the app made to Dart on its main channel with this method, waiting for one. */
    private String lastCall(String method) {
        DartEnd.waitFor(() -> dart.calls().stream().anyMatch(call -> call.startsWith(CHANNEL + method)));
        String last = null;
        for (String call : dart.calls()) {
            if (call.startsWith(CHANNEL + method)) {
                last = call.substring(CHANNEL.length());
            }
        }
        return last;
    }

    private void observeAvailability() {
        assertNull(dart.call(CHANNEL.trim(), "syObserverAvailable", null));
        assertEquals("syncSyAvailable {syAvailable=false}", lastCall("syncSyAvailable"));
    }

    @Test
    public void aPluggedHeadsetIsAnnouncedAndTheRefusedPermissionTold() {
        headset.attach(false);
        assertEquals("syncSyState null", lastCall("syncSyState"));
        String device = lastCall("syncUsbDevice");
        assertTrue(device, device.contains("deviceName=USB Headset") && device.contains("vendorId=13784")
                && device.contains("productId=5269"));
        assertTrue("the app asks for permission", headset.answerPermission(false));
        assertEquals("syPermissionDenied null", lastCall("syPermissionDenied"));
    }

    @Test
    public void aHeadsetPluggedWithPermissionIsAvailable() {
        observeAvailability();
        headset.attach(true);
        lastCall("syncSyState");
        assertEquals("syncSyAvailable {syAvailable=true}", lastCall("syncSyAvailable"));
        // Unplugged, it is no longer available.
        dart.toDart.clear();
        headset.detach();
        lastCall("syncSyState");
        assertEquals("syncSyAvailable {syAvailable=false}", lastCall("syncSyAvailable"));
    }

    @Test
    public void aHeadsetGrantedLaterIsAvailable() {
        observeAvailability();
        headset.attach(false);
        lastCall("syncSyState");
        dart.toDart.clear();
        assertTrue(headset.answerPermission(true));
        lastCall("syncSyState");
        assertEquals("syncSyAvailable {syAvailable=true}", lastCall("syncSyAvailable"));
    }

    @Test
    public void aClosedAppStopsListeningForUsbPermissionAndAReopenedOneListensAgain() {
        Intent answer = new Intent(UsbDevicePermissionDetector.ACTION_USB_PERMISSION);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(answer).size());
        app.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(answer).size());
        app = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(answer).size());
    }

    @Test
    public void theUpdateScreenSendsTheFirmwareToTheHeadset() throws Exception {
        File image = firmwareImage(true);
        assertEquals("bluetoothConnectChannel syncSyOtaCompleted {success=true}", updateFirmware(image));
        assertEquals("2.1.0.0", headset.firmwareVersion());
        assertArrayEquals(Files.readAllBytes(image.toPath()), headset.firmware());
        assertEquals(100, SvcModClient.getUsb().getUpdateFirmwareProgress());
    }

    @Test
    public void anImageTheHeadsetRefusesEndsTheUpdateInFailure() throws Exception {
        assertEquals("bluetoothConnectChannel syncSyOtaCompleted {success=false}", updateFirmware(firmwareImage(false)));
        assertEquals("1.0.0.0", headset.firmwareVersion());
    }

    @Test
    public void theAnswerKeyDuringACallPressesThePhonesHookKey() throws Exception {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setMode(AudioManager.MODE_IN_CALL);
        headset.attach(true);
        lastCall("syncSyState");
        headset.pressKey(1 << 2);
        DartEnd.waitFor(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() >= 2);
        List<KeyEvent> pressed = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, pressed.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, pressed.get(pressed.size() - 1).getAction());
    }

    @Test
    public void anotherUsbDeviceIsAnnouncedByItsProductName() {
        SpvDongle dongle = new SpvDongle();
        dongle.attach(false);
        try {
            String device = lastCall("syncUsbDevice");
            assertTrue(device, device.contains("deviceName=" + SpvDongle.PRODUCT) && device.contains("vendorId=" + SpvDongle.VENDOR_ID));
        } finally {
            dongle.detach();
        }
    }

    /** Version 2.1.0.0 and a payload, with the CRC-32 the headset checks, or a wrong one. */
    private static File firmwareImage(boolean intact) throws Exception {
        byte[] image = new byte[1008];
        image[0] = 2;
        image[1] = 1;
        for (int i = 4; i < image.length - 4; i++) {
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

    /** Opens the update screen through the jump channel; returns what the app then tells Dart. */
    private String updateFirmware(File image) {
        headset.attach(true);
        lastCall("syncSyState");
        assertEquals(image.getPath(), dart.call("jump", "jumpToFwUpdateActivity", Map.of("uriStr", image.getPath())));
        Intent opened = shadowOf(app.get()).getNextStartedActivity();
        ActivityController<FirmwareUpdateActivity> screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, opened).create();
        DartEnd.waitFor(() -> dart.calls().stream().anyMatch(call -> call.contains("syncSyOtaCompleted")));
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        return dart.calls().stream().filter(call -> call.contains("syncSyOtaCompleted")).findFirst().orElse(null);
    }
}
