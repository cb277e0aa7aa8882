/*
 * Translates the equalizer, noise-cancelling, voice-trigger, firmware and raw HID calls of
 * IEqualizer, IANC and IHidCmd into service module commands for one USB headset session. Each
 * method builds a ServiceModuleCommand with a WheelerSession static builder keyed by the session
 * id. It hands that command to ServiceUtils.svcModuleCmd with the module id, then reads any reply
 * from the same command object through getArg or getOutputParam. The only state used is the
 * inherited session descriptor and module id, so calls do not depend on one another's order.
 */
package com.obdelix.conexantusbtypec.svcimpl;

import android.content.Context;

import com.obdelix.cnxtusbcheadset.GenericReturnValue;
import com.obdelix.debugfeature.IHidCmd;
import com.obdelix.genericfeature.ANCTuningParam;
import com.obdelix.genericfeature.AvailableMode;
import com.obdelix.genericfeature.AvailableModeList;
import com.obdelix.genericfeature.BandEQCoefficient;
import com.obdelix.genericfeature.EQParam;
import com.obdelix.genericfeature.FeatureConfigurationWheeler2;
import com.obdelix.genericfeature.IANC;
import com.obdelix.genericfeature.IEqualizer;
import com.obdelix.genericfeature.PersistEQParams;
import com.obdelix.libcnxtservice.FloatParcelable;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.ServiceUtils;
import com.obdelix.libcnxtservice.service.UsbSessionDescriptor;
import com.obdelix.libcnxtservice.service.WheelerSession;
import com.obdelix.universalfunction.HidCmdByteArray;
import com.syna.FirmwareParam;

import java.util.List;

/**
 * Every method that talks to the device follows one pattern: build, send, then read from cmd. The
 * read must come after svcModuleCmd, because the builder only creates the request and the reply
 * fields are read from that same object afterwards.
 */
