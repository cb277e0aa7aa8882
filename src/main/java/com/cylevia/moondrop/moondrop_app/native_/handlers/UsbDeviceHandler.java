package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

import unnamed.ByteFrame;
import unnamed.DacCommandHandler;
import unnamed.ResultSupplier;
import unnamed.SpatialAudioState;
import unnamed.SpvDongleManager;
import unnamed.SpvProtocol;
import unnamed.SpvStatusListener;
import unnamed.UnitResult;
import unnamed.UsbCallback;
import unnamed.UsbDeviceTask;
import unnamed.UsbOtaProbes;
import unnamed.UsbResultRunnable;
import unnamed.UsbResultRunnable2;

/**
 * Routes the USB DAC and dongle calls (SPV dongle, Jiu EQ, Comture DAC) to SpvDongleManager. A
 * call that talks to the device runs on a thread of its own and answers on the main thread.
 */
public final class UsbDeviceHandler implements MethodHandler {
    private static final String TAG = "UsbDeviceHandler";

    /*
     * SPV commands of the settings SpvDongleManager has no builder for. A setting is written
     * under header 0x01 and read back with a query of the same command, as the power timeout is
     * (0x2E). Prompt tone, buttons and spatial audio are queried in the checkout; the other five
     * commands are not in it: they were chosen here, and the dongle stand-in
     * (stubs/java/standins/SpvDongle.java) answers them.
     */
    public static final byte CMD_SELECT_EQ = 0x0F;
    public static final byte CMD_BUTTON_ACTIONS = 0x24;
    public static final byte CMD_ADC_VOLUME = 0x25;
    public static final byte CMD_PRESET_GAIN = 0x26;
    public static final byte CMD_ANC_MODE = 0x28;
    public static final byte CMD_CS43131_WORKING_MODE = 0x29;
    public static final byte CMD_SPATIAL_AUDIO = 0x2A;
    public static final byte CMD_PROMPT_TONE = 0x2B;
    public static final byte CMD_CS43131_FILTER = 0x30;
    public static final byte CMD_DAC_LED = 0x32;

    /** The button-action keys of getButtonActions, in byte order, left before right. */
    private static final String[] BUTTON_KEYS = {"single", "double", "triple", "ones", "threes"};

    private final Context context;
    private final MethodChannel channel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SpvDongleManager usbCommunication;
    /** FlutterNative's binding token of the USB service (a ServiceUtils.SvcToken). */
    private Object svcToken;
    private SpvStatusListener spvEventListener;
    private boolean usbDeviceAttached;
    private boolean usbPermissionAllowed;

