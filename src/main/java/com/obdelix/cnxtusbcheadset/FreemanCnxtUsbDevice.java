/*
 * Drives a USB headset's equalizer and its HID buttons over the connection inherited as
 * mConnection. It uses two transports: raw HID register reports through UsbHelper, and numbered
 * CTRL commands through CafCmdHelper. The value of mDeviceName picks the path. "Freeman" and
 * "Freeman2" write 16-bit biquad coefficients into register blocks. "Freeman3" sends 24-bit
 * coefficients and flash save/load commands. Button reports enter through getHidBtnValue, are
 * decoded to one key code each, and are passed to every registered listener. State shared across
 * calls includes the cached EQ flags and DEFAULT_FREEMAN3_SAMPLERATE, which getFreeman3EQConfig
 * must refresh before getFreeman3EQParam converts coefficients.
 */
package com.obdelix.cnxtusbcheadset;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.media.AudioManager;
import android.util.Log;

import com.obdelix.genericfeature.BandEQCoefficient;
import com.obdelix.genericfeature.EQParam;
import com.obdelix.genericfeature.FeatureConfigFM3;
import com.obdelix.genericfeature.IEqualizer;
import com.obdelix.genericfeature.IFreeman;
import com.obdelix.genericfeature.IUsbKeyEvent;
import com.obdelix.genericfeature.IUsbKeyEventListener;
import com.obdelix.genericfeature.PersistEQParams;
import com.obdelix.universalfunction.CnxtUsbCommand;
import com.obdelix.universalfunction.CnxtUsbConstants;
import com.obdelix.universalfunction.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LogUtils;
import unnamed.StringUtil;

public class FreemanCnxtUsbDevice extends CnxtUsbDeviceBase implements IEqualizer, IUsbKeyEvent, IFreeman {
    private static final String TAG = FreemanCnxtUsbDevice.class.getSimpleName();

    /**
     * Key codes handed to IUsbKeyEventListener.onUsbKeyEvent by onKeyEvent. handleHidBtnState maps
     * report bits 0 to 4 onto them in this order.
     */
    public static final int KEY_VOLUME_UP = 1;
    public static final int KEY_VOLUME_DOWN = 2;
    public static final int KEY_HOOK_ANSWER_AND_PLAY_OR_PAUSE = 5;
    public static final int KEY_HOOK_REJECT_AND_NEXT_SONG = 6;
    public static final int KEY_HOOK_PREVIOUS_SONG = 7;

    /**
     * Cached EQ on/off state. It is written by getEQEnabled and by a fully sent setEQEnabled.
     * setEQParam reads it to decide whether to switch EQ on for non-Freeman3 devices.
     */
    private boolean mEQEnabled = false;
    /**
     * Holds the result of the enable command 188. While it is false, each Freeman3 setEQParam
     * sends the enable and bypass commands again, so one failed send is retried on the next call.
     */
    private boolean mFreeman3EQEnabled = false;
    /**
     * Makes getEQParam send the setDefaultAvailable sequence only on its first Freeman3 call for
     * this object.
     */
    private boolean mIsFirstConnectFreeman3 = true;
    /**
     * Sample rate in Hz used when Freeman3 coefficients are turned back into EQ parameters. It
     * stays 48000 until getFreeman3EQConfig finds a matching row in SAMPLE_RATE_ARRAY.
     */
    private int DEFAULT_FREEMAN3_SAMPLERATE = 48000;
    /**
     * Converter reused only by setFreemanEQ. The other methods create their own Eq2Coeff.
     */
    private final Eq2Coeff eq2Coeff = new Eq2Coeff();
    /**
     * Holds the most recent coefficient set produced by setFreemanEQ or setFreeman3EQ.
     */
    private CX2070xBandEQCoeffs eqCoeff = null;

    /**
     * Reader that releaseUsbDevice stops and drops before the base class releases the device.
     */
    private HidInterruptReader mHidReader = null;
    protected UsbEndpoint mHidEndpoint = null;
    protected UsbInterface mHidInterface = null;
    /**
     * Listeners notified in insertion order. The list is emptied by releaseUsbDevice, so listeners
     * must be added again after a release.
     */
    protected List<IUsbKeyEventListener> mKeyEventListeners = new ArrayList<>();

    /**
     * Constructor
     * @param context Context
     * @param device Usb Device
     */
    public FreemanCnxtUsbDevice(Context context, UsbDevice device ) {
        super( context, device );
    }

    /**
     * Add the key listener of the device to the list
     * @param listener IUsbKeyEventListener The listener to be added.
     */
    @Override
    public void addUsbKeyEventListener(IUsbKeyEventListener listener) {
        // There is no duplicate check: a listener added twice is notified twice per key event.
        mKeyEventListeners.add(listener);
    }

    /**
     * Reports whether the device is ready for a register write. The 6-byte request uses the same
     * layout as the register writes below: count 1 in byte 2 and address 0x11C8 in bytes 3 and 4.
     * The device counts as ready when bit 0 of reply byte 1 is clear. getEQEnabled and
     * setEQEnabled read and write this same register.
     */
    private boolean canUpdate() {
        if (!prepareUsbDevice()) {
            return false;
        }

        // The device is polled up to three times with 50 ms pauses, so a busy device costs about
        // 150 ms before false is returned. An interrupt during a pause is printed and returns
        // false.
        int retryCount = 3;
        while (retryCount-- > 0) {
            byte[] inData = new byte[6];
            inData[0] = 0x04;
            inData[1] = 0x00;
            inData[2] = 0x01;
            inData[3] = 0x11;
            inData[4] = (byte) 0xc8;
            inData = UsbHelper.receiveHIDReport(mConnection, 0xa1, 1, 0x105, 3, inData);
            // A null reply is treated like a busy reply and leads to another attempt.
            if (inData != null && (inData[1] & 0x01) != 1) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so the caller can still see it after the loop exits.
                Thread.currentThread().interrupt();
                break;
            }
        }