public class WheelerController extends UsbControllerBase implements
        IEqualizer,
        IANC,
        IHidCmd {

    private static final String TAG = "WheelerController";

    /**
     * The session descriptor and context go to UsbControllerBase along with the fixed value 111.
     * Later methods use mUsbSession and mModuleId, which are inherited from that base, so the
     * controller is only usable with the session it was built for.
     */
    public WheelerController(Context context, String hostUUID, UsbSessionDescriptor usbSession) {
        super(context, hostUUID, usbSession, 111);
    }

    @Override
    public void fixedANC() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetANCReset(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public void adaptANC() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetANCAdapt(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    /**
     * Status mapping shared by every int-returning setter here: 0 when svcModuleCmd reports true
     * and -1001 when it reports false. For example, a send that returns false makes this method
     * return -1001.
     */
    @Override
    public int setANCGainIndex(float nIdx) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetANCGainIndex(mUsbSession.getSessionId(), nIdx);
        if (ServiceUtils.svcModuleCmd(mModuleId, cmd))
            return 0;
        else
            return -1001;
    }

    /**
     * The index comes from cmd.getArg() cast to int, so any fractional part is dropped. The
     * boolean from svcModuleCmd is ignored, so the value returned is whatever arg holds after the
     * call.
     */
    @Override
    public int getANCGainIndex() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetANCGainIndex(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (int) cmd.getArg();
    }

    @Override
    public void setANCEnabled(boolean enable) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetANCEnabled(mUsbSession.getSessionId(), enable);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    /**
     * The result is inverted from the usual C style: it is true only when the reply arg equals 0.
     * For example, arg 0 gives true and arg 1 gives false. The same rule applies to getNREnabled,
     * getAmbientInclusionEnabled, getWhisperModeAvailable and getVoiceTriggerEnabled.
     */
    @Override
    public boolean getANCEnabled() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetANCEnabled(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return cmd.getArg() == 0;
    }

    @Override
    public void setANCLevel(int level) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetANCLevel(mUsbSession.getSessionId(), level);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public int getANCLevel() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetANCLevel(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (int) cmd.getArg();
    }

    @Override
    public int getANCMode() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetANCMode(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (int) cmd.getArg();
    }

    /**
     * Sends the mode as an int through bldCmdSetANCAvailableMode. setCurANCMode further down uses
     * an overload of the same builder that takes an AvailableMode object.
     */
    @Override
    public void setANCMode(int mode) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetANCAvailableMode(mUsbSession.getSessionId(), mode);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public void setCustomANCTuning(ANCTuningParam customParam) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetCustomANCTuning(mUsbSession.getSessionId(), customParam);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    /**
     * The caller's ANCTuningParam is passed into the builder. This method reads nothing back from
     * cmd and returns nothing itself.
     */
    @Override
    public void getCustomANCTuning(ANCTuningParam customParam) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetCustomANCTuning(mUsbSession.getSessionId(), customParam);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    /**
     * The cmdKey string is forwarded unchanged to the builder alongside the flag. This method does
     * not check or interpret it.
     */
    @Override
    public void setNREnabled(boolean bEnabled, String cmdKey) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetNREnabled(mUsbSession.getSessionId(), bEnabled, cmdKey);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public boolean getNREnabled() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetNREnabled(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return cmd.getArg() == 0;
    }

    @Override
    public void setAmbientInclusionEnabled(boolean bEnabled) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetAmbientInclusionEnabled(mUsbSession.getSessionId(), bEnabled);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public boolean getAmbientInclusionEnabled() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetAmbientInclusionEnabled(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return cmd.getArg() == 0;
    }

    @Override
    public void setAmbientInclusionLevel(int level) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetANCAmbientInclusionLevel(mUsbSession.getSessionId(), level);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public int getAmbientInclusionLevel() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetANCAmbientInclusionLevel(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (int) cmd.getArg();
    }

    /**
     * Shares the 0 / -1001 status mapping of setANCGainIndex but targets the ambient fusion gain.
     * Its getter likewise truncates the reply arg to int.
     */
    @Override
    public int setAmbientFusionGainIndex(float nIdx) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetAmbientFusionGainIndex(mUsbSession.getSessionId(), nIdx);
        if (ServiceUtils.svcModuleCmd(mModuleId, cmd))
            return 0;
        else
            return -1001;
    }

    @Override
    public int getAmbientFusionGainIndex() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetAmbientFusionGainIndex(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (int) cmd.getArg();
    }

    @Override
    public void setAggressivenessParameters(float agrressiveness) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetAggressivenessParameters(mUsbSession.getSessionId(), agrressiveness);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    /**
     * Float results come through the output parameter rather than arg. That parameter is cast to
     * FloatParcelable and its mParam field is returned, so a reply of another type throws
     * ClassCastException and a null one throws NullPointerException. getCurrentSensitivity and
     * getCurrentGating read their values the same way.
     */
    @Override
    public float getCurrentAggressiveness() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetCurrentAggressiveness(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return ((FloatParcelable) cmd.getOutputParam()).mParam;
    }

    @Override
    public void setSensitivityParameters(float sensitivity) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetSensitivityParameters(mUsbSession.getSessionId(), sensitivity);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public float getCurrentSensitivity() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetCurrentSensitivity(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return ((FloatParcelable) cmd.getOutputParam()).mParam;
    }

    @Override
    public void setGatingParameters(float gating) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetGatingParameters(mUsbSession.getSessionId(), gating);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public float getCurrentGating() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetCurrentGating(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return ((FloatParcelable) cmd.getOutputParam()).mParam;
    }

    @Override
    public boolean getWhisperModeAvailable() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetWhisperModeAvailable(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return cmd.getArg() == 0;
    }

    /**
     * The list is read from the availableModes field of the AvailableModeList output parameter, so
     * the reply must carry that type.
     */
    @Override
    public List<AvailableMode> getAvailableANCMode() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetAvailableANCMode(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return ((AvailableModeList) cmd.getOutputParam()).availableModes;
    }

    @Override
    public void setGoogleAssistantAppEnabled(boolean enabled) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetGoogleAssistantAppEnabled(mUsbSession.getSessionId(), enabled);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public void setVoiceTriggerEnabled(boolean bEnabled) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetVoiceTriggerEnabled(mUsbSession.getSessionId(), bEnabled);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public boolean getVoiceTriggerEnabled() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetVoiceTriggerEnabled(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return cmd.getArg() == 0;
    }

    @Override
    public void setVoiceTriggerCount(int count) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetVoiceTriggerCount(mUsbSession.getSessionId(), count);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    /**
     * The count is taken from the reply arg and truncated to int, the same way as the other int
     * getters.
     */
    @Override
    public int getVoiceTriggerCount() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetVoiceTriggerCount(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (int) cmd.getArg();
    }

    /**
     * The caller's FeatureConfigurationWheeler2 is handed to the builder. The method returns
     * nothing itself and does not inspect cmd after sending.
     */
    @Override
    public void getFeatureConfiguration(FeatureConfigurationWheeler2 config) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetFeatureConfiguration(mUsbSession.getSessionId(), config);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public int getDeviceChipCode() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetDeviceChipCode(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (int) cmd.getArg();
    }

    /**
     * Starts the update from the file name given and returns the output parameter cast to
     * GenericReturnValue. Progress is read separately through getUpdateFirmwareProgress, which
     * issues its own command and returns the reply arg as an int.
     */
    @Override
    public GenericReturnValue updateFirmware(String fName) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdUpdateFirmware(mUsbSession.getSessionId(), fName);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (GenericReturnValue) cmd.getOutputParam();
    }

    @Override
    public int getUpdateFirmwareProgress() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetUpdateFirmwareProgress(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return (int) cmd.getArg();
    }

    @Override
    public int resetDevice() {
        return 0;
    }

    /**
     * The EQParam object goes into the command. No value is read back from cmd here, unlike
     * setEQParam, which reports success or failure.
     */
    @Override
    public void getEQParam(EQParam eqParam) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetEQParam(mUsbSession.getSessionId(), eqParam);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public int setEQParam(EQParam eqParam) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetEQParam(mUsbSession.getSessionId(), eqParam);
        if (ServiceUtils.svcModuleCmd(mModuleId, cmd))
            return 0;
        else
            return -1001;
    }

    /**
     * Raw HID command bytes go straight to the service wrapped in HidCmdByteArray. The result is 0
     * or -1001 depending only on whether svcModuleCmd returned true.
     */
    @Override
    public int setHidCmdData(HidCmdByteArray cmdArray) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetHidCmdData(mUsbSession.getSessionId(), cmdArray);
        if (ServiceUtils.svcModuleCmd(mModuleId, cmd))
            return 0;
        else
            return -1001;
    }

    @Override
    public List<BandEQCoefficient> getF3EQCoefficientList() {
        return null;
    }

    /**
     * The parameter list is read from the eqParams field of the PersistEQParams output parameter,
     * so the reply must be of that type.
     */
    @Override
    public List<EQParam> getEQParamList() {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetEQParamList(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        return ((PersistEQParams) cmd.getOutputParam()).eqParams;
    }

    /**
     * Only the send status is returned: 0 on success and -1001 on failure. The FirmwareParam
     * passed in is given to the builder, and cmd is not read afterwards.
     */
    @Override
    public int getFirmwareParam(FirmwareParam firmwareParam) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdGetFirmwareParam(mUsbSession.getSessionId(), firmwareParam);
        if (ServiceUtils.svcModuleCmd(mModuleId, cmd))
            return 0;
        else
            return -1001;
    }

    @Override
    public int switchEQMode(int eqMode) {
        return 0;
    }

    @Override
    public int saveEQParamsToFlash(PersistEQParams persistEQParams) {
        return 0;
    }

    @Override
    public int getEQParamsFromFlash(PersistEQParams persistEQParams) {
        return 0;
    }

    @Override
    public int getCurSampleRate() {
        return 0;
    }

    /**
     * Despite the parameter name, this sets the ANC mode. The AvailableMode object is passed to
     * the same set-available-mode builder that setANCMode uses with an int.
     */
    @Override
    public void setCurANCMode(AvailableMode eqMode) {
        ServiceModuleCommand cmd = WheelerSession.bldCmdSetANCAvailableMode(mUsbSession.getSessionId(), eqMode);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
    }

    @Override
    public AvailableMode getCurANCMode() {
        return null;
    }
}
