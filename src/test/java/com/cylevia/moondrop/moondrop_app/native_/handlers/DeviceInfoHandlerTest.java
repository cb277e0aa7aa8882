package com.cylevia.moondrop.moondrop_app.native_.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylevia.moondrop.moondrop_app.DartEnd;
import com.cylevia.moondrop.moondrop_app.GaiaClientApplication;
import com.cylevia.moondrop.moondrop_app.native_.FlutterNative;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.GaiaEarbud;

/** The device settings and information as Dart calls them through FlutterNative, against the earbud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHandlerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:05";

    private final GaiaBench dart = new GaiaBench();
    private GaiaEarbud earbud;

    @Before
    public void setUp() {
        earbud = GaiaBench.earbud(ADDRESS);
        new FlutterNative(dart.messenger, RuntimeEnvironment.getApplication());
    }

    private void connect() {
        GaiaBench.connect(ADDRESS, QTILFeature.BASIC);
    }

    /** The set call, then the get call until Dart is told the value back. */
    private void setThenGet(String set, Map<String, ?> arguments, String get, String sync, Map<String, ?> expected) {
        dart.call(set, arguments);
        dart.ask(get, null, sync, expected);
    }

    /** Touch actions: each key of the setter with a value of its own. */
    private static Map<String, Integer> touch(String... keys) {
        Map<String, Integer> actions = new LinkedHashMap<>();
        for (String key : keys) {
            actions.put(key, actions.size() % 8);
        }
        return actions;
    }

    @Test
    public void audioSettingsReadBackAsSet() {
        connect();
        setThenGet("setSpatialAudioState", Map.of("SpatialAudioState", true), "getSpatialAudioState", "syncSpatialAudioState", Map.of("state", true));
        setThenGet("setHeadTrackingState", Map.of("HeadTrackingState", 2), "sendGetHeadTrackingState", "syncHeadTrackingState", Map.of("state", 2));
        setThenGet("setIfLrChannelReversed", Map.of("state", true), "getIfLrChannelReversed", "syncIfLrChannelReversed", Map.of("state", true));
        setThenGet("setAudioResource", Map.of("index", 2), "getAudioResource", "syncAudioResource", Map.of("index", 2));
        setThenGet("SetLdacState", Map.of("LdacState", true), "GetLdacState", "syncLdacState", Map.of("state", true));
        setThenGet("SetLhdcState", Map.of("LhdcState", true), "GetLhdcState", "syncLhdcState", Map.of("state", true));
        setThenGet("SetLc3State", Map.of("Lc3State", true), "sendGetLc3State", "syncLc3State", Map.of("state", true));
        setThenGet("SetDybassState", Map.of("DybassState", true), "GetDybassState", "syncDybassState", Map.of("dybassState", true));
        setThenGet("setGainIndex", Map.of("GainIndex", 3), "getGainIndex", "syncGainIndex", Map.of("index", 3));
    }

    @Test
    public void ledAndLightSensorReadBackAsSet() {
        connect();
        setThenGet("SetLedState", Map.of("LedState", false), "GetLedState", "syncLedState", Map.of("state", false));
        setThenGet("SetSensorState", Map.of("SensorState", true), "GetSensorState", "syncSensorState", Map.of("state", true));
        assertEquals(true, dart.call("GetIfFeatureExists", null));
    }

    @Test
    public void oneBringTwoKeepsItsStateTimeoutAndDevices() {
        connect();
        assertEquals(true, dart.call("GetIfOneBringTwoSupported", null));
        setThenGet("SetOneBringTwoState", Map.of("OneBringTwoState", true), "GetOneBringTwoState", "syncOneBringTwoState", Map.of("state", true));
        setThenGet("setOneBringTwoTimeout", Map.of("timeout", 30), "getOneBringTwoTimeout", "syncOneBringTwoTimeout", Map.of("timeout", 30));
        setThenGet("setOneBringTwoTimeout", Map.of("timeout", 200), "getOneBringTwoTimeout", "syncOneBringTwoTimeout", Map.of("timeout", 200));
        dart.ask("getCurrentDevice", null, "syncCurrentDevice", Map.of("deviceNum", 1, "address", "11:11:11:11:11:11", "name", "Phone A"));
        setThenGet("disconnectDevice", Map.of("btAddress", "22:22:22:22:22:22"), "getCurrentDeviceNext", "syncCurrentDeviceNext",
                Map.of("deviceNum", 0, "address", "00:00:00:00:00:00", "name", ""));
    }

    @Test
    public void buttonActionsReadBackAsSet() {
        connect();
        dart.ask("getDefaultButtonAction", null, "syncDefaultButtonAction", Map.of("actions", Map.of("enabled", true,
                "left", List.of(Map.of("ear", "L", "action", "SINGLECLICK"), Map.of("ear", "L", "action", "DOUBLECLICK")),
                "right", List.of(Map.of("ear", "R", "action", "SINGLECLICK")))));
        setThenGet("setButtonActions", Map.of("enabled", true, "pausePlay", Map.of("ear", "LR", "action", "TRIPLECLICK"),
                        "volumeUp", Map.of("ear", "R", "action", "LONGPRESSONE"), "startSiri", Map.of("ear", "X", "action", "DOUBLECLICK")),
                "getCurrentButtonAction", "syncCurrentButtonAction", Map.of("actions", Map.of("enabled", true,
                        "left", List.of(Map.of("ear", "LR", "action", "TRIPLECLICK")),
                        "right", List.of(Map.of("ear", "LR", "action", "TRIPLECLICK"), Map.of("ear", "R", "action", "LONGPRESSONE")))));
    }

    @Test
    public void touchActionsAndKnockStateReadBackAsSet() {
        connect();
        Map<String, Integer> v2 = touch("singleL", "singleR", "doubleL", "doubleR", "tripleL", "tripleR", "onesL", "onesR", "threesL", "threesR");
        setThenGet("setActionV2", v2, "getCurrentActionV2", "syncCurrentActionV2", v2);
        Map<String, Integer> v3 = touch("singleL", "singleR", "doubleL", "doubleR", "tripleL", "tripleR", "onesL", "onesR", "threesL", "threesR",
                "doubleTapL", "doubleTapR", "tripleTapL", "tripleTapR");
        setThenGet("setActionV3", v3, "sendGetCurrentActionV3", "syncCurrentActionV3", v3);
        assertNull(dart.call("setActionV4", v2));
        dart.ask("getCurrentActionV4", null, "syncCurrentActionV4", v2);
        assertNull(dart.call("setKnockStateV4", Map.of("state", 1)));
        dart.ask("getKnockStateV4", null, "syncKnockStateV4", Map.of("state", 1));
    }

    @Test
    public void touchV4ActionsOutOfRangeAreRefused() {
        connect();
        Map<String, Integer> actions = touch("singleL", "singleR", "doubleL", "doubleR", "tripleL", "tripleR", "onesL", "onesR", "threesL", "threesR");
        actions.put("tripleL", 8);
        assertEquals("!INVALID_TOUCH_V4_ACTION", dart.call("setActionV4", actions));
        dart.ask("getCurrentActionV4", null, "syncCurrentActionV4",
                Map.of("singleL", 1, "singleR", 2, "doubleL", 3, "doubleR", 4, "tripleL", 5, "tripleR", 6, "onesL", 1, "onesR", 2, "threesL", 3, "threesR", 4));
    }

    @Test
    public void touchV3AndV4WithoutTheirFeaturesAreReported() {
        earbud.features.remove(QTILFeature.TOUCHV3.getValue());
        earbud.features.remove(QTILFeature.TOUCHV4.getValue());
        connect();
        assertNull(dart.call("getCurrentActionV3", null));
        assertTrue(dart.called("syncTouchV3FeatureMissing", a -> a.equals(Map.of("featureId", 0x1A))));
        assertEquals("!TOUCH_V4_NOT_SUPPORTED", dart.call("getCurrentActionV4", null));
        assertEquals("!TOUCH_V4_NOT_SUPPORTED", dart.call("setKnockStateV4", Map.of("state", 1)));
    }

    @Test
    public void earbudIdentityIsReadAndTheAddressReadsBackAsSet() {
        connect();
        dart.ask("getEarbudColor", null, "syncEarbudColor", Map.of("color", 1));
        dart.ask("sendGetEarbudLang", null, "syncEarbudLang", Map.of("lang", 0));
        dart.ask("getEarbudSn", null, "syncEarbudSNL", Map.of("sn", "SNL0000001"));
        dart.ask("sendGetEarbudSN", null, "syncEarbudSNR", Map.of("sn", "SNR0000001"));
        setThenGet("setBtAddress", Map.of("btAddress", "a0:B1:c2:D3:e4:F5"), "getBtAddress", "syncBtAddress", Map.of("btAddress", "A0:B1:C2:D3:E4:F5"));
    }

    @Test
    public void powerTimeoutsVoiceAndPowerOffReachTheEarbud() {
        connect();
        setThenGet("setPowerOffTimeout", Map.of("enabled", false, "timeout", 20), "getPowerOffTimeout", "syncPowerOffTimeout",
                Map.of("enabled", false, "timeout", 20));
        setThenGet("setStandbyTimeout", Map.of("timeout", 7), "sendGetStandbyTimeout", "syncStandbyTimeout", Map.of("enabled", false, "timeout", 7));
        setThenGet("setVoiceConf", Map.of("voiceIndex", 2, "voiceVolume", 5, "voiceEnabled", false), "getVoiceConf", "syncVoiceConf",
                Map.of("enabled", false, "volume", 5, "index", 2));
        setThenGet("setVoiceIndex", Map.of("voiceIndex", 3), "sendGetVoiceIndex", "syncVoiceConf", Map.of("enabled", false, "volume", 5, "index", 3));
        dart.call("setPowerOff", null);
        DartEnd.waitFor(() -> earbud.powerOff == 1);
    }

    @Test
    public void twsStatusIsReadAndItsChangeNotified() {
        connect();
        dart.ask("getTwsConnectionStatus", null, "syncTwsConnectionStatus", Map.of("status", 1));
        assertNull(dart.call("registerTwsConnectionStatusNotification", null));
        DartEnd.waitFor(() -> {
            earbud.setTwsConnectionStatus(0);
            return dart.called("syncTwsConnectionStatus", a -> a.equals(Map.of("status", 0)));
        });
    }

    @Test
    public void batteryLevelsAreRead() {
        connect();
        assertNull(dart.call("getBatteryLevel", null));
        DartEnd.waitFor(() -> GaiaClientApplication.getInstance().batteryRepository.getSupportedBatteriesLiveData().getValue() != null);
        // Past the handler's 100 ms wait for the supported batteries, and FlutterNative's 300 ms
        // between battery events (counted from the clock's start).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        dart.awaitCall("syncBatteryLevel", a -> a.get("single") == null && a.get("left").equals(80) && a.get("right").equals(75)
                && a.get("charger").equals(50));
    }

    @Test
    public void audioFileStorageCommandsAnswerNotifyAndFail() {
        connect();
        assertNull(dart.call("sendAudioFileStorageCommand", Map.of("commandId", 0x38, "payload", List.of(7))));
        dart.ask("sendAudioFileStorageCommand", Map.of("commandId", 0x39), "syncAudioFileStorageResponse",
                a -> a.get("commandId").equals(0x39) && Arrays.equals((byte[]) a.get("payload"), new byte[]{7}));
        dart.call("sendAudioFileStorageCommand", Map.of("commandId", 0x30, "payload", "song.mp3".getBytes()));
        dart.awaitCall("syncAudioFileStorageNotification",
                a -> a.get("commandId").equals(0x32) && Arrays.equals((byte[]) a.get("payload"), new byte[]{1}));
        dart.call("sendAudioFileStorageCommand", Map.of("commandId", 0x38));
        dart.awaitCall("syncAudioFileStorageError", a -> a.get("commandId").equals(0x38) && a.get("reason").equals("INVALID_PARAMETERS")
                && a.get("statusValue").equals(5) && ((byte[]) a.get("payload")).length == 0);

        assertEquals("!INVALID_ARGUMENT", dart.call("sendAudioFileStorageCommand", Map.of("payload", List.of(1))));
        assertEquals("!INVALID_ARGUMENT", dart.call("sendAudioFileStorageCommand", Map.of("commandId", 0x38, "payload", new byte[65536])));
    }
}
