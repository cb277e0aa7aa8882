/*
 * Drives a Freeman headset by turning each operation into a command for a service module. Each
 * method builds a ServiceModuleCommand with a FreemanSession builder, keyed by the session id of
 * the inherited mUsbSession. It then hands that command to ServiceUtils.svcModuleCmd together with
 * the inherited mModuleId. Afterwards a method does one of three things: maps the boolean send
 * result to 0 or -1001, reads a number from cmd.getArg(), or casts cmd.getOutputParam() to the
 * expected type. The getArg and getOutputParam paths never check the send result, so they return
 * whatever the command holds after the send. mUsbSession must be set before any command method
 * runs, because each of them reads its session id.
 */
package com.obdelix.conexantusbtypec.svcimpl;

import android.content.Context;
import android.util.Log;

import com.obdelix.cnxtusbcheadset.EQCoeffsList;
import com.obdelix.cnxtusbcheadset.GenericReturnValue;
import com.obdelix.debugfeature.IAHBInteraction;
import com.obdelix.debugfeature.ICmdSender;
import com.obdelix.debugfeature.IFM;
import com.obdelix.debugfeature.IHidCmd;
import com.obdelix.genericfeature.BandEQCoefficient;
import com.obdelix.genericfeature.EQParam;
import com.obdelix.genericfeature.FeatureConfigFM3;
import com.obdelix.genericfeature.IEqualizer;
import com.obdelix.genericfeature.IFreeman;
import com.obdelix.genericfeature.PersistEQParams;
import com.obdelix.libcnxtservice.ServiceModuleCommand;
import com.obdelix.libcnxtservice.ServiceUtils;
import com.obdelix.libcnxtservice.service.FreemanSession;
import com.obdelix.libcnxtservice.service.UsbSessionDescriptor;
import com.obdelix.universalfunction.CnxtUsbCommand;
import com.obdelix.universalfunction.HidCmdByteArray;
import com.syna.FirmwareParam;

import java.util.List;

/**
 * Sends Freeman device commands to the service module; command methods return 0 on success
 * and -1001 when the command could not be executed.
 */