    public UsbDeviceHandler(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    // ========== Public setters ==========

    public void setUsbDeviceAttached(boolean usbDeviceAttached) {
        this.usbDeviceAttached = usbDeviceAttached;
    }

    public void setUsbPermissionAllowed(boolean usbPermissionAllowed) {
        this.usbPermissionAllowed = usbPermissionAllowed;
    }

    public void setUsbCommunication(SpvDongleManager usbCommunication) {
        this.usbCommunication = usbCommunication;
    }

    public void setSvcToken(Object svcToken) {
        this.svcToken = svcToken;
    }

    /** Receives the firmware upgrade's progress (syncSpvProgress). */
    public void setSpvEventListener(SpvStatusListener spvEventListener) {
        this.spvEventListener = spvEventListener;
    }

    // ========== MethodHandler ==========

    @Override
    public boolean handleMethod(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method == null) {
            return false;
        }
        SpvDongleManager dongle = usbCommunication;
        switch (call.method) {
            case "comtureConnectUsbDevice":
                handleComtureConnectUsbDevice(result);
                return true;
            // SPV readers
            case "getSpvStatus":
                read(result, () -> dongle.getStatus());
                return true;
            case "getSpvAudioResource":
                read(result, () -> dongle.getAudioResource());
                return true;
            case "getSpvBattery":
                read(result, () -> dongle.getBattery());
                return true;
            case "getSpvButtonActions":
                read(result, () -> dongle.getButtonActions());
                return true;
            case "getSpvPowerOffTimeout":
                read(result, () -> dongle.getPowerOff());
                return true;
            case "getSpvStandbyTimeout":
                read(result, () -> dongle.getStandby());
                return true;
            case "getSpvPromptToneInfo":
                read(result, () -> dongle.getPromptTone());
                return true;
            case "getSpvSkuSn":
                read(result, () -> dongle.getSkuSn());
                return true;
            case "getSpvOtaInfo":
                read(result, () -> dongle.getOtaInfo());
                return true;
            case "getSpvPeq": {
                Integer bandCount = intArg(call, "bandCount");
                read(result, () -> dongle.getSpvPeq(bandCount != null ? bandCount : 0));
                return true;
            }
            case "getSpvSpatialAudioEnabled":
                read(result, () -> {
                    SpatialAudioState state = dongle.protocol.readSpatialAudio();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("enabled", state.enabled);
                    map.put("value", state.value);
                    return map;
                });
                return true;
            case "getSpvEqIndex":
                readByte(result, CMD_SELECT_EQ);
                return true;
            case "getSpvPresetGain":
                readByte(result, CMD_PRESET_GAIN);
                return true;
            case "getSpvAdcVol":
                readByte(result, CMD_ADC_VOLUME);
                return true;
            case "getSpvAncMode":
                readByte(result, CMD_ANC_MODE);
                return true;
            case "getSpvCs43131WorkingMode":
                readByte(result, CMD_CS43131_WORKING_MODE);
                return true;
            case "getSpvCs43131Filter":
                readByte(result, CMD_CS43131_FILTER);
                return true;
            case "getSpvDacLedState":
                readByte(result, CMD_DAC_LED);
                return true;
            case "getJiuEq":
                read(result, () -> dongle.readEqBands());
                return true;
            // Comture readers
            case "comtureGetVolume":
                readComture(result, () -> dongle.spvChannel.getVolume2(), 0);
                return true;
            case "comtureGetGainLevel":
                readComture(result, () -> dongle.spvChannel.getGainLevel2(), 0);
                return true;
            case "comtureGetLedState":
                readComture(result, () -> dongle.spvChannel.getLedState2(), 1);
                return true;
            case "comtureGetFilter":
                readComture(result, () -> dongle.spvChannel.getDacFilter2(), 2);
                return true;
            // SPV EQ
            case "selectSpvEq":
                handleSelectSpvEq(call, result);
                return true;
            case "setSpvPeq":
                handleSetSpvPeq(call, result);
                return true;
            case "updateAllSpvEqParamsToReg": {
                Integer bandCount = intArg(call, "bandCount");
                writeThen(result, () -> dongle.applyEqMask(bandCount != null ? bandCount : 0), 3);
                return true;
            }
            case "saveSpvEqToFlash":
                write(result, () -> dongle.saveEqToFlash());
                return true;
            case "setSpvPreGain":
            case "setSpvLevel":
            case "setSpvBalance":
                handleSetSpvGain(call, result);
                return true;
            case "setSpvPresetGain":
                handleSetSpvPresetGain(call, result);
                return true;
            case "setJiuEq":
                handleSetJiuEq(call, result);
                return true;
            // SPV settings
            case "setSpvAdcVol":
                writeByteSetting(call, result, CMD_ADC_VOLUME, 4, 5);
                return true;
            case "setSpvAncMode":
                writeByteSetting(call, result, CMD_ANC_MODE, 16, 17);
                return true;
            case "setSpvStandbyTimeout":
                handleSetSpvStandbyTimeout(call, result);
                return true;
            case "setSpvPromptToneInfo":
                handleSetSpvPromptToneInfo(call, result);
                return true;
            case "setSpvButtonActions":
                handleSetSpvButtonActions(call, result);
                return true;
            case "setSpvSpatialAudioEnabled":
                handleSetSpvSpatialAudioEnabled(call, result);
                return true;
            case "physicalShutdown":
                writeThen(result, () -> dongle.shutdownDevice(), 18);
                return true;
            // Settings applied in the background after the acknowledgement
            case "setSpvCs43131WorkingMode":
                startTask(call, result, 6);
                return true;
            case "switchSpvCs43131Filter":
                startTask(call, result, 3);
                return true;
            case "spvDacLedSwitch":
                startTask(call, result, 2);
                return true;
            case "comtureSetGainLevel":
                startTask(call, result, 0);
                return true;
            case "comtureSetVolume":
                startTask(call, result, 1);
                return true;
            case "comtureSetFilter":
                startTask(call, result, 4);
                return true;
            case "comtureSetLedState":
                startTask(call, result, 5);
                return true;
            case "startSpvUpgrade": {
                String path = call.argument("path") instanceof String ? call.argument("path") : null;
                if (path == null) {
                    result.error("INVALID_ARGUMENT", "startSpvUpgrade needs a firmware file path", null);
                    return true;
                }
                inBackground(result, () -> runStartSpvUpgrade(this, path, result));
                return true;
            }
            default:
                return false;
        }
    }

