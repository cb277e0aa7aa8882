/*
 * Bridges service-module commands to a USB headset device object and reacts to the headset's key
 * events. A caller builds a ServiceModuleCommand with one of the static bldCmd factories, and
 * executeCommand dispatches it by command ID to the matching WheelerCnxtUsbDevice call, with
 * results returned through the command's arg or output param. doInit is the only place mWheeler is
 * assigned, so it must run before executeCommand or getUsbDeviceBase. Key events coming in through
 * onUsbKeyEvent become volume changes, media key dispatches, or a hook-key action run on a
 * separate thread through HookKeyTask. release frees the USB device before the base session's own
 * teardown.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.obdelix.cnxtusbcheadset.CnxtUsbDeviceBase;
import com.obdelix.cnxtusbcheadset.GenericReturnValue;
import com.obdelix.cnxtusbcheadset.WheelerCnxtUsbDevice;
import com.obdelix.genericfeature.ANCTuningParam;
import com.obdelix.genericfeature.AvailableMode;
import com.obdelix.genericfeature.AvailableModeList;
import com.obdelix.genericfeature.EQParam;
import com.obdelix.genericfeature.FeatureConfigurationWheeler2;
import com.obdelix.genericfeature.IANC;
import com.obdelix.genericfeature.IEqualizer;
import com.obdelix.genericfeature.PersistEQParams;
import com.obdelix.libcnxtservice.FloatParcelable;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.ServiceModuleManager;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.StringParcelable;
import com.obdelix.libcnxtservice.utils.Helper;
import com.obdelix.libcnxtservice.utils.PhoneCallHelper;
import com.obdelix.universalfunction.HidCmdByteArray;
import com.syna.FirmwareParam;

import unnamed.HookKeyTask;
import unnamed.CommandBuilder;

public class WheelerSession extends USBSessionBase {
    /**
     * Command IDs shared by the bldCmd factories and the switch in executeCommand, so a builder
     * and its case must use the same constant. The values here run from 1 to 44 with no two alike;
     * a new command needs an unused value, or its case would clash with an existing one.
     */
    public static final int CMD_GET_AMBIENT_FUSION_GAIN_INDEX = 43;
    public static final int CMD_GET_ANC_AMBIENT_INCLUSION_ENABLED = 13;
    public static final int CMD_GET_ANC_AMBIENT_INCLUSION_LEVEL = 15;
    public static final int CMD_GET_ANC_ENABLED = 4;
    public static final int CMD_GET_ANC_GAIN_INDEX = 41;
    public static final int CMD_GET_ANC_LEVEL = 38;
    public static final int CMD_GET_ANC_MODE = 8;
    public static final int CMD_GET_AVAILABLE_ANC_MODE = 21;
    public static final int CMD_GET_AVAILABLE_MODE = 11;
    public static final int CMD_GET_CURRENT_AGGRESSIVENESS = 31;
    public static final int CMD_GET_CURRENT_GATING = 33;
    public static final int CMD_GET_CURRENT_SENSITIVITY = 32;
    public static final int CMD_GET_CUSTOM_ANC_TUNING = 10;
    public static final int CMD_GET_DEVICE_CHIP_CODE = 44;
    public static final int CMD_GET_EQ_PARAM = 2;
    public static final int CMD_GET_EQ_PARAM_LIST = 36;
    public static final int CMD_GET_FEATURE_CONFIGURATION = 34;
    public static final int CMD_GET_FIRMWARE_PARAM = 16;
    public static final int CMD_GET_NR_ENABLED = 6;
    public static final int CMD_GET_UPDATE_FIRMWARE_PROGRESS = 18;
    public static final int CMD_GET_VOICE_TRIGGER_COUNT = 29;
    public static final int CMD_GET_VOICE_TRIGGER_ENABLED = 28;
    public static final int CMD_GET_WHISPER_MODE_AVAILABLE = 19;
    public static final int CMD_SET_AGGRESSIVENESS_PARAMETERS = 23;
    public static final int CMD_SET_AMBIENT_FUSION_GAIN_INDEX = 42;
    public static final int CMD_SET_ANC_ADAPT = 25;
    public static final int CMD_SET_ANC_AMBIENT_INCLUSION_ENABLED = 12;
    public static final int CMD_SET_ANC_AMBIENT_INCLUSION_LEVEL = 14;
    public static final int CMD_SET_ANC_ENABLED = 3;
    public static final int CMD_SET_ANC_GAIN_INDEX = 40;
    public static final int CMD_SET_ANC_LEVEL = 37;
    public static final int CMD_SET_ANC_MODE = 7;
    public static final int CMD_SET_ANC_RESET = 26;
    public static final int CMD_SET_AVAILABLE_ANC_MODE = 20;
    public static final int CMD_SET_CUSTOM_ANC_TUNING = 9;
    public static final int CMD_SET_EQ_PARAM = 1;
    public static final int CMD_SET_GATING_PARAMETERS = 24;
    public static final int CMD_SET_GOOGLE_ASSISTANT_APP_ENABLED = 30;
    public static final int CMD_SET_HID_CMD_DATA = 35;
    public static final int CMD_SET_NR_ENABLED = 5;
    public static final int CMD_SET_SENSITIVITY_PARAMETERS = 22;
    public static final int CMD_SET_VOICE_TRIGGER_COUNTER = 39;
    public static final int CMD_SET_VOICE_TRIGGER_ENABLED = 27;
    public static final int CMD_UPDATE_FIRMWARE = 17;
    /**
     * Key under which the media module is registered with ServiceModuleManager; getMediaModule
     * looks it up by this ID.
     */
    public static final String MediaModuleID = "CNXTMediaModule";

    private static final String TAG = "WheelerSession";

    /**
     * Generic device handle passed in at construction; doInit downcasts it into mWheeler when it
     * supports both the ANC and equalizer interfaces.
     */
    private final CnxtUsbDeviceBase mCnxtUsbDeviceBase;
    /**
     * Typed view of the same device used by every command and by release; it stays null until
     * doInit assigns it, and stays null for good if the device lacks either interface.
     */
    private WheelerCnxtUsbDevice mWheeler;

    /**
     * usbDevice is dereferenced at once to take the display name, so it must not be null; mWheeler
     * is not set here but later in doInit.
     */
    public WheelerSession(Context context, UsbDevice device, CnxtUsbDeviceBase usbDevice, int id) {
        super(context, device, id);
        setDisplayName(usbDevice.getDeviceName());
        mCnxtUsbDeviceBase = usbDevice;
    }

    /**
     * The cast assumes the module registered under MediaModuleID is a MediaModImpl; a module of
     * any other type would throw ClassCastException here, and no registered module yields null,
     * which onUsbKeyEvent checks for.
     */
    private MediaModImpl getMediaModule() {
        return (MediaModImpl) ServiceModuleManager.get().getModuleById(MediaModuleID);
    }

    @Override
    public boolean doInit() {
        SmartLog.d(TAG, "doInit: sid=" + mId);
        try {
            // Both interface checks must pass before the cast; otherwise mWheeler is left null and
            // init still reports success.
            if (mCnxtUsbDeviceBase instanceof IANC && mCnxtUsbDeviceBase instanceof IEqualizer) {
                SmartLog.d(TAG, "doInit: CnxtUsbDeviceBase classCast to WheelerCnxtUsbDevice");
                // A device that implements IANC and IEqualizer but is not a WheelerCnxtUsbDevice
                // makes this cast throw, which the catch below logs instead of failing init.
                mWheeler = (WheelerCnxtUsbDevice) mCnxtUsbDeviceBase;
            }
        } catch (ClassCastException e) {
            SmartLog.e(TAG, "doInit ClassCaseException: " + e);
            e.printStackTrace();
        }

        // Init reports success whichever branch ran, so callers cannot tell from this result
        // whether mWheeler was set.
        return true;
    }

    /**
     * Returns true when the command ID has a case below and false otherwise. Setters read their
     * input from the arg or the input param, and getters write back into the same command object.
     * Every case calls mWheeler, so doInit must have assigned it first.
     */
    @Override
    public boolean executeCommand(ServiceModuleCommand command) {
        // Boolean getters report 0 for true and -1001 for false.
        switch (command.getCommandId()) {
            case CMD_SET_EQ_PARAM:
                // Only the input param is read; the arg the builder stores (the executor ID) plays
                // no part here.
                mWheeler.setEQParam((EQParam) command.getInputParam());
                break;
            case CMD_GET_EQ_PARAM:
                // No arg or output param is set for this getter; the caller's own EQParam object
                // is passed to the device call, so any result has to come back through that
                // object.
                mWheeler.getEQParam((EQParam) command.getInputParam());
                break;
            case CMD_SET_ANC_ENABLED:
                // Only an arg of exactly 1 turns the feature on; the builders encode true as 1 and
                // false as 0, and any other value, such as 2, also counts as false.
                mWheeler.setANCEnabled(command.getArg() == 1);
                break;
            case CMD_GET_ANC_ENABLED:
                command.setArg(mWheeler.getANCEnabled() ? 0 : -1001);
                break;
            case CMD_SET_NR_ENABLED:
                // The flag comes from the arg and the extra string from a StringParcelable input
                // param; a command built without that param would fail this cast.
                mWheeler.setNREnabled(command.getArg() == 1, ((StringParcelable) command.getInputParam()).mString);
                break;
            case CMD_GET_NR_ENABLED:
                command.setArg(mWheeler.getNREnabled() ? 0 : -1001);
                break;
            case CMD_SET_ANC_MODE:
                // The long arg is narrowed to int, so a mode value outside the int range would
                // wrap around.
                mWheeler.setANCMode((int) command.getArg());
                break;
            case CMD_GET_ANC_MODE:
                command.setArg(mWheeler.getANCMode());
                break;
            case CMD_SET_CUSTOM_ANC_TUNING:
                mWheeler.setCustomANCTuning((ANCTuningParam) command.getInputParam());
                break;
            case CMD_GET_CUSTOM_ANC_TUNING:
                // As with the EQ getter, the ANCTuningParam supplied by the caller is handed to
                // the device and nothing is written back to the command here.
                mWheeler.getCustomANCTuning((ANCTuningParam) command.getInputParam());
                break;
            case CMD_SET_ANC_AMBIENT_INCLUSION_ENABLED:
                mWheeler.setAmbientInclusionEnabled(command.getArg() == 1);
                break;
            case CMD_GET_ANC_AMBIENT_INCLUSION_ENABLED:
                command.setArg(mWheeler.getAmbientInclusionEnabled() ? 0 : -1001);
                break;
            case CMD_SET_ANC_AMBIENT_INCLUSION_LEVEL:
                mWheeler.setAmbientInclusionLevel((int) command.getArg());
                break;
            case CMD_GET_ANC_AMBIENT_INCLUSION_LEVEL:
                command.setArg(mWheeler.getAmbientInclusionLevel());
                break;
            case CMD_GET_FIRMWARE_PARAM:
                // The FirmwareParam from the input param goes to the device call; the command's
                // arg and output param stay untouched.
                mWheeler.getFirmwareParam((FirmwareParam) command.getInputParam());
                break;
            case CMD_UPDATE_FIRMWARE:
                // The firmware path comes from the StringParcelable input, and the raw result of
                // updateFirmware is wrapped in a GenericReturnValue output param instead of the
                // arg.
                command.setOutputParam(new GenericReturnValue(mWheeler
                        .updateFirmware(((StringParcelable) command.getInputParam()).mString)));
                break;
            case CMD_GET_UPDATE_FIRMWARE_PROGRESS:
                // Progress is read separately from CMD_UPDATE_FIRMWARE, so callers poll this
                // command while an update runs.
                command.setArg(mWheeler.getUpdateFwProgress());
                break;
            case CMD_GET_WHISPER_MODE_AVAILABLE:
                command.setArg(mWheeler.getWhisperModeAvailable() ? 0 : -1001);
                break;
            case CMD_SET_AVAILABLE_ANC_MODE:
                // Takes an AvailableMode object from the input param, unlike CMD_SET_ANC_MODE,
                // which takes a plain int arg.
                mWheeler.setCurANCMode((AvailableMode) command.getInputParam());
                break;
            case CMD_GET_AVAILABLE_ANC_MODE:
                // The device's list of available ANC modes is wrapped in an AvailableModeList and
                // returned as the output param.
                command.setOutputParam(new AvailableModeList(mWheeler.getAvailableANCMode()));
                break;
            case CMD_SET_SENSITIVITY_PARAMETERS:
                // The three tuning setters share one shape: a FloatParcelable input whose mParam
                // goes to the device, while the executor ID the builder stores in the arg is not
                // read.
                mWheeler.setSensitivityParameters(((FloatParcelable) command.getInputParam()).mParam);
                break;
            case CMD_SET_AGGRESSIVENESS_PARAMETERS:
                mWheeler.setAggressivenessParameters(((FloatParcelable) command.getInputParam()).mParam);
                break;
            case CMD_SET_GATING_PARAMETERS:
                mWheeler.setGatingParameters(((FloatParcelable) command.getInputParam()).mParam);
                break;
            case CMD_SET_ANC_ADAPT:
                // Adapt and reset take no input at all; the command ID alone chooses which device
                // call runs.
                mWheeler.adaptANC();
                break;
            case CMD_SET_ANC_RESET:
                mWheeler.fixedANC();
                break;
            case CMD_SET_VOICE_TRIGGER_ENABLED:
                mWheeler.setVoiceTriggerEnabled(command.getArg() == 1);
                break;
            case CMD_GET_VOICE_TRIGGER_ENABLED:
                command.setArg(mWheeler.getVoiceTriggerEnabled() ? 0 : -1001);
                break;
            case CMD_GET_VOICE_TRIGGER_COUNT:
                command.setArg(mWheeler.getVoiceTriggerCount());
                break;
            case CMD_SET_GOOGLE_ASSISTANT_APP_ENABLED:
                mWheeler.setGoogleAssistantAppEnabled(command.getArg() == 1);
                break;
            case CMD_GET_CURRENT_AGGRESSIVENESS:
                // The three current-value getters wrap a device reading in a FloatParcelable
                // output param, because the arg cannot carry a fractional value.
                command.setOutputParam(new FloatParcelable(mWheeler.getCurrentAggressiveness()));
                break;
            case CMD_GET_CURRENT_SENSITIVITY:
                command.setOutputParam(new FloatParcelable(mWheeler.getCurrentSensitivity()));
                break;
            case CMD_GET_CURRENT_GATING:
                command.setOutputParam(new FloatParcelable(mWheeler.getCurrentGating()));
                break;
            case CMD_GET_FEATURE_CONFIGURATION:
                // The caller's FeatureConfigurationWheeler2 object is passed to the device call;
                // nothing else is set on the command.
                mWheeler.getFeatureConfiguration((FeatureConfigurationWheeler2) command.getInputParam());
                break;
            case CMD_SET_HID_CMD_DATA:
                break;
            case CMD_GET_EQ_PARAM_LIST:
                // The device's stored EQ list comes back wrapped in a PersistEQParams output
                // param.
                command.setOutputParam(new PersistEQParams(mWheeler.getEQParamList()));
                break;
            case CMD_SET_ANC_LEVEL:
                mWheeler.setANCLevel((int) command.getArg());
                break;
            case CMD_GET_ANC_LEVEL:
                command.setArg(mWheeler.getANCLevel());
                break;
            case CMD_SET_VOICE_TRIGGER_COUNTER:
                mWheeler.setVoiceTriggerCount((int) command.getArg());
                break;
            case CMD_SET_ANC_GAIN_INDEX:
                // The float index arrives in a FloatParcelable, and the device call's return value
                // is written into the arg as the result.
                command.setArg(mWheeler.setANCGainIndex(((FloatParcelable) command.getInputParam()).mParam));
                break;
            case CMD_GET_ANC_GAIN_INDEX:
                command.setArg(mWheeler.getANCGainIndex());
                break;
            case CMD_SET_AMBIENT_FUSION_GAIN_INDEX:
                // Works like the ANC gain index case: float input through FloatParcelable, result
                // returned in the arg.
                command.setArg(mWheeler.setAmbientFusionGainIndex(((FloatParcelable) command.getInputParam()).mParam));
                break;
            case CMD_GET_AMBIENT_FUSION_GAIN_INDEX:
                command.setArg(mWheeler.getAmbientFusionGainIndex());
                break;
            case CMD_GET_DEVICE_CHIP_CODE:
                command.setArg(mWheeler.getDeviceChipCode());
                break;
            default:
                // Unknown IDs return false without touching the command, which tells the caller
                // that this session did not handle it.
                return false;
        }
        return true;
    }

    /**
     * Returns the typed mWheeler rather than mCnxtUsbDeviceBase, so it yields null before doInit
     * and for devices that failed the interface check.
     */
    @Override
    public CnxtUsbDeviceBase getUsbDeviceBase() {
        return mWheeler;
    }

    @Override
    public void onPermissionChanged() {
        SmartLog.d(TAG, "onPermissionChanged: sid=" + mId + ", mHasPermission=" + mHasPermission);
    }

    /**
     * The base handler runs first, then key codes 1 to 4 are mapped to actions here; any other
     * code only gets the base handling.
     */
    @Override
    public void onUsbKeyEvent(int keyCode, boolean down) {
        super.onUsbKeyEvent(keyCode, down);
        // Looked up once per event, before the switch, although only keys 3 and 4 use it.
        MediaModImpl mediaModule = getMediaModule();

        switch (keyCode) {
            // Keys 1 and 2 adjust the volume of the current stream through AudioManager, with the
            // system volume UI shown.
            case 1:
                mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case 2:
                mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            // Key 3 acts only when PhoneCallHelper.isValid holds. In the isNormal state it toggles
            // media playback; otherwise it goes to the hook-key path.
            case 3:
                if (PhoneCallHelper.isValid(mAudioManager)) {
                    if (PhoneCallHelper.isNormal(mAudioManager)) {
                        // With no media module or no playback session, the key is dropped rather
                        // than sent as a media key.
                        if (mediaModule == null || mediaModule.getPlaybackSession() == null)
                            break;
                        // While the module's playback session is running, the key is left alone
                        // and no media key is dispatched from here.
                        if (mediaModule.getPlaybackSession().isRunning())
                            break;
                        // Play and pause are picked from the live AudioManager state: with music
                        // active it sends PAUSE, otherwise PLAY.
                        if (mAudioManager.isMusicActive()) {
                            Helper.dispatchKeyEvent(mAudioManager, KeyEvent.KEYCODE_MEDIA_PAUSE, false);
                        } else {
                            Helper.dispatchKeyEvent(mAudioManager, KeyEvent.KEYCODE_MEDIA_PLAY, false);
                        }
                    } else {
                        // Outside the isNormal state the key goes to the hook-key path on a
                        // background thread instead of being sent as a media key.
                        handelHookKey(keyCode);
                    }
                }
                break;
            // Key 4 follows the same guards as key 3 but sends MEDIA_NEXT in the isNormal state
            // instead of toggling playback.
            case 4:
                if (PhoneCallHelper.isValid(mAudioManager)) {
                    if (PhoneCallHelper.isNormal(mAudioManager)) {
                        if (mediaModule == null || mediaModule.getPlaybackSession() == null)
                            break;
                        if (mediaModule.getPlaybackSession().isRunning())
                            break;
                        // Unlike key 3, this does not check whether music is active; NEXT is sent
                        // whenever the guards above pass.
                        Helper.dispatchKeyEvent(mAudioManager, KeyEvent.KEYCODE_MEDIA_NEXT, false);
                    } else {
                        handelHookKey(keyCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The builders below package typed arguments into a command for executeCommand. Several store
     * the executor ID in the arg as well, where the matching case ignores it and reads only the
     * input param.
     */
    public static ServiceModuleCommand bldCmdSetEQParam(int executorId, EQParam param) {
        return CommandBuilder.build(executorId, CMD_SET_EQ_PARAM).setArg(executorId).setInputParam(param);
    }

    public static ServiceModuleCommand bldCmdGetEQParam(int executorId, EQParam param) {
        return CommandBuilder.build(executorId, CMD_GET_EQ_PARAM).setArg(executorId).setInputParam(param);
    }

    /**
     * Encodes the flag as 1 or 0 in the arg, matching the == 1 test in executeCommand.
     */
    public static ServiceModuleCommand bldCmdSetANCEnabled(int executorId, boolean enabled) {
        return CommandBuilder.build(executorId, CMD_SET_ANC_ENABLED).setArg(enabled ? 1 : 0);
    }

    public static ServiceModuleCommand bldCmdGetANCEnabled(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_ANC_ENABLED);
    }

    public static ServiceModuleCommand bldCmdSetNREnabled(int executorId, boolean enabled, String s) {
        return CommandBuilder.build(executorId, CMD_SET_NR_ENABLED).setArg(enabled ? 1 : 0).setInputParam(new StringParcelable(s));
    }

    public static ServiceModuleCommand bldCmdGetNREnabled(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_NR_ENABLED);
    }

    /**
     * Despite its name, this int overload builds CMD_SET_ANC_MODE; the AvailableMode overload
     * further down builds CMD_SET_AVAILABLE_ANC_MODE.
     */
    public static ServiceModuleCommand bldCmdSetANCAvailableMode(int executorId, int mode) {
        return CommandBuilder.build(executorId, CMD_SET_ANC_MODE).setArg(mode);
    }

    public static ServiceModuleCommand bldCmdGetANCMode(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_ANC_MODE);
    }

    /**
     * Built straight from ServiceModuleCommand setters rather than through CommandBuilder, with
     * the executor ID, command ID and input param set and no arg.
     */
    public static ServiceModuleCommand bldCmdSetCustomANCTuning(int executorId, ANCTuningParam param) {
        return new ServiceModuleCommand().setCommandExecutorId(executorId).setCommandId(CMD_SET_CUSTOM_ANC_TUNING).setInputParam(param);
    }

    public static ServiceModuleCommand bldCmdGetCustomANCTuning(int executorId, ANCTuningParam param) {
        return new ServiceModuleCommand().setCommandExecutorId(executorId).setCommandId(CMD_GET_CUSTOM_ANC_TUNING).setInputParam(param);
    }

    public static ServiceModuleCommand bldCmdSetAmbientInclusionEnabled(int executorId, boolean enabled) {
        return CommandBuilder.build(executorId, CMD_SET_ANC_AMBIENT_INCLUSION_ENABLED).setArg(enabled ? 1 : 0);
    }

    public static ServiceModuleCommand bldCmdGetAmbientInclusionEnabled(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_ANC_AMBIENT_INCLUSION_ENABLED);
    }

    public static ServiceModuleCommand bldCmdSetANCAmbientInclusionLevel(int executorId, int level) {
        return CommandBuilder.build(executorId, CMD_SET_ANC_AMBIENT_INCLUSION_LEVEL).setArg(level);
    }

    public static ServiceModuleCommand bldCmdGetANCAmbientInclusionLevel(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_ANC_AMBIENT_INCLUSION_LEVEL);
    }

    public static ServiceModuleCommand bldCmdGetFirmwareParam(int executorId, FirmwareParam param) {
        return new ServiceModuleCommand().setCommandExecutorId(executorId).setCommandId(CMD_GET_FIRMWARE_PARAM).setInputParam(param);
    }

    public static ServiceModuleCommand bldCmdUpdateFirmware(int executorId, String s) {
        // The firmware path is wrapped in a StringParcelable, which the CMD_UPDATE_FIRMWARE case
        // unwraps.
        return CommandBuilder.build(executorId, CMD_UPDATE_FIRMWARE).setArg(executorId).setInputParam(new StringParcelable(s));
    }

    public static ServiceModuleCommand bldCmdGetUpdateFirmwareProgress(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_UPDATE_FIRMWARE_PROGRESS);
    }

    public static ServiceModuleCommand bldCmdGetWhisperModeAvailable(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_WHISPER_MODE_AVAILABLE);
    }

    /**
     * This overload carries the mode as an object input param; the executor ID placed in the arg
     * is not read by the matching case.
     */
    public static ServiceModuleCommand bldCmdSetANCAvailableMode(int executorId, AvailableMode mode) {
        return CommandBuilder.build(executorId, CMD_SET_AVAILABLE_ANC_MODE).setArg(executorId).setInputParam(mode);
    }

    public static ServiceModuleCommand bldCmdGetAvailableANCMode(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_AVAILABLE_ANC_MODE);
    }

    /**
     * The float is wrapped in a FloatParcelable because executeCommand reads mParam from the input
     * param for this command.
     */
    public static ServiceModuleCommand bldCmdSetSensitivityParameters(int executorId, float sensitivity) {
        return CommandBuilder.build(executorId, CMD_SET_SENSITIVITY_PARAMETERS).setArg(executorId).setInputParam(new FloatParcelable(sensitivity));
    }

    public static ServiceModuleCommand bldCmdSetAggressivenessParameters(int executorId, float aggressiveness) {
        return CommandBuilder.build(executorId, CMD_SET_AGGRESSIVENESS_PARAMETERS).setArg(executorId).setInputParam(new FloatParcelable(aggressiveness));
    }

    public static ServiceModuleCommand bldCmdSetGatingParameters(int executorId, float gating) {
        return CommandBuilder.build(executorId, CMD_SET_GATING_PARAMETERS).setArg(executorId).setInputParam(new FloatParcelable(gating));
    }

    public static ServiceModuleCommand bldCmdSetANCAdapt(int executorId) {
        return CommandBuilder.build(executorId, CMD_SET_ANC_ADAPT).setArg(executorId);
    }

    public static ServiceModuleCommand bldCmdSetANCReset(int execId) {
        return CommandBuilder.build(execId, CMD_SET_ANC_RESET);
    }

    public static ServiceModuleCommand bldCmdSetVoiceTriggerEnabled(int executorId, boolean enabled) {
        return CommandBuilder.build(executorId, CMD_SET_VOICE_TRIGGER_ENABLED).setArg(enabled ? 1 : 0);
    }

    public static ServiceModuleCommand bldCmdGetVoiceTriggerEnabled(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_VOICE_TRIGGER_ENABLED);
    }

    /**
     * The count travels in the arg, and executeCommand narrows it to int before passing it on.
     */
    public static ServiceModuleCommand bldCmdSetVoiceTriggerCount(int executorId, int count) {
        return CommandBuilder.build(executorId, CMD_SET_VOICE_TRIGGER_COUNTER).setArg(count);
    }

    public static ServiceModuleCommand bldCmdGetVoiceTriggerCount(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_VOICE_TRIGGER_COUNT);
    }

    public static ServiceModuleCommand bldCmdSetGoogleAssistantAppEnabled(int execId, boolean enabled) {
        return CommandBuilder.build(execId, CMD_SET_GOOGLE_ASSISTANT_APP_ENABLED).setArg(enabled ? 1 : 0);
    }

    public static ServiceModuleCommand bldCmdGetCurrentAggressiveness(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_CURRENT_AGGRESSIVENESS);
    }

    public static ServiceModuleCommand bldCmdGetCurrentSensitivity(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_CURRENT_SENSITIVITY);
    }

    public static ServiceModuleCommand bldCmdGetCurrentGating(int executorId) {
        return CommandBuilder.build(executorId, CMD_GET_CURRENT_GATING);
    }

    public static ServiceModuleCommand bldCmdGetFeatureConfiguration(int executorId, FeatureConfigurationWheeler2 param) {
        return new ServiceModuleCommand().setCommandExecutorId(executorId).setCommandId(CMD_GET_FEATURE_CONFIGURATION).setInputParam(param);
    }

    /**
     * The byte array is attached as the input param, but the matching case in executeCommand does
     * not read it.
     */
    public static ServiceModuleCommand bldCmdSetHidCmdData(int executorId, HidCmdByteArray byteArray) {
        return CommandBuilder.build(executorId, CMD_SET_HID_CMD_DATA).setArg(executorId).setInputParam(byteArray);
    }

    public static ServiceModuleCommand bldCmdGetEQParamList(int execId) {
        return CommandBuilder.build(execId, CMD_GET_EQ_PARAM_LIST);
    }

    public static ServiceModuleCommand bldCmdSetANCLevel(int execId, int level) {
        return CommandBuilder.build(execId, CMD_SET_ANC_LEVEL).setArg(level);
    }

    public static ServiceModuleCommand bldCmdGetANCLevel(int execId) {
        return CommandBuilder.build(execId, CMD_GET_ANC_LEVEL);
    }

    /**
     * No arg is set here; the matching case overwrites the arg with the device's return value.
     */
    public static ServiceModuleCommand bldCmdSetANCGainIndex(int execId, float index) {
        return CommandBuilder.build(execId, CMD_SET_ANC_GAIN_INDEX).setInputParam(new FloatParcelable(index));
    }

    public static ServiceModuleCommand bldCmdGetANCGainIndex(int execId) {
        return CommandBuilder.build(execId, CMD_GET_ANC_GAIN_INDEX);
    }

    public static ServiceModuleCommand bldCmdSetAmbientFusionGainIndex(int execId, float index) {
        return CommandBuilder.build(execId, CMD_SET_AMBIENT_FUSION_GAIN_INDEX).setInputParam(new FloatParcelable(index));
    }

    public static ServiceModuleCommand bldCmdGetAmbientFusionGainIndex(int execId) {
        return CommandBuilder.build(execId, CMD_GET_AMBIENT_FUSION_GAIN_INDEX);
    }

    public static ServiceModuleCommand bldCmdGetDeviceChipCode(int execId) {
        return CommandBuilder.build(execId, CMD_GET_DEVICE_CHIP_CODE);
    }

    /**
     * Static entry point that lets code outside this class run the private performHookKey for a
     * given session.
     */
    public static void runHookKey(WheelerSession wheelerSession, int key) {
        wheelerSession.performHookKey(key);
    }

    /**
     * Starts a new thread for every call, so the key-event handler returns without waiting on the
     * task; two quick presses can therefore run two tasks at once.
     */
    private void handelHookKey(int keyCode) {
        HookKeyTask task = new HookKeyTask(keyCode, 11, this);
        // The thread is neither kept nor joined, so nothing here waits for it or sees its outcome.
        new Thread(task).start();
    }

    /**
     * Sends KEYCODE_HEADSETHOOK for keys 3 and 4, passing false for key 3 and true for key 4; any
     * other key code does nothing.
     */
    private void performHookKey(int keyCode) {
        if (keyCode == 3) {
            SmartLog.d(TAG, "handelHookKey run: answer phone call");
            Helper.dispatchKeyEvent(mAudioManager, KeyEvent.KEYCODE_HEADSETHOOK, false);
        } else if (keyCode == 4) {
            SmartLog.d(TAG, "handelHookKey run: hung up phone call");
            Helper.dispatchKeyEvent(mAudioManager, KeyEvent.KEYCODE_HEADSETHOOK, true);
        }
    }

    /**
     * The device must be released before super.release(), since the base teardown runs last.
     */
    @Override
    public void release() {
        // mWheeler can still be null if doInit never ran or the device failed the interface check,
        // and this check keeps release from failing then.
        if (mWheeler != null) {
            mWheeler.releaseUsbDevice();
        }

        super.release();
    }
}
