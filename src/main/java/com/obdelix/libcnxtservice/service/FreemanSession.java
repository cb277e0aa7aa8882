/*
 * Wraps one USB audio device in a service session. Each static builder packs a command ID, the
 * session id as executor, and an optional arg or parcelable input. executeCommand later switches
 * on that ID, calls the device, and writes any result back into the same command object. doInit
 * has to run before executeCommand, since it sets the device reference that most cases
 * dereference. Key events from the device either change volume directly or, for the two call keys,
 * are handed to a HookKeyTask thread.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.obdelix.cnxtusbcheadset.CnxtUsbDeviceBase;
import com.obdelix.cnxtusbcheadset.EQCoeffsList;
import com.obdelix.cnxtusbcheadset.FreemanCnxtUsbDevice;
import com.obdelix.cnxtusbcheadset.GenericReturnValue;
import com.obdelix.genericfeature.EQParam;
import com.obdelix.genericfeature.FeatureConfigFM3;
import com.obdelix.genericfeature.IEqualizer;
import com.obdelix.genericfeature.PersistEQParams;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.StringParcelable;
import com.obdelix.libcnxtservice.utils.Helper;
import com.obdelix.libcnxtservice.utils.PhoneCallHelper;
import com.obdelix.universalfunction.CnxtUsbCommand;
import com.obdelix.universalfunction.HidCmdByteArray;
import com.syna.FirmwareParam;

import unnamed.HookKeyTask;

public class FreemanSession extends USBSessionBase {
	private static final String TAG = FreemanSession.class.getSimpleName();
	
	//ServiceCommandID
	private static final int CMD_SET_EQ = 1;
	/**
	 * Command IDs are shared by the builders below and the executeCommand switch. The value 24 is
	 * not assigned, so no builder or case uses it.
	 */
	private static final int CMD_GET_EQ = 2;
	private static final int CMD_GET_FIRMWARE_PARAM = 3;
	private static final int CMD_UPDATE_FIRMWARE = 4;
	private static final int CMD_GET_UPDATE_FIRMWARE_PROGRESS = 5;
	private static final int CMD_SET_HID_CMD_BYTES = 6;
	private static final int CMD_GET_EQ_PARAM_LIST = 7;
	private static final int CMD_GET_EQ_COEFFS_LIST = 8;
	private static final int CMD_SET_AHB_DATA = 9;
	private static final int CMD_GET_AHB_DATA = 10;
	private static final int CMD_SEND_CMD_TO_DEVICE = 11;
	private static final int CMD_SET_POWER_ENABLED = 12;
	private static final int CMD_SET_FREQUENCY = 13;
	private static final int CMD_GET_FREQUENCY = 14;
	private static final int CMD_SET_PREVIOUS_FM = 15;
	private static final int CMD_SET_NEXT_FM = 16;
	private static final int CMD_SET_REGISTER_DATA = 17;
	private static final int CMD_GET_REGISTER_DATA = 18;
	private static final int CMD_GET_REGISTER_SIGNAL_STRENGTH = 19;
	private static final int CMD_GET_SEEK_STATION = 20;
	private static final int CMD_GET_DEVICE_CHIP_CODE = 21;
	private static final int CMD_SWITCH_EQ_MODE = 22;
	private static final int CMD_GET_FEATURE_CONFIG_FM3 = 23;
	private static final int CMD_SAVE_CUSTOM_EQ_LIST = 25;
	private static final int CMD_RESET_DEVICE = 26;
	private static final int CMD_GET_EQ_PARAMS_FROM_FLASH = 27;
	/**
	 * The device handed in at construction, kept as the general type until doInit narrows it.
	 */
	private final CnxtUsbDeviceBase mCnxtUsbDeviceBase;
	/**
	 * Set only by doInit, and only when the device implements IEqualizer; otherwise it stays null.
	 * executeCommand, getUsbDeviceBase and release all read it.
	 */
	private FreemanCnxtUsbDevice mFreeman;
	
	/**
	 * Static entry point that lets code outside the instance reach the private runHookKey.
	 */
	public static void dispatchHookKey(FreemanSession session, int hookCode) {
        session.runHookKey(hookCode);
    }

	/**
	 * Runs key handling on a new thread so the key callback returns at once; this session, the
	 * code and 9 are passed to HookKeyTask as given.
	 */
	private void handelHookKey(final int hookCode) {
	    new Thread(new HookKeyTask(this, hookCode, 9)).start();
    }

    /**
     * Codes 5 and 6 send the same headset-hook key through Helper; only the boolean differs, false
     * for 5 and true for 6. Any other code does nothing.
     */
    private void runHookKey(int hookCode) {
	    // 5: answer key, 6: hang-up key
	    if (hookCode == 5) {
	        com.obdelix.libcnxtservice.SmartLog.d(TAG, "handelHookKey run: answer phone call");
	        Helper.dispatchKeyEvent(mAudioManager, KeyEvent.KEYCODE_HEADSETHOOK, false);
        } else if (hookCode == 6) {
	        com.obdelix.libcnxtservice.SmartLog.d(TAG, "handelHookKey run: hung up phone call");
	        Helper.dispatchKeyEvent(mAudioManager, KeyEvent.KEYCODE_HEADSETHOOK, true);
        }
    }
	
	/**
	 * cnxtUsbDeviceBase must not be null, because its name is read for the display name before it
	 * is stored.
	 */
	public FreemanSession(Context context, UsbDevice usbDevice,
			CnxtUsbDeviceBase cnxtUsbDeviceBase, int id) {
		super(context, usbDevice, id);
		setDisplayName(cnxtUsbDeviceBase.getDeviceName());
		mCnxtUsbDeviceBase=cnxtUsbDeviceBase;
	}

	/**
	 * Each builder stores sid as the executor id along with its command ID. Any input param is the
	 * object that executeCommand casts for that ID.
	 */
	public static ServiceModuleCommand bldCmdGetAHBData(int sid, HidCmdByteArray params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_AHB_DATA).
				setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdGetDeviceChipCode(int sid) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_DEVICE_CHIP_CODE);
	}

	/**
	 * GET_EQ, SET_EQ and the EQ list builders also copy sid into arg, which executeCommand does
	 * not read for those IDs.
	 */
	public static ServiceModuleCommand bldCmdGetEQ(int sid, EQParam params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_EQ)
				.setArg(sid).setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdGetEQCoeffsList(int sid) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_EQ_COEFFS_LIST)
				.setArg(sid);
	}

	public static ServiceModuleCommand bldCmdGetEQParamsFromFlash(int sid, PersistEQParams params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_EQ_PARAMS_FROM_FLASH)
				.setArg(sid).setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdGetEQParamList(int sid) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_EQ_PARAM_LIST)
				.setArg(sid);
	}

	public static ServiceModuleCommand bldCmdGetFeatureConfigFM3(int sid, FeatureConfigFM3 config) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_FEATURE_CONFIG_FM3)
				.setInputParam(config);
	}

	public static ServiceModuleCommand bldCmdGetFirmwareParam(int sid, FirmwareParam firmwareParam) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_FIRMWARE_PARAM)
				.setInputParam(firmwareParam);
	}

	public static ServiceModuleCommand bldCmdGetFrequency(int sid, HidCmdByteArray params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_FREQUENCY)
				.setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdGetRegisterData(int sid, HidCmdByteArray params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_REGISTER_DATA)
				.setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdGetRegisterSignalStrength(int sid, HidCmdByteArray params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_REGISTER_SIGNAL_STRENGTH)
				.setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdGetSeekStation(int sid, HidCmdByteArray params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_SEEK_STATION)
				.setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdGetUpdateFirmwareProgress(int sid) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_GET_UPDATE_FIRMWARE_PROGRESS);
	}

	public static ServiceModuleCommand bldCmdResetDevice(int sid) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_RESET_DEVICE);
	}

	public static ServiceModuleCommand bldCmdSaveCustomEQList(int sid, PersistEQParams persistEQParams) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SAVE_CUSTOM_EQ_LIST)
				.setArg(sid).setInputParam(persistEQParams);
	}

	public static ServiceModuleCommand bldCmdSendCmdToDevice(int sid, CnxtUsbCommand cmd) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SEND_CMD_TO_DEVICE)
				.setInputParam(cmd);
	}

	public static ServiceModuleCommand bldCmdSetAHBData(int sid, HidCmdByteArray param) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SET_AHB_DATA)
				.setInputParam(param);
	}

	public static ServiceModuleCommand bldCmdSetEQ(int sid, EQParam params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SET_EQ).setArg(sid)
				.setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdSetFrequency(int sid, HidCmdByteArray params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SET_FREQUENCY)
				.setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdSetHidCmdData(int sid, HidCmdByteArray params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SET_HID_CMD_BYTES).
				setInputParam(params);
	}

	public static ServiceModuleCommand bldCmdSetNextFM(int sid) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SET_NEXT_FM);
	}

	/**
	 * The flag travels as the long arg: 1 for on, 0 for off.
	 */
	public static ServiceModuleCommand bldCmdSetPowerEnabled(int sid, boolean enable) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SET_POWER_ENABLED)
				.setArg(enable ? 1L : 0L);
	}

	public static ServiceModuleCommand bldCmdSetPreviousFM(int sid) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SET_PREVIOUS_FM);
	}

	/**
	 * The mode travels in arg; executeCommand casts it back to int and then replaces it with the
	 * device's return value.
	 */
	public static ServiceModuleCommand bldCmdSwitchEQMode(int sid, int mode) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SWITCH_EQ_MODE)
				.setArg(mode);
	}

	/**
	 * The path is wrapped in StringParcelable so it can travel as a parcelable input;
	 * executeCommand reads it back from mString.
	 */
	public static ServiceModuleCommand bldCmdUpdateFirmware(int sid, String strFwPath) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_UPDATE_FIRMWARE)
				.setInputParam(new StringParcelable(strFwPath));
	}

	public static ServiceModuleCommand bldCmdWriteRegisterData(int sid, HidCmdByteArray params) {
		return new ServiceModuleCommand().setCommandExecutorId(sid).setCommandId(CMD_SET_REGISTER_DATA)
				.setInputParam(params);
	}

	/**
	 * Always returns true, even when mFreeman stays null. The check is for IEqualizer but the cast
	 * is to FreemanCnxtUsbDevice, so a device that is one and not the other ends in the
	 * ClassCastException handler, which logs and leaves mFreeman null.
	 */
	@Override
	public boolean doInit() {
		boolean res = true;

		SmartLog.d(TAG, "doInit: sid=" + mId);

		try{
			if (mCnxtUsbDeviceBase instanceof IEqualizer){
				SmartLog.d(TAG, "doInit: CnxtUsbDeviceBase classCast to FreemanCnxtUsbDevice");
				mFreeman = (FreemanCnxtUsbDevice)mCnxtUsbDeviceBase;
			}
		}catch(ClassCastException e){
			SmartLog.e(TAG, "doInit ClassCastException : " + e);
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Results come back in the same command: setOutputParam for object results and setArg for
	 * numeric ones. For GET_EQ and GET_FIRMWARE_PARAM the call's return is not kept, so any result
	 * has to arrive through the input object itself. Only an unknown ID returns false.
	 */
	@Override
	public boolean executeCommand(ServiceModuleCommand command) {
		boolean res = true;

		switch (command.getCommandId()){

		case CMD_SET_EQ:
			// Reads the enabled state first so that setEQEnabled is called only when the equalizer
			// is off.
			if (!mFreeman.getEQEnabled()) mFreeman.setEQEnabled(true);
			mFreeman.setEQParam((EQParam) command.getInputParam());
			break;

		case CMD_GET_EQ:
			mFreeman.getEQParam((EQParam) command.getInputParam());
			break;

		case CMD_GET_FIRMWARE_PARAM:
			mFreeman.getFirmwareParam((FirmwareParam) command.getInputParam());
			break;

		case CMD_UPDATE_FIRMWARE:
			// The device's return value is wrapped in GenericReturnValue and becomes the output
			// param.
			command.setOutputParam(new GenericReturnValue(
					mFreeman.updateFirmware(((StringParcelable)command.getInputParam()).mString)));
			break;

		case CMD_GET_UPDATE_FIRMWARE_PROGRESS:
			// The current progress value replaces whatever arg held.
			command.setArg(mFreeman.getUpdateFwProgress());
			break;

		// This and the following empty cases are recognised IDs; they leave the device untouched
		// and still report true.
		case CMD_SET_HID_CMD_BYTES:
			break;

		case CMD_GET_EQ_PARAM_LIST:
			command.setOutputParam(new PersistEQParams(mFreeman.getEQParamList()));
			break;

		case CMD_GET_EQ_COEFFS_LIST:
			command.setOutputParam(new EQCoeffsList(mFreeman.getF3EQCoefficientList()));
			break;

		case CMD_SET_AHB_DATA:
			break;

		case CMD_GET_AHB_DATA:
			break;

		case CMD_SEND_CMD_TO_DEVICE:
			break;

		case CMD_SET_POWER_ENABLED:
			break;

		case CMD_SET_FREQUENCY:
			break;

		case CMD_GET_FREQUENCY:
			break;

		case CMD_SET_PREVIOUS_FM:
			break;

		case CMD_SET_NEXT_FM:
			break;

		case CMD_SET_REGISTER_DATA:
			break;

		case CMD_GET_REGISTER_DATA:
			break;

		case CMD_GET_REGISTER_SIGNAL_STRENGTH:
			break;

		case CMD_GET_SEEK_STATION:
			break;

		case CMD_GET_DEVICE_CHIP_CODE:
			command.setArg(mFreeman.getDeviceChipCode());
			break;

		case CMD_SWITCH_EQ_MODE:
			// arg is read as the requested mode and then overwritten with the device's answer, so
			// callers must read arg only after execution.
			command.setArg(mFreeman.switchEQMode((int) command.getArg()));
			break;

		case CMD_GET_FEATURE_CONFIG_FM3:
			// The config object goes to the device and the call's return value goes into arg.
			command.setArg(mFreeman.getFeatureConfigFM3((FeatureConfigFM3) command.getInputParam()));
			break;

		case CMD_GET_EQ_PARAMS_FROM_FLASH:
			command.setArg(mFreeman.getEQParamsFromFlash((PersistEQParams) command.getInputParam()));
			break;

		case CMD_SAVE_CUSTOM_EQ_LIST:
			// The parameter set goes to the device and its return value goes into arg, as for
			// reading from flash above.
			command.setArg(mFreeman.saveEQParamsToFlash((PersistEQParams) command.getInputParam()));
			break;

		case CMD_RESET_DEVICE:
			mFreeman.resetDevice();
			break;

		default:
			res = false;
			break;
		}

		return res;
	}

	/**
	 * Returns null when doInit did not find an equalizer-capable device.
	 */
	@Override
	public CnxtUsbDeviceBase getUsbDeviceBase() {
		return mFreeman;
	}

	/**
	 * Only logs; mHasPermission comes from the base class.
	 */
	@Override
	public void onPermissionChanged() {
		SmartLog.d(TAG, "onPermissionChanged: sid=" + mId + ", mHasPermission=" + mHasPermission);

	}

	/**
	 * The base class sees every event first. Codes 1 and 2 adjust volume with the system volume UI
	 * shown. Codes 5 and 6 act only when PhoneCallHelper reports the audio state valid and not
	 * normal. longPressed is used only by the base call.
	 */
	@Override
	public void onUsbKeyEvent(int keyCode, boolean longPressed) {
        super.onUsbKeyEvent(keyCode, longPressed);
        switch (keyCode) {
			case 1: // volume up key
				android.util.Log.d(TAG, "onUsbKeyEvent: KEY_VOLUME_UP");
				mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
				break;
			case 2: // volume down key
				android.util.Log.d(TAG, "onUsbKeyEvent: KEY_VOLUME_DOWN");
				mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
				break;
			case 5: // answer key
			case 6: // hang-up key
				if(PhoneCallHelper.isValid(mAudioManager)) {
					if (!PhoneCallHelper.isNormal(mAudioManager)) {
						handelHookKey(keyCode);
					}
				}
				break;
			default:
				break;

        }
    }

	/**
	 * Releases the device before the base class, and only when doInit set it.
	 */
	@Override
	public void release() {
		if (mFreeman != null) {
			mFreeman.releaseUsbDevice();
		}
		super.release();
	}
}