    // ========== Connection ==========

    /** Answers true once the dongle's HID interface is claimed, or an error with the reason. */
    private void handleComtureConnectUsbDevice(MethodChannel.Result result) {
        usbCommunication.connect(new UsbCallback() {
            @Override
            public void onSuccess() {
                result.success(true);
            }

            @Override
            public void onFaild(String message) {
                result.error("USB_CONNECT_FAILED", message, null);
            }
        });
    }

    // ========== SPV EQ ==========

    private void handleSelectSpvEq(MethodCall call, MethodChannel.Result result) {
        Integer index = intArg(call, "index");
        if (index == null || index < 0 || index > 255) {
            replySelectSpvEqInvalid(result);
            return;
        }
        boolean saveToFlash = Boolean.TRUE.equals(call.argument("saveToFlash"));
        inBackground(result, () -> {
            usbCommunication.selectEq(index, saveToFlash);
            post(new UsbResultRunnable(result, index, 2));
        });
    }

    /**
     * One PEQ band: bandIndex, freq, gain, q, filterType (IirFilterType value), and the optional
     * layout flags omitCoeffs, webPayload and forceLegacyPayload.
     */
    private void handleSetSpvPeq(MethodCall call, MethodChannel.Result result) {
        Integer band = intArg(call, "bandIndex");
        Integer freq = intArg(call, "freq");
        Double gain = doubleArg(call, "gain");
        Double q = doubleArg(call, "q");
        Integer filterType = intArg(call, "filterType");
        if (band == null || freq == null || gain == null || q == null || filterType == null) {
            result.error("INVALID_ARGUMENT", "setSpvPeq needs bandIndex, freq, gain, q and filterType", null);
            return;
        }
        boolean omitCoeffs = Boolean.TRUE.equals(call.argument("omitCoeffs"));
        boolean webPayload = Boolean.TRUE.equals(call.argument("webPayload"));
        boolean forceLegacy = Boolean.TRUE.equals(call.argument("forceLegacyPayload"));
        write(result, () -> usbCommunication.setSpvPeq(band, freq, gain, q, filterType, omitCoeffs, webPayload, forceLegacy));
    }

    /** setSpvPreGain, setSpvLevel and setSpvBalance: a gain in dB, optionally saved to flash. */
    private void handleSetSpvGain(MethodCall call, MethodChannel.Result result) {
        Double gain = doubleArg(call, "gain");
        if (gain == null) {
            result.error("INVALID_ARGUMENT", call.method + " needs a gain", null);
            return;
        }
        boolean saveToFlash = Boolean.TRUE.equals(call.argument("saveToFlash"));
        String method = call.method;
        write(result, () -> {
            if (method.equals("setSpvPreGain")) {
                usbCommunication.setSpvPreGain(gain, saveToFlash);
            } else if (method.equals("setSpvLevel")) {
                usbCommunication.setSpvLevel(gain, saveToFlash);
            } else {
                usbCommunication.setSpvBalance(gain, saveToFlash);
            }
        });
    }

    private void handleSetSpvPresetGain(MethodCall call, MethodChannel.Result result) {
        Integer presetGain = intArg(call, "value");
        if (presetGain == null) {
            replySetSpvPresetGainInvalid(result);
            return;
        }
        if (presetGain < 0 || presetGain > 2) {
            replySetSpvPresetGainInvalidRange(result);
            return;
        }
        writeThen(result, () -> usbCommunication.setSpvPresetGain(presetGain), 15);
    }

