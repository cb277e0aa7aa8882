package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.cylevia.moondrop.moondrop_app.DartEnd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.SpvDongle;
import unnamed.SpvDongleManager;

/** The dongle jobs, called from the Dart end on the handler as FlutterNative builds and registers it. */
@RunWith(RobolectricTestRunner.class)
public class UsbDeviceHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DartEnd dart = new DartEnd();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private SpvDongle dongle;

    @Before
    public void buildHandler() {
        Application context = RuntimeEnvironment.getApplication();
        dongle = new SpvDongle();
        SpvDongleManager.instance = null; // one per process; each test has its own application
        UsbDeviceHandler handler = new UsbDeviceHandler(context, dart.channel);
        dart.serve(handler);
        handler.setUsbCommunication(SpvDongleManager.getInstance(context));
        handler.setSvcToken(null);
        handler.setUsbPermissionAllowed(false);
        handler.setUsbDeviceAttached(false);
        handler.setSpvEventListener(progress::add);
    }

    /** The dongle plugged in with permission, then connected. */
    private void connect() {
        dongle.attach(true);
        assertEquals(true, ok("comtureConnectUsbDevice", null));
    }

    private Object ok(String method, Object arguments) {
        Object reply = dart.call(method, arguments);
        assertFalse(method + " " + reply, reply instanceof String && ((String) reply).startsWith("!"));
        return reply;
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> value(Object value) {
        return args("value", value);
    }

    @Test
    public void connectsWhenThePermissionIsGrantedAndNotWhenRefused() {
        dongle.attach(false);
        assertEquals("!USB_CONNECT_FAILED", answerPermission(false));
        assertEquals(true, answerPermission(true));
        assertEquals(true, ((Map<?, ?>) ok("getSpvStatus", null)).get("connected"));
    }

    /** Asks to connect, then answers the permission request as the system does. */
    private Object answerPermission(boolean granted) {
        Object[] reply = dart.send("comtureConnectUsbDevice", null);
        assertEquals(DartEnd.NO_REPLY, reply[0]);
        if (granted) {
            dongle.attach(true);
        }
        Application context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.cylevia.communication.USB_PERMISSION").setPackage(context.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, dongle.device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        DartEnd.waitFor(() -> reply[0] != DartEnd.NO_REPLY);
        return reply[0];
    }

    @Test
    public void readsStatusBatteryIdentityAndOtaInfo() {
        connect();
        assertEquals(true, ((Map<?, ?>) ok("getSpvStatus", null)).get("connected"));
        Map<?, ?> battery = (Map<?, ?>) ok("getSpvBattery", null);
        assertEquals(Arrays.asList(80, 75, 60), Arrays.asList(battery.get("left"), battery.get("right"), battery.get("charger")));
        dongle.spv.put(0x27, new byte[] {0, 0, 0, 0, 1, 55});  // a headset alone: only its own pair
        assertEquals(55, ((Map<?, ?>) ok("getSpvBattery", null)).get("single"));
        assertEquals("SPV0001", ((Map<?, ?>) ok("getSpvSkuSn", null)).get("sn"));
        Map<?, ?> ota = (Map<?, ?>) ok("getSpvOtaInfo", null);
        assertEquals("1.2.0.3", ota.get("versionFormatted"));
        assertEquals(true, ota.get("allowedUpdate"));
        assertEquals((long) SpvDongle.AB_BLOCK, ((Number) ota.get("blockSize")).longValue());
    }

    @Test
    public void selectsAnEqAndSetsPeqBandsReadBack() {
        connect();
        assertEquals(args("index", 3), ok("selectSpvEq", args("index", 3)));
        assertEquals(value(3), ok("getSpvEqIndex", null));
        ok("setSpvPeq", args("bandIndex", 1, "freq", 2500, "gain", -3.5, "q", 1.2, "filterType", 1));
        ok("setSpvPeq", args("bandIndex", 2, "freq", 8000, "gain", 2.0, "q", 0.7, "filterType", 2, "omitCoeffs", true));
        Map<?, ?> peq = (Map<?, ?>) ok("getSpvPeq", args("bandCount", 3));
        assertArrayEquals(new int[] {1000, 2500, 8000}, (int[]) peq.get("freqs"));
        assertArrayEquals(new double[] {0, -3.5, 2}, (double[]) peq.get("gains"), 0);
        assertArrayEquals(new double[] {0.707, 1.2, 0.7}, (double[]) peq.get("qs"), 0.01);
        assertArrayEquals(new int[] {1, 1, 2}, (int[]) peq.get("filterTypes"));
        assertEquals(true, ok("updateAllSpvEqParamsToReg", args("bandCount", 5)));
        assertArrayEquals(new byte[] {0, 0, 0x1F, 0x1F}, dongle.spv.get(10));
        ok("saveSpvEqToFlash", null);
        assertEquals(1, dongle.flashSaves);
    }

    @Test
    public void setsJiuEqReadBack() {
        connect();
        int[] freqs = {100, 250, 1000, 4000, 12000};
        double[] gains = {-3.5, 1.0, 0.0, 2.5, -6.0};
        double[] qs = {0.707, 1.0, 1.5, 2.0, 0.5};
        assertEquals(true, ok("setJiuEq", args("freqs", freqs, "gains", gains, "qs", qs)));
        Map<?, ?> eq = (Map<?, ?>) ok("getJiuEq", null);
        assertArrayEquals(freqs, (int[]) eq.get("freqArray"));
        assertArrayEquals(gains, (double[]) eq.get("gainArray"), 1e-9);
        assertArrayEquals(qs, (double[]) eq.get("qArray"), 1e-9);
    }

    @Test
    public void setsSpvSettingsReadBack() {
        connect();
        assertEquals(true, ok("setSpvAdcVol", value(12)));
        assertEquals(value(12), ok("getSpvAdcVol", null));
        assertEquals(true, ok("setSpvAncMode", value(2)));
        assertEquals(value(2), ok("getSpvAncMode", null));
        assertEquals(true, ok("setSpvPresetGain", value(2)));
        assertEquals(value(2), ok("getSpvPresetGain", null));

        assertEquals(true, ok("setSpvStandbyTimeout", args("enabled", false, "timeout", 45)));
        Map<?, ?> standby = (Map<?, ?>) ok("getSpvStandbyTimeout", null);
        assertEquals(Arrays.asList(false, 45, 30), Arrays.asList(standby.get("enabled"), standby.get("timeout"), standby.get("powerOffTimeout")));

        assertEquals(true, ok("setSpvPromptToneInfo", args("enabled", false, "volume", 5)));
        Map<?, ?> tone = (Map<?, ?>) ok("getSpvPromptToneInfo", null);
        assertEquals(Arrays.asList(false, 5), Arrays.asList(tone.get("enabled"), tone.get("volume")));

        ok("setSpvButtonActions", args("singleL", 1, "singleR", 2, "doubleL", 3, "doubleR", 4, "tripleL", 5,
                "tripleR", 6, "onesL", 7, "onesR", 0, "threesL", 0, "threesR", 1));
        Map<?, ?> buttons = (Map<?, ?>) ok("getSpvButtonActions", null);
        assertEquals(Arrays.asList(1, 2, 7, 0, 1), Arrays.asList(buttons.get("singleL"), buttons.get("singleR"),
                buttons.get("onesL"), buttons.get("onesR"), buttons.get("threesR")));

        assertEquals(true, ok("setSpvSpatialAudioEnabled", args("enabled", true)));
        assertEquals(true, ((Map<?, ?>) ok("getSpvSpatialAudioEnabled", null)).get("enabled"));
    }

    @Test
    public void dacSettingsAreAcknowledgedThenAppliedAndReadBack() {
        connect();
        ok("setSpvCs43131WorkingMode", value(1));
        ok("switchSpvCs43131Filter", value(3));
        ok("spvDacLedSwitch", value(0));
        DartEnd.waitFor(() -> dongle.spv.get(SpvDongle.CMD_DAC_LED)[0] == 0 && dongle.spv.get(SpvDongle.CMD_CS43131_FILTER)[0] == 3
                && dongle.spv.get(SpvDongle.CMD_CS43131_WORKING_MODE)[0] == 1);
        assertEquals(value(1), ok("getSpvCs43131WorkingMode", null));
        assertEquals(value(3), ok("getSpvCs43131Filter", null));
        assertEquals(value(0), ok("getSpvDacLedState", null));

        ok("comtureSetVolume", value(75));
        ok("comtureSetFilter", value(2));
        ok("comtureSetGainLevel", value(3));
        ok("comtureSetLedState", value(0));
        DartEnd.waitFor(() -> dongle.comtureVolumeRaw == 25 && dongle.comtureFilter == 2 && dongle.comtureGain == 3 && dongle.comtureLed == 0);
        assertEquals(value(75), ok("comtureGetVolume", null));
        assertEquals(args("index", 2), ok("comtureGetFilter", null));
        assertEquals(value(3), ok("comtureGetGainLevel", null));
        assertEquals(args("state", 0), ok("comtureGetLedState", null));
    }

    @Test
    public void shutsTheDongleDown() {
        connect();
        assertEquals(true, ok("physicalShutdown", null));
        assertTrue(dongle.shutDown);
    }

    @Test
    public void upgradesFirmwareWithProgressAndRefusesABrokenFile() throws Exception {
        connect();
        byte[] first = new byte[600];
        byte[] second = new byte[100];
        for (int i = 0; i < first.length; i++) {
            first[i] = (byte) i;
        }
        Arrays.fill(second, (byte) 0x5A);
        File image = folder.newFile("spv.bin");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(record(0x10000, first));
            out.write(record(0x20000, second));
        }
        assertEquals(args("code", 0), ok("startSpvUpgrade", args("path", image.getPath())));
        assertEquals(Arrays.asList(0, 42, 85, 100, 0, 100), new ArrayList<>(progress));
        assertArrayEquals(first, dongle.flash.get(0x10000));
        assertArrayEquals(second, dongle.flash.get(0x20000));
        assertEquals(1, dongle.reboots);

        File broken = folder.newFile("broken.bin");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(Arrays.copyOf(record(0x10000, first), 300));
        }
        assertEquals(args("code", 2), ok("startSpvUpgrade", args("path", broken.getPath())));
    }

    private static byte[] record(int address, byte[] data) {
        byte[] record = new byte[8 + data.length];
        for (int i = 0; i < 4; i++) {
            record[i] = (byte) (address >> (8 * i));
            record[4 + i] = (byte) (data.length >> (8 * i));
        }
        System.arraycopy(data, 0, record, 8, data.length);
        return record;
    }

    @Test
    public void aCallWithoutAConnectedDongleAnswersAnError() {
        assertEquals("!USB_ERROR", dart.call("getSpvStatus", null));
    }

    @Test
    public void invalidValuesAreRefusedBeforeReachingTheDongle() {
        connect();
        assertEquals("!INVALID_ARGUMENT", dart.call("selectSpvEq", null));
        assertEquals("!INVALID_ARGUMENT", dart.call("setSpvPresetGain", null));
        assertEquals("!INVALID_RANGE", dart.call("setSpvPresetGain", value(3)));
        assertEquals("!INVALID_ARGUMENT", dart.call("setSpvAdcVol", value(256)));
        assertEquals("!INVALID_ARGUMENT", dart.call("setSpvAncMode", null));
        assertEquals("!INVALID_ARGUMENT", dart.call("setSpvStandbyTimeout", args("enabled", true, "timeout", -1)));
        assertEquals("!INVALID_ARGUMENT", dart.call("setSpvPromptToneInfo", args("enabled", true)));
        assertEquals("!INVALID_ARGUMENT", dart.call("setSpvSpatialAudioEnabled", null));
        assertEquals("!INVALID_ARGUMENT", dart.call("setSpvButtonActions", args("singleL", 8)));
        assertEquals("!INVALID_ARGUMENT", dart.call("setJiuEq", args("freqs", new int[4], "gains", new double[5], "qs", new double[5])));
        assertEquals(1, dongle.spv.get(0x26)[0]);
    }
}