public class FreemanController extends UsbControllerBase implements IEqualizer,
                                                                IFM,
                                                                ICmdSender,
                                                                IHidCmd,
                                                                IAHBInteraction,
        IFreeman {
    private static final String TAG = FreemanController.class.getSimpleName();

    /**
     * Passes the context, the interface name, the session descriptor and the fixed value 101 to
     * UsbControllerBase. The mModuleId and mUsbSession fields used below are not declared in this
     * class.
     */
    public FreemanController(Context context, String deviceInterface, UsbSessionDescriptor descrp) {
        super(context, deviceInterface, descrp, 101);
    }

    /**
     * Hands hidCmdDataArray to the command builder as it is and returns only the mapped send
     * status.
     */
    public int getAHB(HidCmdByteArray hidCmdDataArray) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdGetAHBData(mUsbSession.getSessionId(),hidCmdDataArray)) ?
                0 : -1001;
    }

    public int getCurSampleRate() {
        return 0;
    }

    /**
     * Does not check the send result; the value returned is the command's arg, narrowed with an
     * (int) cast.
     */
    public int getDeviceChipCode() {
        ServiceModuleCommand cmd = FreemanSession.bldCmdGetDeviceChipCode(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId,cmd);
        return (int)cmd.getArg();
    }

    /**
     * Returns nothing, so this method gives the caller neither a status nor a value. param goes
     * into the command as it is.
     */
    public void getEQParam(EQParam param) {
        ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdGetEQ(mUsbSession.getSessionId(),param));
    }

    /**
     * The command's output must be a PersistEQParams after the send, because it is cast without a
     * check. The method returns that object's eqParams field and makes no copy.
     */
    public java.util.List<com.obdelix.genericfeature.EQParam> getEQParamList() {
        ServiceModuleCommand cmd = FreemanSession.bldCmdGetEQParamList(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId,cmd);
        PersistEQParams eqParams = (PersistEQParams)cmd.getOutputParam();
        return eqParams.eqParams;
    }

    public int getEQParamsFromFlash(PersistEQParams pp) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdGetEQParamsFromFlash(mUsbSession.getSessionId(),pp)) ?
                0 : -1001;
    }

    /**
     * Follows the same path as getEQParamList, but casts the output to EQCoeffsList and returns
     * its eqCoeffs list.
     */
    public List<BandEQCoefficient>getF3EQCoefficientList() {
        ServiceModuleCommand cmd = FreemanSession.bldCmdGetEQCoeffsList(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId,cmd);
        EQCoeffsList eqCoeffsList = (EQCoeffsList)cmd.getOutputParam();
        return eqCoeffsList.eqCoeffs;
    }

    /**
     * Logs the arg at debug level and then returns it cast to int. featureConfig goes into the
     * command, and the send result is not checked.
     */
    public int getFeatureConfigFM3(FeatureConfigFM3 featureConfig){
        ServiceModuleCommand cmd = FreemanSession.bldCmdGetFeatureConfigFM3(mUsbSession.getSessionId(),featureConfig);
        ServiceUtils.svcModuleCmd(mModuleId, cmd);
        Log.d(TAG,"getFeatureConfigFM3: arg: " + cmd.getArg());
        return (int)cmd.getArg();
    }
    public int getFirmwareParam(FirmwareParam fwParam) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdGetFirmwareParam(mUsbSession.getSessionId(),fwParam)) ?
                0 : -1001;
    }

    @Override
    public int getFrequency(HidCmdByteArray hidCmdDataArray) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdGetFrequency(mUsbSession.getSessionId(),hidCmdDataArray)) ?
                0 : -1001;
    }

    @Override
    public int getRegisterSignalStrength(HidCmdByteArray signalStrength) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdGetRegisterSignalStrength(mUsbSession.getSessionId(),signalStrength)) ?
                0 : -1001;
    }

    public int getSeekStation(HidCmdByteArray hidCmdDataArray) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdGetSeekStation(mUsbSession.getSessionId(),hidCmdDataArray)) ?
                0 : -1001;
    }

    /**
     * Sends once and returns the arg as the progress value, without checking the send result.
     */
    public int getUpdateFirmwareProgress() {
        ServiceModuleCommand cmd = FreemanSession.bldCmdGetUpdateFirmwareProgress(mUsbSession.getSessionId());
        ServiceUtils.svcModuleCmd(mModuleId,cmd);

        return (int)cmd.getArg();
    }

    public int readRegister(HidCmdByteArray hidCmdByteArray) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdGetRegisterData(mUsbSession.getSessionId(),hidCmdByteArray)) ?
                0 : -1001;
    }

    public int resetDevice() {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdResetDevice(mUsbSession.getSessionId())) ?
                0 : -1001;
    }

    /**
     * Unlike getEQParamsFromFlash, which maps the send status to 0 or -1001, this returns the
     * command's arg cast to int, whatever the send result.
     */
    public int saveEQParamsToFlash(PersistEQParams pp) {
        ServiceModuleCommand cmd = FreemanSession.bldCmdSaveCustomEQList(mUsbSession.getSessionId(),pp);
        ServiceUtils.svcModuleCmd(mModuleId,cmd);
        return (int)cmd.getArg();
    }

    /**
     * Wraps cmd in a service command and returns that command's output param, cast back to
     * CnxtUsbCommand. The object returned comes from the service command and is not taken from the
     * cmd argument.
     */
    public CnxtUsbCommand sendCmdToDevice(CnxtUsbCommand cmd) {
        ServiceModuleCommand cmdin = FreemanSession.bldCmdSendCmdToDevice(mUsbSession.getSessionId(),cmd);
        ServiceUtils.svcModuleCmd(mModuleId,cmdin);
        return (CnxtUsbCommand)cmdin.getOutputParam();
    }

    @Override
    public int writeRegister(HidCmdByteArray hidCmdByteArray) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdWriteRegisterData(mUsbSession.getSessionId(),hidCmdByteArray)) ?
                0 : -1001;
    }

    public int setAHB(HidCmdByteArray hidCmdDataArray) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdSetAHBData(mUsbSession.getSessionId(),hidCmdDataArray)) ?
                0 : -1001;
    }

    public int setEQParam(EQParam param) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdSetEQ(mUsbSession.getSessionId(),param)) ?
                0 : -1001;
    }

    public int setFrequency(HidCmdByteArray hidCmdDataArray) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdSetFrequency(mUsbSession.getSessionId(),hidCmdDataArray)) ?
                0 : -1001;
    }

    public int setHidCmdData(HidCmdByteArray hidCmdDataArray) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdSetHidCmdData(mUsbSession.getSessionId(),hidCmdDataArray)) ?
                0 : -1001;
    }

    public int setNextFM() {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdSetNextFM(mUsbSession.getSessionId())) ?
                0 : -1001;
    }

    /**
     * enable goes straight into the command, and the result is only the mapped send status.
     */
    public int setPowerEnabled(boolean enable) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdSetPowerEnabled(mUsbSession.getSessionId(),enable)) ?
                0 : -1001;
    }

    public int setPreviousFM() {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdSetPreviousFM(mUsbSession.getSessionId())) ?
                0 : -1001;
    }

    /**
     * mode is passed through without any range check in this method.
     */
    public int switchEQMode(int mode) {
        return ServiceUtils.svcModuleCmd(mModuleId,FreemanSession.bldCmdSwitchEQMode(mUsbSession.getSessionId(),mode)) ?
                0 : -1001;
    }

    /**
     * path is passed through as it is. The result is the command's output param cast to
     * GenericReturnValue, with no 0 or -1001 mapping.
     */
    public GenericReturnValue updateFirmware(String path) {
        ServiceModuleCommand cmd = FreemanSession.bldCmdUpdateFirmware(mUsbSession.getSessionId(),path);
        ServiceUtils.svcModuleCmd(mModuleId,cmd);

        return (GenericReturnValue)cmd.getOutputParam();
    }
}