    /** Five Jiu bands: freqs (Int32List), gains and qs (Float64List). */
    private void handleSetJiuEq(MethodCall call, MethodChannel.Result result) {
        Object freqs = call.argument("freqs");
        Object gains = call.argument("gains");
        Object qs = call.argument("qs");
        if (!(freqs instanceof int[]) || !(gains instanceof double[]) || !(qs instanceof double[])
                || ((int[]) freqs).length < 5 || ((double[]) gains).length < 5 || ((double[]) qs).length < 5) {
            replySetJiuEqInvalid(result);
            return;
        }
        writeThen(result, () -> usbCommunication.writeEqBands((int[]) freqs, (double[]) gains, (double[]) qs), 2);
    }

    // ========== SPV settings ==========

    /** A one-byte setting from the "value" argument; invalidReply and doneReply index UsbResultRunnable2. */
    private void writeByteSetting(MethodCall call, MethodChannel.Result result, byte command, int invalidReply, int doneReply) {
        Integer value = intArg(call, "value");
        if (value == null || value < 0 || value > 255) {
            new UsbResultRunnable2(result, invalidReply).run();
            return;
        }
        writeThen(result, () -> writeSpv(command, value.byteValue()), doneReply);
    }

    /** Standby on or off and its minutes; the power-off pair is written back as the dongle has it. */
    private void handleSetSpvStandbyTimeout(MethodCall call, MethodChannel.Result result) {
        Boolean enabled = boolArg(call, "enabled");
        Integer timeout = intArg(call, "timeout");
        if (enabled == null || timeout == null || timeout < 0 || timeout > 255) {
            replySetSpvStandbyTimeoutInvalid(result);
            return;
        }
        writeThen(result, () -> {
            SpvProtocol protocol = usbCommunication.protocol;
            HashMap<String, Object> current = protocol.readPowerTimeout();
            protocol.setPowerTimeout(SpvProtocol.getInt("powerOffTimeout", current), timeout,
                    SpvProtocol.getBoolean("powerOffEnabled", current), enabled);
        }, 7);
    }

    private void handleSetSpvPromptToneInfo(MethodCall call, MethodChannel.Result result) {
        Boolean enabled = boolArg(call, "enabled");
        Integer volume = intArg(call, "volume");
        if (enabled == null || volume == null || volume < 0 || volume > 255) {
            replySetSpvPromptToneInfoInvalid(result);
            return;
        }
        writeThen(result, () -> writeSpv(CMD_PROMPT_TONE, (byte) (enabled ? 1 : 0), volume.byteValue()), 10);
    }

    /** The ten actions singleL, singleR ... threesR, each 0 to 7, as getButtonActions reads them. */
    private void handleSetSpvButtonActions(MethodCall call, MethodChannel.Result result) {
        byte[] packed = new byte[BUTTON_KEYS.length];
        for (int i = 0; i < BUTTON_KEYS.length; i++) {
            Integer left = intArg(call, BUTTON_KEYS[i] + "L");
            Integer right = intArg(call, BUTTON_KEYS[i] + "R");
            if (left == null || right == null || left < 0 || left > 7 || right < 0 || right > 7) {
                replySetSpvButtonActionsInvalid(result);
                return;
            }
            packed[i] = SpvProtocol.packButtonAction(left, right);
        }
        write(result, () -> writeSpv(CMD_BUTTON_ACTIONS, packed));
    }

    private void handleSetSpvSpatialAudioEnabled(MethodCall call, MethodChannel.Result result) {
        Boolean enabled = boolArg(call, "enabled");
        if (enabled == null) {
            replySetSpvSpatialAudioEnabledInvalid(result);
            return;
        }
        writeThen(result, () -> writeSpv(CMD_SPATIAL_AUDIO, (byte) (enabled ? 1 : 0)), 12);
    }

    /** Writes payload bytes from offset 4 of an SPV write frame; a failed send throws. */
    private void writeSpv(byte command, byte... values) {
        SpvProtocol protocol = usbCommunication.protocol;
        protocol.lock.lock();
        try {
            ByteFrame frame = protocol.resetPacket((byte) 1, command);
            for (int i = 0; i < values.length; i++) {
                frame.setByte(4 + i, values[i]);
            }
            protocol.sendCommand(command, frame);
        } finally {
            protocol.lock.unlock();
        }
    }