        return false;
    }

    /**
     * claim interface
     */
    private void claimInterfaceByBaseClass() {
        // With a connection and no HID interface, the device is reconnected through the base
        // class. If an HID interface is already set, it goes through releaseInterfaceByBaseClass
        // instead. Without a connection, only an error is logged.
        if (mConnection != null) {
            if (mHidInterface == null) {
                Log.d(TAG, "saveCustomEQ: mHidInterface is null, connect");
                reConnectUsbDeviceByApplication();
            } else {
                releaseInterfaceByBaseClass();
            }
        } else {
            Log.e(TAG, "saveCustomEQ: UsbConnection is null");
        }
    }

    /**
     *
     * @param hidBtnValue  Byte, Hid Button value
     */
    private void handleHidBtnState(byte hidBtnValue) {
        // KEY_VOLUME_UP
        if (1 == (hidBtnValue & 0x1)) {
            // Bits are tested from bit 0 upward and only the first set bit produces an event. A
            // value of 0x03 reports only KEY_VOLUME_UP, and a value with bits 0 to 4 all clear
            // reports nothing.
            Log.d(TAG, "handleHidBtnState: KEY_VOLUME_UP");
            onKeyEvent(KEY_VOLUME_UP);
        }
        // KEY_VOLUME_DOWN
        else if (1 == ((hidBtnValue >> 1) & 0x1)) {
            Log.d(TAG, "handleHidBtnState: KEY_VOLUME_DOWN");
            onKeyEvent(KEY_VOLUME_DOWN);
        }
        // Hook_Answer_and_PlayPause
        else if (1 == ((hidBtnValue >> 2) & 0x1)) {
            Log.d(TAG, "handleHidBtnState: One Clicked");
            onKeyEvent(KEY_HOOK_ANSWER_AND_PLAY_OR_PAUSE);
        }// Hook_Reject_and_NextSong
        else if (1 == ((hidBtnValue >> 3) & 0x1)) {
            Log.d(TAG, "handleHidBtnState: Double Clicked");
            onKeyEvent(KEY_HOOK_REJECT_AND_NEXT_SONG);
        }// Hook_PreviousSong
        else if (1 == ((hidBtnValue >> 4) & 0x1)) {
            Log.d(TAG, "handleHidBtnState: Triple Clicked");
            onKeyEvent(KEY_HOOK_PREVIOUS_SONG);
        }
    }

    /**
     * release interface(dis-connect)
     */
    private void releaseInterfaceByBaseClass() {
        // Without a connection this only logs, so callers may invoke it on every exit path without
        // checking.
        if (mConnection != null) {
            Log.d(TAG, "saveCustomEQ: disConnectUsbDeviceByApplication");
            disConnectUsbDeviceByApplication();
        } else {
            Log.e(TAG, "saveCustomEQ: UsbConnection is null");
        }
    }

    private void setDefaultAvailable() {
        // This version comparison only logs and does not change what is sent.
        if (mCurFwVersion.compareTo("7.49.0.0") >= 0) {
            Log.d(TAG, "setDefaultAvailable: mCurFwVersion lager than 7.49.0.0");
        }
        // For each index 0 through 9 (ten in all), sends command 190 twice, once for slot 0 and
        // once for slot 1. In setFreeman3EQ the args for command 190 are [slot, band, Gain, B0,
        // B1, B2, A0, A1]. Here that means Gain 3, B0 0x400000, and the other coefficients zero.
        // The send results are not checked.
        for (int i = 0; i <= 9; i++) {
            long[] args = new long[13];
            args[0] = 0;
            args[1] = i;
            args[2] = 3;
            args[3] = 0x400000;
            args[4] = 0x0;
            args[5] = 0x0;
            args[6] = 0x0;
            args[7] = 0x0;

            CnxtUsbCommand cmd = CafCmdHelper.getCmd(190,
                    CafCmdHelper.getCafId("CTRL"), args);

            CafCmdHelper.sendCmd(mConnection, cmd, 1);
            // Reuses the same array and overwrites only its first eight entries, so the second
            // command carries the same values with slot 1.
            args[0] = 1;
            args[1] = i;
            args[2] = 3;
            args[3] = 0x400000;
            args[4] = 0x0;
            args[5] = 0x0;
            args[6] = 0x0;
            args[7] = 0x0;

            cmd = CafCmdHelper.getCmd(190,
                    CafCmdHelper.getCafId("CTRL"), args);

            CafCmdHelper.sendCmd(mConnection, cmd, 1);
        }
    }

    private void setEQCFGIsBypass() {
        // Command 187 with a single zero argument. setEQParam sends it right after
        // setFreeman3EQEnabled, and its result is ignored.
        long[] args = new long[1];
        args[0] = 0;
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(187,
                CafCmdHelper.getCafId("CTRL"), args);
        CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    private boolean setFreeman3EQ(EQParam param) {
        // Gain and Q go to the converter as 8.8 fixed point, truncated. For example, gain 3.5
        // becomes 896 and Q 0.707 becomes 180.
        EQBandParam eqParam = new EQBandParam();
        eqParam.flags = param.filterType;
        eqParam.Freq_Hz = param.frequency;
        eqParam.Gain_dB = (int) (param.gain * 256.0);
        eqParam.Qfactor = (int) (param.qFactor * 256.0);

        // getCurSampleRate returns a rate index, or -1001 on failure. Only indices 4 to 8 are
        // looked up in FREQ_SAMPLE_RATE. Any other value falls back to param.sampleRate, which
        // must then already be in Hz.
        int sampleRate = getCurSampleRate();
        int sampleRateIndex = param.sampleRate;// used when the current sample rate index is outside 4..8
        if ((sampleRate >= 4) && (sampleRate <= 8)) {
            sampleRateIndex = (int) CnxtUsbConstants.FREQ_SAMPLE_RATE[sampleRate];
            LogUtils.logValue(sampleRateIndex, "setFreeman3EQ: sampleRate: ", TAG);
        }
        sampleRate = sampleRateIndex;
        Eq2Coeff eq2Coeff = new Eq2Coeff();
        eqCoeff = new CX2070xBandEQCoeffs();
        // Converts with 24-bit precision, the width the Freeman3 commands carry. Freeman and
        // Freeman2 use 16 bits.
        eqCoeff = eq2Coeff.CxAudioConvertEqParams2Coeffs(sampleRate, eqParam, 24);
        if (eqCoeff == null) {
            Log.e(TAG, "setFreeman3EQ: eqCoeff == null");
            return false;
        } else {
            long[] eqCfgAddr = new long[13];
            eqCfgAddr[0] = 0;
            // Slot 0 with the band index remapped by CommonUtil.shiftEQBandForFreeman3.
            // getFreeman3EQParam applies the same remap when it reads the band back.
            eqCfgAddr[1] = CommonUtil.shiftEQBandForFreeman3(param.band);
            eqCfgAddr[2] = eqCoeff.Gain;
            eqCfgAddr[3] = eqCoeff.B0;
            eqCfgAddr[4] = eqCoeff.B1;
            eqCfgAddr[5] = eqCoeff.B2;
            eqCfgAddr[6] = eqCoeff.A0;
            eqCfgAddr[7] = eqCoeff.A1;

            CnxtUsbCommand cmd = CafCmdHelper.getCmd(190,
                    CafCmdHelper.getCafId("CTRL"), eqCfgAddr);
            return CafCmdHelper.sendCmd(mConnection, cmd, 1);
        }
    }

    private void setFreeman3EQEnabled() {
        // Command 188 with args[0] = 1. Whether it was sent decides mFreeman3EQEnabled, not any
        // reply content.
        long[] args = new long[13];
        args[0] = 1;
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(188,
                CafCmdHelper.getCafId("CTRL"), args);
        mFreeman3EQEnabled = CafCmdHelper.sendCmd(mConnection, cmd, 1);
        Log.d(TAG, "setFreeman3EQEnabled: mFreeman3EQEnabled = " + mFreeman3EQEnabled);
    }

    private boolean setFreemanEQ(int sampleRate, int band, int freq,
                                 double Q, double gain, int flags) {
        int[] coeff = new int[5];

        // Waits for the ready bit first. A busy device makes the whole band write return false
        // before anything is converted.
        if (!canUpdate()) {
            return false;
        }

        // Same 8.8 fixed-point scaling as setFreeman3EQ, but converted at 16-bit precision with
        // the shared eq2Coeff.
        EQBandParam eqParam = new EQBandParam();
        eqParam.flags = flags;
        eqParam.Freq_Hz = freq;
        eqParam.Gain_dB = (int) (256.0F * gain);
        eqParam.Qfactor = (int) (Q * 256.0);
        eqCoeff = eq2Coeff.CxAudioConvertEqParams2Coeffs(sampleRate, eqParam, 16);
        if (eqCoeff == null) {
            return false;
        }

        // register address of the band's coefficients for the given sample rate
        int address = 0x1010;

        // Each band occupies 11 registers, matching the count 0x0b in buffer[2] and the 11 payload
        // bytes written below. For example, band 2 at 48000 starts at 0x10F4 + 22 = 0x110A. A rate
        // not listed is rejected.
        switch (sampleRate) {
            case 8000:
                address = 0x1010 + (band * 11);
                break;
            case 16000:
                address = 0x104f + (band * 11);
                break;
            case 32000:
                address = 0x1086 + (band * 11);
                break;
            case 44100:
                address = 0x10BD + (band * 11);
                break;
            case 48000:
                address = 0x10F4 + (band * 11);
                break;
            case 96000:
                address = 0x11CA + (band * 11);
                break;
            default:
                return false;
        }

        // Register write report of 16 bytes: 0x04, 0x40, count 11, address high byte, address low
        // byte, five coefficients, then a gain byte. The five coefficients take two bytes each,
        // low byte first. That adds up to 5 + 10 + 1 = 16 bytes.
        byte[] buffer = new byte[16];
        buffer[0] = 0x04;
        buffer[1] = 0x40;
        buffer[2] = 0x0b;
        buffer[3] = (byte) (address >> 8);//address
        buffer[4] = (byte) (address & 0xff);

        // Each coefficient is cut to 16 bits. For example, B0 = 0x1234 is sent as 0x34 then 0x12.
        coeff[0] = eqCoeff.B0 & 0xffff;//B0
        coeff[1] = eqCoeff.B1 & 0xffff;//B1
        coeff[2] = eqCoeff.B2 & 0xffff;//B2
        coeff[3] = eqCoeff.A0 & 0xffff;//A1
        coeff[4] = eqCoeff.A1 & 0xffff;//A2

        buffer[5] = (byte) (coeff[0] & 0xff);
        buffer[6] = (byte) (coeff[0] >> 8);

        buffer[7] = (byte) (coeff[1] & 0xff);
        buffer[8] = (byte) (coeff[1] >> 8);

        buffer[9] = (byte) (coeff[2] & 0xff);
        buffer[10] =(byte) (coeff[2] >> 8);

        buffer[11] = (byte) (coeff[3] & 0xff);
        buffer[12] = (byte) (coeff[3] >> 8);

        buffer[13] = (byte) (coeff[4] & 0xff);
        buffer[14] = (byte) (coeff[4] >> 8);
        // Only the low byte of Gain is sent.
        buffer[15] = (byte) eqCoeff.Gain;

        // Success means all 16 bytes were reported sent. The device's reply is not read.
        int res = UsbHelper.sendHIDReport(mConnection, 0x21, 9, 0x204, 3, buffer);

        return (res == 16);
    }

    @Override
    public int getCurSampleRate() {
        // Command 346 with selector 0x3e. The value is read from reply offset 14, and reply fields
        // in this class sit 4 bytes apart. setFreeman3EQ treats the result as a sample-rate index,
        // and -1001 signals a failed command.
        long[] c = new long[13];
        c[0] = 0x3e;
        byte[] res = CafCmdHelper.getMsgByCmd(346, CafCmdHelper.getCafId("CTRL"), c, mConnection, 1);
        if (!CafCmdHelper.isExecuteSuccess(res)) {
            Log.e(TAG, "getCurSampleRate: execute failure");
            return -1001;
        }

        int sampleRate = (int) CommonUtil.formatByteToInt(res, 14);
        LogUtils.logValue(sampleRate, "getCurSampleRate: cur sampleRate: ", TAG);

        return sampleRate;
    }

    @Override
    public int getDeviceChipCode() {
        // Command 259 with reg[0] = 1, reading offset 10. getFwVersion sends the same command with
        // all-zero args and reads four values starting at offset 10.
        long[] reg = new long[4];
        reg[0] = 1;
        byte[] res = CafCmdHelper.getMsgByCmd(259,
                CafCmdHelper.getCafId("CTRL"), reg, mConnection, 1);
        if (!CafCmdHelper.isExecuteSuccess(res)) {
            Log.e(TAG, "getDeviceChipCode: execute failure");
            return -1001;
        }

        long deviceValue = CommonUtil.formatByteToInt(res, 10);
        LogUtils.logValue((int) deviceValue, "getDeviceChipCode: deviceNumber = ", TAG);

        return (int) deviceValue;
    }

    public boolean getEQEnabled() {
        // If the device cannot be prepared, the last cached value is returned unchanged. If it
        // can, a null reply sets the cache to false. EQ state is bit 1 of reply byte 1, next to
        // the busy bit 0 that canUpdate checks.
        if (prepareUsbDevice()) {
            byte[] inData = new byte[6];
            inData[0] = 0x04;
            inData[1] = 0x00;
            inData[2] = 0x01;        //count
            inData[3] = 0x11;
            inData[4] = (byte) 0xc8;

            inData = UsbHelper.receiveHIDReport(mConnection, 0xa1, 1, 0x105, 3, inData);
            mEQEnabled = ((inData != null) && ((inData[1] & 0x2) != 0));
        }

        return mEQEnabled;
    }

    public int getEQMode() {
        int eqModeIndex;

        long[] readyCmdArgs = new long[13];
        // Selector 90 (0x5a) is the same value switchEQMode writes through command 90, so this
        // reads back the mode stored there.
        readyCmdArgs[0] = 90;
        byte[] msg = CafCmdHelper.readDataFromDevice(346,
                CafCmdHelper.getCafId("CTRL"), readyCmdArgs, mConnection, 1);
        if (!CafCmdHelper.isExecuteSuccess(msg)) {
            Log.e(TAG, "getEQMode: execute failure!!");
            return -1001;
        }

        eqModeIndex = (int) CommonUtil.formatByteToInt(msg, 14);
        LogUtils.logValue(eqModeIndex, "getEQMode: saved EQ Mode: ", TAG);

        return eqModeIndex;
    }

    @Override
    public void getEQParam(EQParam param) {
        // Bands 0 to 4 are accepted for every device name. On rejection or any later failure,
        // param is returned unmodified.
        if (param == null || param.band < 0 || param.band > 4) {
            Log.d(TAG, "getEQParam: INVALID_PARAMETER");
            return;
        }

        // The Freeman3 path first refreshes DEFAULT_FREEMAN3_SAMPLERATE, which getFreeman3EQParam
        // needs for conversion. The status code from getFreeman3EQParam is dropped, so a failed
        // read simply leaves param as it was.
        if (mDeviceName.equals("Freeman3")) {
            getFreeman3EQConfig();
            if (mIsFirstConnectFreeman3) {
                setDefaultAvailable();
                mIsFirstConnectFreeman3 = false;
            }
            getFreeman3EQParam(param);
            return;
        }

        final int band = param.band;

        int[] coeff = new int[5];
        EQBandParam eqParam = null;
        byte[] buffer;

        buffer = new byte[16];
        // Non-Freeman3 devices are always read from the 48000 register block, whichever rate was
        // written. For example, band 4 is read at 0x10F4 + 44 = 0x1120.
        int address = 0x10f4 + (band * 11);

        buffer[0] = 0x04;
        buffer[1] = 0x00;
        buffer[2] = 0x0b;
        buffer[3] = (byte) (address >> 8);//address
        buffer[4] = (byte) (address & 0xff);

        // A read is requested by sending the register header with byte 1 set to 0x00 instead of
        // the write value 0x40. The values then come back in a separate 16-byte input report.
        if (UsbHelper.sendHIDReport(mConnection, 0x21, 9, 0x204, 3, buffer) != 16) {
            Log.e(TAG, "getEQParam: send report failure");
            return;
        }
        byte[] inData = new byte[16];
        inData = UsbHelper.receiveHIDReport(mConnection, 0xa1, 1, 0x105, 3, inData);
        if (inData == null) {
            Log.e(TAG, "getEQParam: receive report failure");
            return;
        }

        // The reply holds the five 2-byte coefficients at offsets 1 to 9 in write order, with the
        // gain byte at offset 11.
        coeff[0] = CommonUtil.from2ByteToInt(inData, 1);
        coeff[1] = CommonUtil.from2ByteToInt(inData, 3);
        coeff[2] = CommonUtil.from2ByteToInt(inData, 5);
        coeff[3] = CommonUtil.from2ByteToInt(inData, 7);
        coeff[4] = CommonUtil.from2ByteToInt(inData, 9);

        CX2070xBandEQCoeffs coefficient = new CX2070xBandEQCoeffs();
        coefficient.B0 = coeff[0];
        coefficient.B1 = coeff[1];
        coefficient.B2 = coeff[2];
        coefficient.A0 = coeff[3];
        coefficient.A1 = coeff[4];
        coefficient.Gain = inData[11];

        eqParam = new Eq2Coeff().CxAudioConvertCoeffs2EqParams(48000, coefficient, 16);
        if (eqParam == null) {
            Log.e(TAG, "getEQParam: eqParam is null");
            return;
        }

        param.band = band;
        param.filterType = eqParam.flags;
        param.frequency = (int) eqParam.Freq_Hz;
        // Q and gain return from 8.8 fixed point. For example, a raw Q of 180 gives about 0.703. A
        // raw gain of -896 gives -3.5, which the int cast truncates to -3.
        param.qFactor = CommonUtil.formatDecimal((float) eqParam.Qfactor / (float) 256);
        param.gain = (int) (eqParam.Gain_dB / 256.0F);
        // The reported sample rate is fixed at 48000 to match the block that was read.
        param.sampleRate = 48000;
        Log.d(TAG, "getEQParam: band = " + param.band + " & filterType = " + param.filterType
                + " & frequency = " + param.frequency + " & qFactor = " + param.qFactor + " & gain = " + param.gain);
    }

    @Override
    public List<EQParam> getEQParamList() {
        // Only Freeman3 has this command, so other names get null. getEQParamsFromFlash turns that
        // null into -1006.
        if (!mDeviceName.equals("Freeman3")) {
            Log.e(TAG, "getEQParamList: not Freeman3 device");
            return null;
        }

        List<EQParam> eqParamList = new ArrayList<>();
        // Reads nine bands with args[0] = 1 to 9. A failure on any band discards the bands read so
        // far and returns null.
        for (int i = 0; i < 9; i++) {
            // get the current EQ command
            long[] args = new long[13];
            args[0] = i + 1;
            byte[] msg = CafCmdHelper.getMsgByCmd(477,
                    CafCmdHelper.getCafId("CTRL"), args, mConnection, 1);
            if (!CafCmdHelper.isExecuteSuccess(msg)) {
                StringUtil.logIndex(i, "getEQParamList: execute failure, band index is: ", TAG);
                return null;
            }

            EQParam param = new EQParam();
            // Reply fields are spaced 4 bytes apart starting at offset 10. Only gain is read as
            // signed, and Q arrives as 8.8 fixed point, so a raw 181 gives about 0.707.
            param.sampleRate = (int) CommonUtil.formatByteToInt(msg, 10);
            param.band = (int) CommonUtil.formatByteToInt(msg, 14);
            param.frequency = (int) CommonUtil.formatByteToInt(msg, 18);
            param.qFactor = CommonUtil.formatDecimal((float) CommonUtil.formatByteToInt(msg, 22) / (float) 256);
            param.filterType = (int) CommonUtil.formatByteToInt(msg, 26);
            param.gain = (int) CommonUtil.formatByteToSingedInt(msg, 30);
            Log.d(TAG, "getEQParamList: band = " + param.band + " & frequency = " + param.frequency
                    + " & qFactor = " + param.qFactor + " & filterType = " + param.filterType + " & gain = " + param.gain);
            eqParamList.add(param);
        }

        return eqParamList;
    }

    @Override
    public int getEQParamsFromFlash(PersistEQParams persistEQParams) {
        // Runs the sequence claim, read mode, read band list, release, with a release on every
        // return path. Returns 0, -1001 when the mode cannot be read, or -1006 when the list
        // cannot be read. On -1006, eqModeIndex has already been written into persistEQParams.
        claimInterfaceByBaseClass();
        int mode;
        mode = getEQMode();
        if (mode == -1001) {
            Log.e(TAG, "getEQParamsFromFlash: can't get EQ mode!");
            releaseInterfaceByBaseClass();
            return -1001;
        }

        persistEQParams.eqModeIndex = mode;
        List<EQParam> eqParamList = getEQParamList();
        if (eqParamList == null) {
            Log.e(TAG, "getEQParamsFromFlash: read custom EQ fail");
            releaseInterfaceByBaseClass();
            return -1006;
        }
        persistEQParams.eqParams = eqParamList;
        // The early returns above release the interface as well.
        releaseInterfaceByBaseClass();

        return 0;
    }

    @Override
    public List<BandEQCoefficient> getF3EQCoefficientList() {
        Log.d(TAG, "getF3EQCoefficientList: MAX_BAND_INDEX = 9");
        if (!mDeviceName.equals("Freeman3")) {
            Log.e(TAG, "getF3EQCoefficientList: not Freeman3 device");
            return null;
        }

        claimInterfaceByBaseClass();

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        String frequency = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        if (frequency != null && !frequency.isEmpty()) {
        }

        int sampleRate = Integer.parseInt(frequency);
        Log.d(TAG, "getF3EQCoefficientList: os supported SampleRate: " + sampleRate);

        // Refreshes mCurFwVersion as a side effect before the band reads.
        getFwVersion();
        List<BandEQCoefficient> eqParamList = new ArrayList<>();

        // Bands 1 to 9 are read with command 446, slot 0, and an unremapped band index. A failure
        // nulls the list and breaks out, so the release below still runs and the method returns
        // null.
        for (int i = 1; i <= 9; i++) {
            // get the current EQ command
            long[] args = new long[13];
            args[0] = 0;
            args[1] = i;
            byte[] msg = CafCmdHelper.readDataFromDevice(446,
                    CafCmdHelper.getCafId("CTRL"), args, mConnection, 1);
            if (!CafCmdHelper.isExecuteSuccess(msg)) {
                StringUtil.logIndex(i, "getF3EQCoefficientList: execute failure, band index is: ", TAG);
                eqParamList = null;
                break;
            }

            BandEQCoefficient eqParam = new BandEQCoefficient();
            eqParam.sampleRate = sampleRate;
            eqParam.band = i;
            eqParam.Gain = msg[18];
            eqParam.B0 = (int) CommonUtil.formatByteToInt(msg, 22);
            eqParam.B1 = (int) CommonUtil.formatByteToInt(msg, 26);
            eqParam.B2 = (int) CommonUtil.formatByteToInt(msg, 30);
            eqParam.A0 = (int) CommonUtil.formatByteToInt(msg, 34);
            eqParam.A1 = (int) CommonUtil.formatByteToInt(msg, 38);
            Log.d(TAG, StringUtil.buildIndexMessage(i, "getF3EQCoefficientList 32 bits => EQ Coefficient list: band = ", " & gain= ")
                    .append(eqParam.Gain).append(" & B0 = ").append(Integer.toHexString(eqParam.B0)).append(" & B1= ").append(Integer.toHexString(eqParam.B1))
                    .append(" & B2= ").append(Integer.toHexString(eqParam.B2)).append(" & A0= ").append(Integer.toHexString(eqParam.A0))
                    .append(" & A1= ").append(Integer.toHexString(eqParam.A1)).toString());
            eqParam.Gain = msg[18];
            // Shifting left 8 and then arithmetically right 8 sign-extends the low 24 bits. For
            // example, 0x00FFFFFF becomes -1 and 0x00800000 becomes -8388608, while 0x00400000
            // keeps its value.
            eqParam.B0 = eqParam.B0 << 8 >> 8;
            eqParam.B1 = eqParam.B1 << 8 >> 8;
            eqParam.B2 = eqParam.B2 << 8 >> 8;
            eqParam.A0 = eqParam.A0 << 8 >> 8;
            eqParam.A1 = eqParam.A1 << 8 >> 8;
            Log.d(TAG, StringUtil.buildIndexMessage(i, "getF3EQCoefficientList 24bits => EQ Coefficient list: band = ", " & gain= ")
                    .append(eqParam.Gain).append(" & B0 = ").append(eqParam.B0).append(" & B1= ").append(eqParam.B1)
                    .append(" & B2= ").append(eqParam.B2).append(" & A0= ").append(eqParam.A0).append(" & A1= ")
                    .append(eqParam.A1).toString());
            eqParamList.add(eqParam);
        }

        releaseInterfaceByBaseClass();
        if (eqParamList == null) {
            return null;
        }
        Log.d(TAG, "getF3EQCoefficientList: size = " + eqParamList.size());
        return eqParamList;
    }

    @Override
    public int getFeatureConfigFM3(FeatureConfigFM3 featureConfigFM3) {

        // Selector 84 returns availability bits in reply byte 14: bit 0 for feature control, then
        // bits 1 to 5 for diagnose, HiFi, dongle L/R detect, LPM, and EQ in firmware. For example,
        // 0x21 sets only feature control and EQ in firmware.
        long[] readyCmdArgs = new long[13];
        readyCmdArgs[0] = 84;
        byte[] msg = CafCmdHelper.getMsgByCmd(346,
                CafCmdHelper.getCafId("CTRL"), readyCmdArgs, mConnection, 1);
        if (!CafCmdHelper.isExecuteSuccess(msg)) {
            Log.e(TAG, "getFeatureConfigFM3: get feature's available status execute failure");
            return -1001;
        }
        byte availableByte = msg[14];
        featureConfigFM3.mIsFeatureCtrlEnabled = (availableByte & 0x1) == 1;
        featureConfigFM3.mIsDiagnoseAvailable = ((availableByte >> 1) & 0x1) == 1;
        featureConfigFM3.mIsHiFiFMAvailable = ((availableByte >> 2) & 0x1) == 1;
        featureConfigFM3.mIsDongleLRDetectAvailable = ((availableByte >> 3) & 0x1) == 1;
        featureConfigFM3.mIsLPMAvailable = ((availableByte >> 4) & 0x1) == 1;
        featureConfigFM3.mIsEQInFWAvailable = ((availableByte >> 5) & 0x1) == 1;

        Log.d(TAG, "getFWFeatureConfiguration: mIsFeatureCtrlEnabled:" + featureConfigFM3.mIsFeatureCtrlEnabled
                + " & mIsDiagnoseEnabled: " + featureConfigFM3.mIsDiagnoseAvailable
                + " & mIsHiFiFMEnabled: " + featureConfigFM3.mIsHiFiFMAvailable
                + " & mIsDongleLRDetectEnabled: " + featureConfigFM3.mIsDongleLRDetectAvailable
                + " & mIsLPMEnabled: " + featureConfigFM3.mIsLPMAvailable
                + " & mIsEQInFWAvailable: " + featureConfigFM3.mIsEQInFWAvailable);

        // Selector 64 returns the matching enable bits 1 to 5; bit 0 is not read here. If this
        // second command fails, the result is -1001 with the availability fields already filled
        // in.
        long[] readyCmdArgs2 = new long[13];
        readyCmdArgs2[0] = 64;
        byte[] msg2 = CafCmdHelper.getMsgByCmd(346,
                CafCmdHelper.getCafId("CTRL"), readyCmdArgs2, mConnection, 1);
        if (!CafCmdHelper.isExecuteSuccess(msg2)) {
            Log.e(TAG, "getFeatureConfigFM3: get feature's enable/disable status execute failure");
            return -1001;
        }
        byte enableBits = msg2[14];
        featureConfigFM3.mIsDiagnoseEnabled = ((enableBits >> 1) & 0x1) == 1;
        featureConfigFM3.mIsHiFiFMEnabled = ((enableBits >> 2) & 0x1) == 1;
        featureConfigFM3.mIsDongleLRDetectEnabled = ((enableBits >> 3) & 0x1) == 1;
        featureConfigFM3.mIsLPMEnabled = ((enableBits >> 4) & 0x1) == 1;
        featureConfigFM3.mIsEQInFWEnabled = ((enableBits >> 5) & 0x1) == 1;

        Log.d(TAG, "getFWFeatureConfiguration: mIsDiagnoseEnabled: " + featureConfigFM3.mIsDiagnoseEnabled
                + " & mIsHiFiFMEnabled: " + featureConfigFM3.mIsHiFiFMEnabled
                + " & mIsDongleLRDetectEnabled: " + featureConfigFM3.mIsDongleLRDetectEnabled
                + " & mIsLPMEnabled: " + featureConfigFM3.mIsLPMEnabled
                + " & mIsEQInFWEnabled: " + featureConfigFM3.mIsEQInFWEnabled);
        return 0;
    }

    public void getFreeman3EQConfig() {
        //get the current sample rate index
        long[] args = new long[13];
        // Command 442 with all-zero args returns the device's sample-rate index at offset 10. Rows
        // of SAMPLE_RATE_ARRAY pair an index with a rate in Hz. The loop does not stop at a match,
        // so the last matching row wins. If nothing matches or the command fails, the previous
        // rate is kept.
        byte[] msg = CafCmdHelper.getMsgByCmd(442,
                CafCmdHelper.getCafId("CTRL"), args, mConnection, 1);
        if (!CafCmdHelper.isExecuteSuccess(msg)) {
            Log.e(TAG, "getFreeman3EQConfig: execute failure");
            return;
        }

        int sampleRateIndex = (int) CommonUtil.formatByteToInt(msg, 10);
        for (int i = 0; i < CnxtUsbConstants.SAMPLE_RATE_ARRAY.length; i++) {
            if (sampleRateIndex == CnxtUsbConstants.SAMPLE_RATE_ARRAY[i][0]) {
                DEFAULT_FREEMAN3_SAMPLERATE = CnxtUsbConstants.SAMPLE_RATE_ARRAY[i][1];
            }
        }
        Log.d(TAG, StringUtil.buildIndexMessage(sampleRateIndex, "getFreeman3EQConfig: index= ", " & sampleRate = ")
                .append(DEFAULT_FREEMAN3_SAMPLERATE).toString());
    }

    public int getFreeman3EQParam(EQParam param) {
        // get the coefficient command
        long[] args = new long[13];
        // Reads the same coefficient command 446 as getF3EQCoefficientList, but with the band
        // remapped the same way setFreeman3EQ remaps it when writing.
        args[0] = 0;
        args[1] = CommonUtil.shiftEQBandForFreeman3(param.band);
        byte[] msg = CafCmdHelper.getMsgByCmd(446,
                CafCmdHelper.getCafId("CTRL"), args, mConnection, 1);
        if (!CafCmdHelper.isExecuteSuccess(msg)) {
            Log.e(TAG, "getFreeman3EQParam: execute failure");
            return -1001;
        }

        CX2070xBandEQCoeffs coefficient = new CX2070xBandEQCoeffs();
        coefficient.B0 = (int) CommonUtil.formatByteToInt(msg, 22);
        coefficient.B1 = (int) CommonUtil.formatByteToInt(msg, 26);
        coefficient.B2 = (int) CommonUtil.formatByteToInt(msg, 30);
        coefficient.A0 = (int) CommonUtil.formatByteToInt(msg, 34);
        coefficient.A1 = (int) CommonUtil.formatByteToInt(msg, 38);
        coefficient.Gain = msg[18];

        // Sign-extends each 24-bit coefficient as in getF3EQCoefficientList before reverse
        // conversion.
        coefficient.B0 = coefficient.B0 << 8 >> 8;
        coefficient.B1 = coefficient.B1 << 8 >> 8;
        coefficient.B2 = coefficient.B2 << 8 >> 8;
        coefficient.A0 = coefficient.A0 << 8 >> 8;
        coefficient.A1 = coefficient.A1 << 8 >> 8;
        Log.d(TAG, "getFreeman3EQParam: band = " + param.band + " & B0 = " + coefficient.B0 + " & B1= "
                + coefficient.B1 + " & B2= " + coefficient.B2 + " & A0= " + coefficient.A0
                + " & A1= " + coefficient.A1 + " & gain= " + coefficient.Gain);

        // Conversion uses the rate last set by getFreeman3EQConfig, so calling this without that
        // refresh uses 48000 or an older rate.
        EQBandParam eqParam = new Eq2Coeff().CxAudioConvertCoeffs2EqParams(DEFAULT_FREEMAN3_SAMPLERATE, coefficient, 24);
        if (eqParam == null) {
            Log.e(TAG, "getFreeman3EQParam: eqParam is null");
            return -1001;
        } else {

            // Only the low 4 bits of the converter's flags are kept as the filter type. param.band
            // is left as the caller passed it.
            param.filterType = eqParam.flags & 0xf;
            param.frequency = (int) eqParam.Freq_Hz;
            param.qFactor = CommonUtil.formatDecimal((float) eqParam.Qfactor / (float) 256);
            param.gain = (int) (eqParam.Gain_dB / 256.0F);
            param.sampleRate = DEFAULT_FREEMAN3_SAMPLERATE;
            Log.d(TAG, "getFreeman3EQParam: band = " + param.band + " & filterType = " + param.filterType
                    + " & frequency = " + param.frequency + " & qFactor = "
                    + param.qFactor + " & gain = " + param.gain);
            return 0;
        }
    }

    @Override
    public void getFwVersion() {
        long[] c = new long[13];
        byte[] msg = CafCmdHelper.getMsgByCmd(259,
                CafCmdHelper.getCafId("CTRL"), c, mConnection, 1);
        if (!CafCmdHelper.isExecuteSuccess(msg)) {
            Log.e(TAG, "getFwVersion: execute failure");
            return;
        }

        Log.d(TAG, "getFwVersion: resStr: " + Arrays.toString(msg));
        mCurFwVersion = "" + CommonUtil.formatByteToInt(msg, 10) + "."
                + CommonUtil.formatByteToInt(msg, 14) + "."
                + CommonUtil.formatByteToInt(msg, 18) + "."
                + CommonUtil.formatByteToInt(msg, 22);
        Log.d(TAG, "getFwVersion: mCurFwVersion = " + mCurFwVersion);
    }

    @Override
    public void getHidBtnValue(byte[] reportData) {
        Log.d(TAG, "byte0: " + reportData[0] + " byte1: " + reportData[1]);
        // Report IDs 1 and 2 carry the button bits in byte 1 and are decoded the same way. Other
        // IDs are only logged. reportData needs at least two bytes, since both are logged before
        // the ID check.
        if (1 == reportData[0]) {
            handleHidBtnState(reportData[1]);
        }
        else if (2 == reportData[0]) {
            Log.d(TAG, "getHidBtnValue: Freeman3 Hid key reprot id");
            handleHidBtnState(reportData[1]);
        }
    }

    public void onKeyEvent(int Key) {
        // Listeners are called synchronously on the caller's thread. The second argument is always
        // false.
        for (IUsbKeyEventListener listener : mKeyEventListeners)
            listener.onUsbKeyEvent(Key, false);
    }

    @Override
    public void releaseUsbDevice() {
        // Order matters: the HID reader is stopped and the HID references dropped before
        // super.releaseUsbDevice runs. After this, getHidBtnValue reaches no listeners until new
        // ones are added.
        Log.d(TAG, "release");
        if( null != mHidReader ) {
            mHidReader.release();
            mHidReader = null;
        }
        mHidEndpoint = null;
        mHidInterface = null;

        // Clear listeners
        mKeyEventListeners.clear();
        super.releaseUsbDevice();
    }

    @Override
    public int saveEQParamsToFlash(PersistEQParams persistEQParams) {//save previous EQ Parameter list
        // Mode 0 means a custom EQ and requires a non-empty parameter list; -1005 is returned
        // before the interface is touched. Any other mode skips the band writes and sends only the
        // commit command below.
        int eqModeIndex = persistEQParams.eqModeIndex;
        List<EQParam> eqParamList = persistEQParams.eqParams;
        if (eqModeIndex == 0) {
            if (eqParamList == null || eqParamList.isEmpty()) {
                Log.e(TAG, "saveEQParamsToFlash: EQ param list is null");
                return -1005;

            }
        }

        claimInterfaceByBaseClass();

        boolean doSaveRes;
        if (eqModeIndex == 0) {

            // Three phases all use command 220. First each band's parameters are written, then
            // coefficients for five sample-rate indices per band, then one commit with args[0] =
            // 255. For nine bands that is 9 + 45 + 1 = 55 writes.
            Log.d(TAG, "saveEQParamsToFlash: save custom EQ!");
            for (EQParam param : eqParamList) {
                // Q is stored as 8.8 fixed point, so 0.707 becomes 180. Gain is passed as a whole
                // number.
                long qFactorTemp = (long) (param.qFactor * 256.0);
                long[] args = new long[13];
                args[0] = 0;
                args[1] = param.band;
                args[2] = param.frequency;
                args[3] = qFactorTemp;
                args[4] = param.filterType;
                args[5] = (long) param.gain;

                CnxtUsbCommand cmd = CafCmdHelper.getCmd(220,
                        CafCmdHelper.getCafId("CTRL"), args);
                boolean res = CafCmdHelper.writeGolemCmdToDevice(mConnection, cmd, 1, true);
                Log.d(TAG, "saveEQParamsToFlash: save eq parameter ->  res: " + res);
                // A failed parameter write returns at once, before the commit, after
                // releasing the interface.
                if (!res) {
                    Log.e(TAG, "saveEQParamsToFlash: save eq parameter fail!");
                    releaseInterfaceByBaseClass();
                    return -1001;
                }
            }

            for (EQParam param : eqParamList) {
                Log.d(TAG, "saveEQParamsToFlash: save coefficient -> band index: " + param.band);
                EQBandParam eqParam = new EQBandParam();
                eqParam.flags = param.filterType;
                eqParam.Freq_Hz = param.frequency;
                eqParam.Gain_dB = (int) (param.gain * 256.0);
                eqParam.Qfactor = (int) (param.qFactor * 256.0);
                // Indices 4 to 8 are the same range setFreeman3EQ looks up in FREQ_SAMPLE_RATE.
                // Each band gets 24-bit coefficients for every one of these rates, with the rate
                // index in args[0].
                for (int i = 4; i <= 8; i++) {
                    int sampleRate = (int) CnxtUsbConstants.FREQ_SAMPLE_RATE[i];
                    Log.d(TAG, StringUtil.buildSampleRateMessage("saveEQParamsToFlash: save coefficient -> sampleRateIndex: ", i, " -> ", sampleRate, " & bandIndex: ")
                            .append(param.band).append(" & gain:").append(param.gain).toString());
                    Eq2Coeff eq2Coeff = new Eq2Coeff();
                    CX2070xBandEQCoeffs eqCoeff = eq2Coeff.CxAudioConvertEqParams2Coeffs(sampleRate,
                            eqParam, 24);
                    if (eqCoeff == null) {
                        Log.e(TAG, "saveEQParamsToFlash: save coefficient -> eqCoeff == null");
                        releaseInterfaceByBaseClass();
                        return -1001;
                    } else {
                        Log.d(TAG, "saveEQParamsToFlash: save coefficient -> convert eq to coefficient: "
                                + "band:" + param.band + " & param.gain:" + param.gain + " & pEQCoeff.Gain:" + eqCoeff.Gain
                                + " & B0:" + Integer.toHexString(eqCoeff.B0) + " & B1:" + Integer.toHexString(eqCoeff.B1)
                                + " & B2:" + Integer.toHexString(eqCoeff.B2) + " & A0:" + Integer.toHexString(eqCoeff.A0)
                                + " & A1:" + Integer.toHexString(eqCoeff.A1));

                        long[] args = new long[13];
                        args[0] = i;
                        args[1] = param.band;
                        args[2] = eqCoeff.Gain;
                        args[3] = eqCoeff.B0;
                        args[4] = eqCoeff.B1;
                        args[5] = eqCoeff.B2;
                        args[6] = eqCoeff.A0;
                        args[7] = eqCoeff.A1;

                        // A failed coefficient write stops the save before the commit.
                        CnxtUsbCommand cmd = CafCmdHelper.getCmd(220,
                                CafCmdHelper.getCafId("CTRL"), args);
                        boolean coeffRes;
                        // the last coefficient (band 9, sample rate index 8) is written with the final flag set
                        if ((param.band == 9) && (i == 8)) {
                            coeffRes = CafCmdHelper.writeGolemCmdToDevice(mConnection, cmd, 1, true);
                            Log.d(TAG, "saveEQParamsToFlash: send save coefficient list -> last eq result is: "
                                    + coeffRes);
                        } else {
                            coeffRes = CafCmdHelper.writeGolemCmdToDevice(mConnection, cmd, 1, false);
                            Log.d(TAG, "saveEQParamsToFlash: send save coefficient list -> cmd 0~43:res: "
                                    + coeffRes);
                        }
                        if (!coeffRes) {
                            Log.e(TAG, "saveEQParamsToFlash: save coefficient fail!");
                            releaseInterfaceByBaseClass();
                            return -1001;
                        }
                    }
                }
            }
        }
        // The commit is sent for every mode. For a mode other than 0 it is the only command sent,
        // and its result alone decides between 0 and -1001.
        long[] args = new long[13];
        args[0] = 255;
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(220,
                CafCmdHelper.getCafId("CTRL"), args);
        doSaveRes = CafCmdHelper.writeGolemCmdToDevice(mConnection, cmd, 1, true);

        Log.d(TAG, "saveEQParamsToFlash: do save option result: " + doSaveRes);

        releaseInterfaceByBaseClass();
        return doSaveRes ? 0 : -1001;
    }

    public void setEQEnabled(boolean enable) {
        // Does nothing while the device stays busy, and in that case the cached flag is unchanged.
        // Writes one byte to register 0x11C8: 3 sets bits 0 and 1, and 1 sets only bit 0.
        if (!canUpdate()) {
            return;
        }

        int bitValue = (enable)?3:1;    //EQ is bit 1
        int res = UsbHelper.sendHIDReport(mConnection, 0x21, 9, 0x204, 3,
                new byte[] {0x04, 0x40, 0x01, 0x11, (byte) 0xc8, (byte) bitValue});
        // The cache changes only when all 6 report bytes are sent.
        if (res == 6) {
            mEQEnabled = enable;
        }
    }

    @Override
    public int setEQParam(EQParam param) {
        // Bands 0 to 4 are accepted for every device name.
        if (param == null || param.band < 0 || param.band > 4) {
            Log.d(TAG, "setEQParam: RC_INVALID_PARAMETER");
            return -1005;
        }

        // A name other than the three listed leaves setRes false, so the result is -1001.
        boolean setRes = false;
        switch (mDeviceName) {
            case "Freeman":
                // Freeman writes only the rate given in param.sampleRate, which must be one of the
                // Hz values setFreemanEQ lists. Any other rate fails.
                setRes =  setFreemanEQ(param.sampleRate, param.band, param.frequency, param.qFactor, param.gain, param.filterType);
                break;
            case "Freeman2":
                // All three rates are written before the results are combined, so one failed rate
                // does not stop the others from being attempted.
                boolean setRes96000 = setFreemanEQ(96000, param.band, param.frequency, param.qFactor, param.gain, param.filterType);
                boolean setRes44100 = setFreemanEQ(44100, param.band, param.frequency, param.qFactor, param.gain, param.filterType);
                boolean setRes48000 = setFreemanEQ(48000, param.band, param.frequency, param.qFactor, param.gain, param.filterType);
                setRes = setRes96000 && setRes44100 && setRes48000;
                break;
            case "Freeman3":
                // if first set freeman3 eq in this HS connection, enable freeman3 eq function
                Log.d(TAG, "setEQParam: mFreeman3EQEnabled = " + mFreeman3EQEnabled);
                if (!mFreeman3EQEnabled) {
                    setFreeman3EQEnabled();
                    setEQCFGIsBypass();
                }
                setRes = setFreeman3EQ(param);
                break;
        }

        // After a write on a non-Freeman3 device, EQ is switched on if the cache says it is off.
        // The outcome of that switch does not change the return value.
        if (!mEQEnabled && !mDeviceName.equals("Freeman3")) {
            setEQEnabled(true);
        }

        return (setRes) ? 0 : -1001;//0 or -1001
    }

    @Override
    public int switchEQMode(int index) {
        LogUtils.logValue(index, "switchEQMode: set index: ", TAG);

        // Command 90 carries selector 0x5a and the mode index, the same selector getEQMode reads
        // back. The index is sent without a range check, and the result is 0 or -1001.
        long[] c = new long[13];
        c[0] = 0x5a;
        c[1] = index;
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(90,
                CafCmdHelper.getCafId("CTRL"), c);
        int res = 0;
        if (!CafCmdHelper.sendCmd(mConnection, cmd, 1)) {//send success if the return is true
            res = -1001;
        }
        LogUtils.logValue(res, "switchEQMode: sendcmd reg: ", TAG);

        return res;
    }
}