    /** Acknowledges at once, then runs UsbDeviceTask of that type with the "value" argument. */
    private void startTask(MethodCall call, MethodChannel.Result result, int type) {
        Integer value = intArg(call, "value");
        if (value == null) {
            result.error("INVALID_ARGUMENT", call.method + " needs a value", null);
            return;
        }
        result.success(null);
        UsbDeviceTask task = new UsbDeviceTask(this, value, type);
        UsbOtaProbes.startReadOnlyProbe(() -> {
            try {
                return task.invoke();
            } catch (Exception e) {
                Log.e(TAG, "USB task " + type + " failed", e);
                return UnitResult.INSTANCE;
            }
        }, 31);
    }

    // ========== Threads and replies ==========

    private interface Work {
        void run() throws Exception;
    }

    /** Runs work on its own thread; an exception is answered as USB_ERROR. */
    private void inBackground(MethodChannel.Result result, Work work) {
        UsbOtaProbes.startReadOnlyProbe(() -> {
            try {
                work.run();
            } catch (Exception e) {
                Log.e(TAG, "USB call failed", e);
                mainHandler.post(() -> result.error("USB_ERROR", String.valueOf(e.getMessage()), null));
            }
            return UnitResult.INSTANCE;
        }, 31);
    }

    private void read(MethodChannel.Result result, ResultSupplier reader) {
        inBackground(result, () -> {
            Object value = reader.invoke();
            mainHandler.post(() -> replyBackgroundValue(result, value));
        });
    }

    /** A Comture DAC read, answered through UsbResultRunnable of that kind (one call at a time). */
    private void readComture(MethodChannel.Result result, IntSupplier reader, int kind) {
        inBackground(result, () -> {
            int value;
            synchronized (usbCommunication.spvChannel) {
                value = reader.getAsInt();
            }
            post(new UsbResultRunnable(result, value, kind));
        });
    }

    private void readByte(MethodChannel.Result result, byte command) {
        inBackground(result, () -> post(new UsbResultRunnable(result, usbCommunication.protocol.queryResponseByte(command), 0)));
    }

    /** Runs work in the background, then sends the UsbResultRunnable2 reply of that index. */
    private void writeThen(MethodChannel.Result result, Work work, int reply) {
        inBackground(result, () -> {
            work.run();
            post(new UsbResultRunnable2(result, reply));
        });
    }

    /** A write with no reply of its own: answers null when done. */
    private void write(MethodChannel.Result result, Work work) {
        inBackground(result, () -> {
            work.run();
            mainHandler.post(() -> replyBackgroundValue(result, null));
        });
    }

    private void post(Runnable reply) {
        mainHandler.post(reply);
    }

    private static Integer intArg(MethodCall call, String key) {
        Object value = call.argument(key);
        return value instanceof Integer ? (Integer) value : null;
    }

    private static Boolean boolArg(MethodCall call, String key) {
        Object value = call.argument(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    private static Double doubleArg(MethodCall call, String key) {
        Object value = call.argument(key);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public static void replyBackgroundValue(MethodChannel.Result result, Object value) {
        result.success(value);
    }

    public static void replyValue(MethodChannel.Result result, int value) {
        result.success(Collections.singletonMap("value", value));
    }

    public static void replyState(MethodChannel.Result result, int state) {
        result.success(Collections.singletonMap("state", state));
    }

    public static void replyIndex(MethodChannel.Result result, int index) {
        result.success(Collections.singletonMap("index", index));
    }

    public static void replyCode(MethodChannel.Result result, int code) {
        result.success(Collections.singletonMap("code", code));
    }

    private static void invalid(MethodChannel.Result result, String message) {
        result.error("INVALID_ARGUMENT", message, null);
    }

    public static void replySelectSpvEqInvalid(MethodChannel.Result result) {
        invalid(result, "Invalid SPV EQ index");
    }

    public static void replySetJiuEqInvalid(MethodChannel.Result result) {
        invalid(result, "Invalid Jiu EQ params");
    }

    public static void replySetJiuEqSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    public static void replyUpdateAllSpvEqParamsToRegSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    public static void replySetSpvAdcVolInvalid(MethodChannel.Result result) {
        invalid(result, "Invalid SPV ADC volume");
    }

    public static void replySetSpvAdcVolSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    public static void replySetSpvStandbyTimeoutInvalid(MethodChannel.Result result) {
        invalid(result, "Invalid SPV standby timeout");
    }

    public static void replySetSpvStandbyTimeoutSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    public static void replySetSpvPromptToneInfoInvalid(MethodChannel.Result result) {
        invalid(result, "Invalid SPV prompt tone info");
    }

    public static void replySetSpvButtonActionsInvalid(MethodChannel.Result result) {
        invalid(result, "SPV button action must be between 0x0 and 0x7");
    }

    public static void replySetSpvPromptToneInfoSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    public static void replySetSpvSpatialAudioEnabledInvalid(MethodChannel.Result result) {
        invalid(result, "Invalid SPV spatial audio state");
    }

    public static void replySetSpvSpatialAudioEnabledSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    public static void replySetSpvPresetGainInvalid(MethodChannel.Result result) {
        invalid(result, "Invalid SPV preset gain");
    }

    public static void replySetSpvPresetGainInvalidRange(MethodChannel.Result result) {
        result.error("INVALID_RANGE", "SPV preset gain index must be 0, 1, or 2", null);
    }

    public static void replySetSpvPresetGainSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    public static void replySetSpvAncModeInvalid(MethodChannel.Result result) {
        invalid(result, "Invalid SPV ANC mode");
    }

    public static void replySetSpvAncModeSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    public static void replyPhysicalShutdownSucceeded(MethodChannel.Result result) {
        result.success(true);
    }

    // ========== Background tasks (UsbDeviceTask, the upgrade) ==========

    public static Object runSetSpvCs43131WorkingMode(UsbDeviceHandler handler, Integer value) {
        handler.writeSpv(CMD_CS43131_WORKING_MODE, value.byteValue());
        return UnitResult.INSTANCE;
    }

    public static Object runSwitchSpvCs43131Filter(UsbDeviceHandler handler, Integer value) {
        handler.writeSpv(CMD_CS43131_FILTER, value.byteValue());
        return UnitResult.INSTANCE;
    }

    public static Object runSpvDacLedSwitch(UsbDeviceHandler handler, Integer value) {
        handler.writeSpv(CMD_DAC_LED, value.byteValue());
        return UnitResult.INSTANCE;
    }

    public static Object runComtureSetGainLevel(UsbDeviceHandler handler, Integer value) {
        return handler.onComture(channel -> channel.setGainLevel2(value));
    }

    public static Object runComtureSetVolume(UsbDeviceHandler handler, Integer value) {
        return handler.onComture(channel -> channel.setVolume2(value));
    }

    public static Object runComtureSetFilter(UsbDeviceHandler handler, Integer value) {
        return handler.onComture(channel -> channel.setDacFilter2(value));
    }

    public static Object runComtureSetLedState(UsbDeviceHandler handler, Integer value) {
        return handler.onComture(channel -> channel.setLedState2(value));
    }

    /** The Comture DAC channel builds every command in one shared frame, so its calls take turns. */
    private Object onComture(Consumer<DacCommandHandler> call) {
        synchronized (usbCommunication.spvChannel) {
            call.accept(usbCommunication.spvChannel);
        }
        return UnitResult.INSTANCE;
    }

    /**
     * Upgrades the dongle from the file, reporting each block's progress to the SPV event
     * listener, and answers the upgrade's result code (0 done, 1 handshake, 2 file, 3 flash
     * write, 4 reboot).
     */
    public static Object runStartSpvUpgrade(UsbDeviceHandler handler, String path, MethodChannel.Result result) {
        SpvDongleManager dongle = handler.usbCommunication;
        dongle.otaSession.progressListener = handler.spvEventListener;
        int code = dongle.upgradeFirmware(path);
        handler.post(new UsbResultRunnable(result, code, 3));
        return UnitResult.INSTANCE;
    }
}
