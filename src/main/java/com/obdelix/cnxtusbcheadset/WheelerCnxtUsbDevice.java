/*
 * Controls a USB headset and reads its state through HID control transfers on the shared
 * mConnection. Most setters build a command with CafCmdHelper from a command id, a block id from
 * getCafId (sometimes OR-ed with a sub-block number) and an array of words, then send it. Most
 * getters send a query and decode 4-byte words from the reply, starting at byte 10. Cached fields
 * hold the last requested ANC, ambient inclusion, NR and voice-trigger state;
 * getFeatureConfiguration refreshes only the ambient inclusion level from the device. The
 * aggressiveness, gating and sensitivity setters read the whole block, replace one value and write
 * it back. Button reports enter through getHidBtnValue, are decoded by device name and passed to
 * the registered listeners. getEQParam and getMessageByCmd block the caller for up to about a
 * second while they poll for a reply.
 */
package com.obdelix.cnxtusbcheadset;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import com.obdelix.genericfeature.ANCTuningParam;
import com.obdelix.genericfeature.Aggressiveness;
import com.obdelix.genericfeature.AvailableMode;
import com.obdelix.genericfeature.BandEQCoefficient;
import com.obdelix.genericfeature.EQParam;
import com.obdelix.genericfeature.FeatureConfigurationWheeler2;
import com.obdelix.genericfeature.Gating;
import com.obdelix.genericfeature.IANC;
import com.obdelix.genericfeature.IEqualizer;
import com.obdelix.genericfeature.IUsbKeyEvent;
import com.obdelix.genericfeature.IUsbKeyEventListener;
import com.obdelix.genericfeature.PersistEQParams;
import com.obdelix.genericfeature.Sensitivity;
import com.obdelix.universalfunction.CnxtUsbCommand;
import com.obdelix.universalfunction.CnxtUsbConstants;
import com.obdelix.universalfunction.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * @brief wheeler class extends from CnxtUsbDeviceBase
 */
public class WheelerCnxtUsbDevice extends CnxtUsbDeviceBase implements IEqualizer, IANC, IUsbKeyEvent {

    //Hid Report Key ID
    public static final int KEY_VOLUME_UP = 1;
    /**
     * Key codes passed to each listener's onKeyEvent. Which report bit produces which code depends
     * on the device name: see handleHidBtnState and handleHidBtnStateWheeler2.
     */
    public static final int KEY_VOLUME_DOWN = 2;
    public static final int KEY_HOOK_ANSWER_AND_PLAY_OR_PAUSE = 3;
    /**
     * The first button layout sends this code for both the bit-0 press and the bit-1 double click.
     * The Wheeler2 layout never sends it.
     */
    public static final int KEY_HOOK_REJECT_AND_NEXT_SONG = 4;

    private static final String TAG = WheelerCnxtUsbDevice.class.getSimpleName();
    // reader of the HID interrupt reports
    private HidInterruptReader mHidReader = null;
    // the endpoint of HID
    protected UsbEndpoint mHidEndpoint = null;
    // the interface of HID
    protected UsbInterface mHidInterface = null;
    //the listeners of usb key event
    protected List<IUsbKeyEventListener> mKeyEventListeners = new ArrayList<>();
    // current ANC enable status
    private boolean mCurANCEnabled = false;
    // current NR enable status
    private boolean mCurSVPEnabled = false;
    // current ambient inclusion(AI) enable status
    private boolean mCurAmbientInclusionEnabled = false;
    // voice trigger status
    private boolean mCurVoiceTriggerEnabled = false;
    /**
     * Decides whether a Wheeler2 voice-trigger report starts the voice command activity. Only
     * setGoogleAssistantAppEnabled changes it, and it defaults to off.
     */
    private boolean mGoogleAssistantAppEnabled = false;
    // current ANC available mode: modeId and modeDisplayName
    private AvailableMode mCurANCAvailableMode = null;
    /**
     * Index last accepted by setANCMode. It is never read back from the device.
     */
    private int mCurANCMode = 0;
    // current ambient inclusion(AI) level
    private int mCurAmbientInclusionLevel = 0;
    // current ANC level
    private int mCurANCLevel = 0;
    //voice trigger count
    private int mVoiceTriggerCount = 0;

    /**
     * Replaced by every getSensitivityParameters call, including a failed one, so it does not
     * always hold valid data.
     */
    private Sensitivity mSensitivity = null;

    /**
     * Replaced by every getGatingParameters call. After a failed read it holds an empty Gating, or
     * null when set through setGatingParameters.
     */
    private Gating mGating = null;

    /**
     * @param context
     * @param device
     * @brief  constructor
     */
    public WheelerCnxtUsbDevice(Context context, UsbDevice device) {
        super(context, device);
    }

    @Override
    public void adaptANC() {
        // Runs adapt, then fixed, then adapt again. Each later step runs only if the send before
        // it returned true, so a failed first send stops the whole sequence.
        if (executeANCAdaptScript()) {
            if (executeANCFixedScript()) {
                executeANCAdaptScript();
            }
        }
    }

    @Override
    public void addUsbKeyEventListener(IUsbKeyEventListener listener) {
        // Nothing checks for null or duplicates here, so a listener added twice receives each key
        // event twice.
        mKeyEventListeners.add(listener);
    }

    @Override
    public void fixedANC() {
        // The send result is ignored, so the caller cannot learn whether the fixed script command
        // went out.
        executeANCFixedScript();
    }

    @Override
    public boolean getANCEnabled() {
        // Returns the last value passed to setANCEnabled, not the device's state. It is cached
        // even if that command failed.
        return mCurANCEnabled;
    }

    @Override
    public int getANCGainIndex() {
        int resANCGainIndex;

        // Word 0 selects the ANC gain; getAmbientFusionGainIndex sends 1 with the same command.
        // The answer is the word at byte 10.
        long[] cafANCGainIndex = new long[]{0L};
        byte[] szSendBytes1 = CafCmdHelper.getMsgByCmd(463,
                CafCmdHelper.getCafId("CTRL"),
                cafANCGainIndex, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(szSendBytes1)) {
            Log.e(TAG, "getANCGainIndex: get ANC gain index");
            // -1001 is the failure code shared across this class. Callers check for it instead of
            // catching an exception.
            return -1001;
        }

        resANCGainIndex = CommonUtil.formatByteToInt(szSendBytes1, 10);

        Log.d(TAG, "getANCGainIndex: resANCGainIndex: " + resANCGainIndex);
        return resANCGainIndex;
    }

    @Override
    public int getANCLevel() {
        return mCurANCLevel;
    }

    @Override
    public int getANCMode() {
        return mCurANCMode;
    }

    public Aggressiveness getAggressivenessParameters() {
        Aggressiveness aggressiveness = new Aggressiveness();

        // The reply carries 12 fields as consecutive 4-byte words from byte 10. For example,
        // wnr_aggressiveness is the seventh, at 10 + 6*4 = 34, and max_bin_scale the twelfth, at
        // 54. setAggressivenessParameters writes them back in this same order.
        long[] cafAggressiveness = new long[13];
        byte[] resCafAggressiveness = CafCmdHelper.getMsgByCmd(321,
                CafCmdHelper.getCafId("CAPT") | 0x1e,
                cafAggressiveness, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(resCafAggressiveness)) {
            Log.e(TAG, "getAggressivenessParameters: execute failure");
            return null;
        }

        int idx = 10;
        // Fractional fields go through the Q31 conversion, while counts and bin indices are kept
        // as raw integers. The setter has to apply the matching inverse conversion at each
        // position.
        aggressiveness.smoothNoise = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(resCafAggressiveness, idx));
        idx += 4;
        aggressiveness.smoothNoiseInit = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(resCafAggressiveness, idx));
        idx += 4;
        aggressiveness.totalInitialUpdates = CommonUtil.formatByteToInt(resCafAggressiveness, idx);
        idx += 4;
        aggressiveness.smoothSpeechRTF1 = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(resCafAggressiveness, idx));
        idx += 4;
        aggressiveness.smoothSpeechRTF2 = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(resCafAggressiveness, idx));
        idx += 4;
        aggressiveness.masking_thresh = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(resCafAggressiveness, idx));
        idx += 4;
        aggressiveness.wnr_aggressiveness = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(resCafAggressiveness, idx));
        Log.d(TAG, "getAggressivenessParameters: default aggressiveness is : " + aggressiveness.wnr_aggressiveness);
        idx += 4;
        aggressiveness.hop_size = CommonUtil.formatByteToInt(resCafAggressiveness, idx);
        idx += 4;
        aggressiveness.dual_est = CommonUtil.formatByteToInt(resCafAggressiveness, idx);
        idx += 4;
        aggressiveness.force_noise_ch = CommonUtil.formatByteToInt(resCafAggressiveness, idx);
        idx += 4;
        aggressiveness.min_bin_scale = CommonUtil.formatByteToInt(resCafAggressiveness, idx);
        idx += 4;
        aggressiveness.max_bin_scale = CommonUtil.formatByteToInt(resCafAggressiveness, idx);
        return aggressiveness;
    }

    @Override
    public int getAmbientFusionGainIndex() {
        int resAFGainIndex;

        // Word 0 = 1 selects the ambient fusion gain, where getANCGainIndex uses 0. Everything
        // else matches that method.
        long[] cafAFGainIndex = new long[]{1L};
        byte[] szSendBytes1 = CafCmdHelper.getMsgByCmd(463,
                CafCmdHelper.getCafId("CTRL"),
                cafAFGainIndex, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(szSendBytes1)) {
            Log.e(TAG, "getAmbientFusionGainIndex: get AF gain index");
            return -1001;
        }

        resAFGainIndex = CommonUtil.formatByteToInt(szSendBytes1, 10);

        Log.d(TAG, "getAmbientFusionGainIndex: resAFGainIndex: " + resAFGainIndex);
        return resAFGainIndex;
    }

    @Override
    public boolean getAmbientInclusionEnabled() {
        return mCurAmbientInclusionEnabled;
    }

    @Override
    public int getAmbientInclusionLevel() {
        return mCurAmbientInclusionLevel;
    }

    @Override
    public List<AvailableMode> getAvailableANCMode() {
        // Modes are fetched in pages of up to 13, each request starting at index idx1. For
        // example, with 20 modes the first page returns size 13 and idx1 becomes 13; the second
        // page returns 7, so the loop stops with idx1 = 20. With exactly 13 modes, a third request
        // is made, and the loop ends when it reports size 0.
        List<AvailableMode> resultModesList = new ArrayList<>();

        //query at most 13 modes each time
        for (int idx1 = 0; ; ) {
            long[] ancModeLong = new long[13];
            ancModeLong[0] = idx1;

            byte[] ancModeBytes = CafCmdHelper.getMsgByCmd(341,
                    CafCmdHelper.getCafId("CTRL"),
                    ancModeLong, mConnection, 1);

            // A failure on any page throws away the modes collected so far and returns null, not a
            // partial list.
            if (!CafCmdHelper.isExecuteSuccess(ancModeBytes)) {
                Log.e(TAG, "getAvailableANCMode: execute failure");
                return null;
            }

            // The page size is the 2-byte value at byte 2. Any value outside 1..13 ends paging,
            // without reading mode ids from that reply.
            int size = CommonUtil.from2ByteToInt(ancModeBytes, 2);

            if (size <= 0 || size > 13) {
                break;
            }

            // The index advances by the full page size, filtered modes included, so later pages
            // neither repeat nor skip device entries.
            idx1 += size;

            for (int idx2 = 0; idx2 < size; idx2++) {
                AvailableMode availableMode = new AvailableMode();
                // Mode ids are 4-byte words at 10 + 4*idx2; for example, the third mode on a page
                // is read at byte 18. hexToId turns each word into the id string.
                String modeId = CafCmdHelper.hexToId(CommonUtil.formatByteToInt(ancModeBytes, 10 + (idx2 * 4)));
                //only keep the modes listed in ANC_MODE_ARRAY
                if (Arrays.asList(CnxtUsbConstants.ANC_MODE_ARRAY).contains(modeId)) {
                    availableMode.modeId = modeId;
                    availableMode.modeDisplayName = CommonUtil.getModeDisplayName(modeId);
                    resultModesList.add(availableMode);
                }
            }

            //finish when size is <13
            if (size != 13) {
                break;
            }
        }

        return resultModesList;
    }

    @Override
    public AvailableMode getCurANCMode() {
        // Null until setCurANCMode accepts a mode. After that it is the exact object the caller
        // passed, not a copy.
        return mCurANCAvailableMode;
    }

    @Override
    public int getCurSampleRate() {
        return 0;
    }

    @Override
    public float getCurrentAggressiveness() {
        Aggressiveness aggressiveness = getAggressivenessParameters();
        if (aggressiveness == null) {
            // The int failure code is returned as the float -1001, so callers must compare against
            // that value.
            return -1001;
        }
        float curAggressiveness = aggressiveness.wnr_aggressiveness;
        Log.d(TAG, "getCurrentAggressiveness: curAggressiveness = " + curAggressiveness);
        return curAggressiveness;
    }

    @Override
    public float getCurrentGating() {
        Gating gating = getGatingParameters();
        if (gating == null) {
            return -1001;
        }
        // This is the one field that setGatingParameters replaces. The getter and setter therefore
        // agree on a single value.
        float curGating = gating.msf_min_gating;
        Log.d(TAG, "getCurrentSensitivity: curGating = " + curGating);
        return curGating;
    }

    @Override
    public float getCurrentSensitivity() {
        Sensitivity sensitivity = getSensitivityParameters();
        if (sensitivity == null) {
            return -1001;
        }
        // ILD_thresh is the seventh sensitivity field and the only one that
        // setSensitivityParameters replaces.
        float curSensitivity = sensitivity.ILD_thresh;
        Log.d(TAG, "getCurrentSensitivity: curSensitivity = " + curSensitivity);
        return curSensitivity;
    }

    @Override
    public void getCustomANCTuning(ANCTuningParam ancTuningParam) {
        // A null argument is ignored. Both sides are read left first, and their return codes are
        // ignored, so a side whose read fails keeps whatever gain the object already held.
        if (ancTuningParam == null) {
            return;
        }

        getLeftAndRightANCTuningValue(true, ancTuningParam);
        getLeftAndRightANCTuningValue(false, ancTuningParam);
    }

    @Override
    public int getDeviceChipCode() {
        // Same command and block as getFwVersion, but word 0 is 1, and only the word at byte 10 is
        // used.
        long[] cafDeviceChip = new long[4];
        cafDeviceChip[0] = 1;
        byte[] szSendBytes1 = CafCmdHelper.getMsgByCmd(259,
                CafCmdHelper.getCafId("CTRL"),
                cafDeviceChip, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(szSendBytes1)) {
            Log.e(TAG, "getDeviceChipCode: execute failure");
            return -1001;
        }

        int resDeviceChip = CommonUtil.formatByteToInt(szSendBytes1, 10);

        Log.d(TAG, "getDeviceChipCode: deviceNumber = " + resDeviceChip);
        return resDeviceChip;
    }

    @Override
    public void getEQParam(EQParam param) {
        // A null param or a band outside 0..9 returns without touching param or the device.
        if (null != param && param.band >= 0 && param.band <= 9) {
            long[] cafbandEQParam = new long[5];
            cafbandEQParam[0] = param.band;
            // Reads from playback block 0x2f (47), which is the first of the two blocks, 47 and
            // 48, that setEQParam writes.
            CnxtUsbCommand usbCmd = CafCmdHelper.getCmd(321,
                    CafCmdHelper.getCafId("PLBK") | 0x2f,
                    cafbandEQParam);
            byte[] byteresponse = usbCmd.getUSBMessage(1);
            UsbHelper.sendHIDReport(mConnection, 0x21, 9, 513, 3, byteresponse);
            // The reply buffer starts all zero, so the first status check always fails and at
            // least one receive happens before the loop can end.
            byte[] byteshid = new byte[byteresponse.length];
            Date d = new Date(System.currentTimeMillis());
            byte aceStatus;
            long diff = 0;
            // Polls every 5 ms until the top bit of byte 5 is set or 1000 ms have passed, about
            // 200 polls at most. An interrupt during the sleep is logged and ends the polling.
            while (true) {
                aceStatus = byteshid[5];          //the byte6 is ACE_Status
                // The status byte is sign-extended when widened, but masking with 0x80 before
                // shifting by 7 still gives exactly 0 or 1.
                if (1 == (aceStatus & 0x80) >> 7 || diff >= 1000) {
                    break;
                }
                UsbHelper.receiveHIDReport(mConnection, 0xA1, 1, 257, 3, byteshid);//get feedback
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
                Date d1 = new Date(System.currentTimeMillis());
                diff = d1.getTime() - d.getTime();           //time out  diff >= 1000
            }
            // After a timeout or an interrupt, the status comes from the last report received. If
            // its top bit is clear, param is left unchanged.
            aceStatus = (byte) ((aceStatus & 0x80) >> 7);                   //is the ACE_Check_Feedback error
            if (1 != aceStatus) {
                return;
            }
            // The band values are words at bytes 14, 18, 22 and 26 of the final report.
            param.filterType = CommonUtil.formatByteToInt(byteshid, 14);
            param.frequency = CommonUtil.formatByteToInt(byteshid, 18);
            // 8.388608E06 is 2^23. A raw q of 12582912 gives 1.5. The gain is cut to an int after
            // dividing, so a raw 20971520 gives 2.5, which is stored as 2.
            param.qFactor = CommonUtil.formatDecimal(CommonUtil.formatByteToInt(byteshid, 22) / 8.388608E06F);
            param.gain = (int) (CommonUtil.formatByteToInt(byteshid, 26) / 8.388608E06F);
            // The sample rate is fixed at 48000 and is not taken from the reply.
            param.sampleRate = 48000;
        }
    }

    @Override
    public List<EQParam> getEQParamList() {
        return null;
    }

    @Override
    public int getEQParamsFromFlash(PersistEQParams persistEQParams) {
        return 0;
    }

    @Override
    public List<BandEQCoefficient> getF3EQCoefficientList() {
        return null;
    }

    @Override
    public void getFeatureConfiguration(FeatureConfigurationWheeler2 featureConfigFM3) {
        // Word 0 = 64 asks for the on/off status. The second query, with word 0 = 84, asks for
        // availability.
        long[] cafFeatureConfig = new long[13];
        cafFeatureConfig[0] = 64;
        byte[] szSendBytes1 = CafCmdHelper.getMsgByCmd(346,
                CafCmdHelper.getCafId("CTRL"),
                cafFeatureConfig, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(szSendBytes1)) {
            Log.e(TAG, "getFeatureConfigFM3: get feature's on/off status execute failure");
            return;
        }

        // Byte 14 holds bits 0–7 of the status word. Byte 17 supplies the bits the log labels
        // 28–31.
        byte featureStatusByteVal = szSendBytes1[14];
        int featureStatusResMsgBit0_1 = featureStatusByteVal & 0x3;
        int featureStatusResMsgBit3 = (featureStatusByteVal >> 3) & 0x1;
        int featureStatusResMsgBit4 = (featureStatusByteVal >> 4) & 0x01;
        int featureStatusResMsgBit5 = (featureStatusByteVal >> 5) & 0x01;
        int featureStatusResMsgBit6 = (featureStatusByteVal >> 6) & 0x01;
        int featureStatusResMsgBit7 = (featureStatusByteVal >> 7) & 0x01;

        byte ancAiLevelByteVal = szSendBytes1[17];
        // Example: byte 17 = 0x60 gives ancLevel (0x60 >> 4) & 3 = 2 and aiLevel (0x60 >> 6) & 3 =
        // 1. For a negative byte such as 0xC0, the mask removes the sign-extended bits, so aiLevel
        // is 3.
        int ancLevel = (ancAiLevelByteVal >> 4) & 3;
        int aiLevel = (ancAiLevelByteVal >> 6) & 3;
        Log.d(TAG, "getFeatureConfigFM3: featureStatusResMsgBit0_1 = " + featureStatusResMsgBit0_1
                + " & featureStatusResMsgBit3 = " + featureStatusResMsgBit3 + " & featureStatusResMsgBit4 =" + featureStatusResMsgBit4
                + " & featureStatusResMsgBit5 = " + featureStatusResMsgBit5 + " & featureStatusResMsgBit6 =" + featureStatusResMsgBit6 + " & featureStatusResMsgBit7 = "
                + featureStatusResMsgBit7 + " & featureStatusResMsgBit28_29 = " + ancLevel + " & featureStatusResMsgBit30_31= " + aiLevel);

        // Bits 0–1 form a two-bit field, and only the value 1 counts as adaptive hybrid; 0, 2 and
        // 3 all give false.
        featureConfigFM3.isAdaptiveHybridType = 1 == featureStatusResMsgBit0_1;

        featureConfigFM3.isANCEnabled = 1 == featureStatusResMsgBit3;
        featureConfigFM3.isAIEnabled = 1 == featureStatusResMsgBit4;
        featureConfigFM3.isSVPEnabled = 1 == featureStatusResMsgBit5;
        featureConfigFM3.isWVPEnabled = 1 == featureStatusResMsgBit6;
        featureConfigFM3.isBinauralRecordingEnabled = 1 == featureStatusResMsgBit7;

        featureConfigFM3.ANCLevel = ancLevel;
        featureConfigFM3.AIProfile = aiLevel;

        // Only the ambient inclusion level is copied into the cache. mCurANCLevel and the enabled
        // flags are not updated from the device.
        mCurAmbientInclusionLevel = aiLevel;

        long[] cafFeatureDisplay = new long[13];
        cafFeatureDisplay[0] = 84;
        szSendBytes1 = CafCmdHelper.getMsgByCmd(346,
                CafCmdHelper.getCafId("CTRL"),
                cafFeatureDisplay, mConnection, 1);
        // If the second query fails, the status fields are already filled but the availability
        // fields keep their earlier values.
        if (!CafCmdHelper.isExecuteSuccess(szSendBytes1)) {
            Log.e(TAG, "getFeatureConfigFM3: feature display execute failure");
            return;
        }
        featureStatusByteVal = szSendBytes1[14];
        int featureDisplayResMsgBit0 = featureStatusByteVal & 0x01;
        int featureDisplayResMsgBit1 = (featureStatusByteVal >> 1) & 0x01;
        int featureDisplayResMsgBit2 = (featureStatusByteVal >> 2) & 0x01;
        int featureDisplayResMsgBit3 = (featureStatusByteVal >> 3) & 0x01;
        int featureDisplayResMsgBit4 = (featureStatusByteVal >> 4) & 0x01;
        int featureDisplayResMsgBit5 = (featureStatusByteVal >> 5) & 0x01;
        int featureDisplayResMsgBit6 = (featureStatusByteVal >> 6) & 0x01;
        int featureDisplayResMsgBit7 = (featureStatusByteVal >> 7) & 0x01;

        // Byte 15 carries bits 8–10 of the availability word. Its higher bits are not used.
        featureStatusByteVal = szSendBytes1[15];
        int featureDisplayResMsgBit8 = featureStatusByteVal & 0x01;
        int featureDisplayResMsgBit9 = (featureStatusByteVal >> 1) & 0x01;
        int featureDisplayResMsgBit10 = (featureStatusByteVal >> 2) & 0x1;

        ancAiLevelByteVal = szSendBytes1[17];
        int ancAvailableLevel = (ancAiLevelByteVal >> 4) & 3;
        int aiAvailableLevel = (ancAiLevelByteVal >> 6) & 3;

        Log.d(TAG, "getFeatureConfigFM3: featureDisplayResMsgBit0 = " + featureDisplayResMsgBit0
                + " & featureDisplayResMsgBit1 = " + featureDisplayResMsgBit1 + " & featureDisplayResMsgBit2 =" + featureDisplayResMsgBit2
                + " & featureDisplayResMsgBit3 = " + featureDisplayResMsgBit3 + " & featureDisplayResMsgBit4 =" + featureDisplayResMsgBit4 +
                " & featureDisplayResMsgBit5 = " + featureDisplayResMsgBit5 + " & featureDisplayResMsgBit6 =" + featureDisplayResMsgBit6 +
                " & featureDisplayResMsgBit7 =" + featureDisplayResMsgBit7
                + " & featureDisplayResMsgBit8 =" + featureDisplayResMsgBit8 + " & featureDisplayResMsgBit9 = " + featureDisplayResMsgBit9 +
                " & featureDisplayResMsgBit10 =" + featureDisplayResMsgBit10 + " & featureDisplayResMsgBit28_29 = " + ancAvailableLevel
                + " & featureDisplayResMsgBit30_31= " + aiAvailableLevel);

        featureConfigFM3.isFeatureCtrEnabled = 1 == featureDisplayResMsgBit0;
        featureConfigFM3.isANCAvailable = 1 == featureDisplayResMsgBit1;
        featureConfigFM3.isAIAvailable = 1 == featureDisplayResMsgBit2;
        featureConfigFM3.isTriggerAvailable = 1 == featureDisplayResMsgBit3;
        featureConfigFM3.isWVPAvailable = 1 == featureDisplayResMsgBit4;
        featureConfigFM3.isSVPAvailable = 1 == featureDisplayResMsgBit5;
        featureConfigFM3.isEQAvailable = 1 == featureDisplayResMsgBit6;
        featureConfigFM3.isBinauralRecordingAvailable = 1 == featureDisplayResMsgBit7;
        featureConfigFM3.isFwUpdateAvailable = 1 == featureDisplayResMsgBit8;
        featureConfigFM3.isWhisperTuningAvailable = 1 == featureDisplayResMsgBit9;
        featureConfigFM3.isAdaptiveOrFixedAvailable = 1 == featureDisplayResMsgBit10;


        featureConfigFM3.ANCAvailableLevels = ancAvailableLevel;
        featureConfigFM3.AIAvailableLevels = aiAvailableLevel;
    }

    @Override
    public void getFwVersion() {
        // All-zero words ask for the version. The reply holds four words: major, minor, next minor
        // and build.
        long[] cafFwVersion = new long[4];

        byte[] szSendBytes1 = CafCmdHelper.getMsgByCmd(259,
                CafCmdHelper.getCafId("CTRL"),
                cafFwVersion, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(szSendBytes1)) {
            Log.e(TAG, "getGatingParameters: execute failure");
            return;
        }

        // get major, minor, next_minor, build
        int idx = 10;
        int major = CommonUtil.formatByteToInt(szSendBytes1, idx);
        idx += 4;
        int minor = CommonUtil.formatByteToInt(szSendBytes1, idx);
        idx += 4;
        int nextMinor = CommonUtil.formatByteToInt(szSendBytes1, idx);
        idx += 4;
        int build = CommonUtil.formatByteToInt(szSendBytes1, idx);

        mCurFwVersion = "" + major +
                "." + minor +
                "." + nextMinor +
                "." + build;
        Log.d(TAG, "getFwVersion: mCurFwVersion = " + mCurFwVersion);
    }

    public Gating getGatingParameters() {
        // The field gets a new empty object before the query. After a failure, the field holds
        // that empty Gating while this method returns null.
        mGating = new Gating();

        long[] cafGatingParam = new long[13];
        byte[] szSendBytes1 = CafCmdHelper.getMsgByCmd(327,
                CafCmdHelper.getCafId("CAPT") | 0x20,
                cafGatingParam, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(szSendBytes1)) {
            Log.e(TAG, "getGatingParameters: execute failure");
            return null;
        }

        int idx = 10;
        // Some fields use the Q8.23 conversion and others Q31. setGatingParameters must convert
        // each position back with the same format.
        mGating.msf_alpha_mask = CommonUtil.FLOAT_FROM_Q8_23_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        idx += 4;
        mGating.msf_b4 = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        idx += 4;
        mGating.msf_gating_sens = CommonUtil.FLOAT_FROM_Q8_23_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        idx += 4;
        mGating.msf_min_bias_gain = CommonUtil.FLOAT_FROM_Q8_23_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        idx += 4;
        mGating.msf_min_gating = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        Log.d(TAG, "getGatingParameters: default msf_min_gating = " + mGating.msf_min_gating);
        idx += 4;
        mGating.msf_min_bin_gating = CommonUtil.formatByteToInt(szSendBytes1, idx);
        idx += 4;
        mGating.msf_max_bin_gating = CommonUtil.formatByteToInt(szSendBytes1, idx);
        idx += 4;
        mGating.msf_vad_gain_gating = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        return mGating;
    }

    @Override
    public void getHidBtnValue(byte[] states) {
        // Only reports whose first byte is 2 are handled, with button bits taken from the second
        // byte. Any device name other than "Wheeler2" gets the first layout.
        if (2 == states[0]) {
            if (mDeviceName.equals("Wheeler2")) {
                handleHidBtnStateWheeler2(states[1]);
            } else {
                handleHidBtnState(states[1]);
            }
        }
    }

    @Override
    public boolean getNREnabled() {
        return mCurSVPEnabled;
    }

    public Sensitivity getSensitivityParameters() {
        // As with gating, the field is replaced before the read, so a failed read leaves an empty
        // Sensitivity in it.
        mSensitivity = new Sensitivity();

        long[] cafSensitivityParam = new long[13];
        byte[] szSendBytes1 = CafCmdHelper.getMsgByCmd(320,
                CafCmdHelper.getCafId("CAPT") | 0x1e,
                cafSensitivityParam, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(szSendBytes1)) {
            Log.e(TAG, "getSensitivityParameters: execute failure");
            return null;
        }

        int idx = 10;
        mSensitivity.min_bin = CommonUtil.formatByteToInt(szSendBytes1, idx);
        idx += 4;
        mSensitivity.max_bin = CommonUtil.formatByteToInt(szSendBytes1, idx);
        idx += 4;
        mSensitivity.smoothUp = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        idx += 4;
        mSensitivity.smoothDown = CommonUtil.FLOAT_FROM_Q31_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        idx += 4;
        mSensitivity.hangover = CommonUtil.formatByteToInt(szSendBytes1, idx);
        idx += 4;
        mSensitivity.speech_SNR_thresh = CommonUtil.FLOAT_FROM_Q8_23_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        idx += 4;
        mSensitivity.ILD_thresh = CommonUtil.FLOAT_FROM_Q8_23_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        Log.d(TAG, "getGatingParameters: default msf_min_gating = " + mSensitivity.ILD_thresh);
        idx += 4;
        mSensitivity.erle_threshold = CommonUtil.FLOAT_FROM_Q8_23_T(CommonUtil.formatByteToInt(szSendBytes1, idx));
        return mSensitivity;
    }

    @Override
    public int getVoiceTriggerCount() {
        return mVoiceTriggerCount;
    }

    @Override
    public boolean getVoiceTriggerEnabled() {
        return mCurVoiceTriggerEnabled;
    }

    @Override
    public boolean getWhisperModeAvailable() {
        // Any other device name returns false without sending anything.
        if (!mDeviceName.equals("Wheeler2")) {
            Log.e(TAG, "getWhisperModeAvailable: only support Wheeler2 device");
            return false;
        }

        // The answer is true only when the word at byte 10 equals the fixed constant. That word is
        // widened from int with its sign, which is why the constant is negative.
        long[] getWhisperMode = new long[]{1L, 0L};
        byte[] whisperModeMsg = CafCmdHelper.getMsgByCmd(340,
                CafCmdHelper.getCafId("CTRL"),
                getWhisperMode, mConnection, 1);

        if (!CafCmdHelper.isExecuteSuccess(whisperModeMsg)) {
            Log.e(TAG, "getWhisperModeAvailable: execute failure");
            return false;
        }

        long res = CommonUtil.formatByteToInt(whisperModeMsg, 10);
        if (res == -890620160L) {
            Log.d(TAG, "getWhisperModeAvailable: equal");
            return true;
        }

        return false;
    }

    public void onKeyEvent(int action) {
        // Listeners are called on the current thread in the order they were added. The second
        // argument is always false.
        for (IUsbKeyEventListener listener : mKeyEventListeners) {
            listener.onKeyEvent(action, false);
        }
    }

    @Override
    public void releaseUsbDevice() {
        // The HID reader is released before the HID references are dropped and the listeners are
        // cleared. The base class release runs last.
        if (mHidReader != null) {
            mHidReader.release();
            mHidReader = null;
        }

        mHidEndpoint = null;
        mHidInterface = null;
        mKeyEventListeners.clear();
        super.releaseUsbDevice();
    }

    @Override
    public int saveEQParamsToFlash(PersistEQParams persistEQParams) {
        return 0;
    }

    @Override
    public void setANCEnabled(boolean enableANC) {
        Log.d(TAG, "setANCEnabled: isEnabled: " + enableANC);
        // The flag is cached before sending, so it reflects the request even if the command fails.
        mCurANCEnabled = enableANC;

        long[] cafANCEnabled = new long[1];
        // The "Wheeler" name sends fixed words. Every other name sends the ids for "ANCO"/"ANCF".
        if (mDeviceName.equals("Wheeler")) {
            cafANCEnabled[0] = enableANC ? 1158226176L :
                    1091117312L;
        } else {
            cafANCEnabled[0] = enableANC ? CafCmdHelper.getCafId("ANCO") :
                    CafCmdHelper.getCafId("ANCF");
        }

        CnxtUsbCommand cmdANCEnabled = CafCmdHelper.getCmd(4,
                CafCmdHelper.getCafId("CTRL"), cafANCEnabled);

        // when ambient inclusion is on, re-apply its level after turning on ANC
        if (enableANC && mCurAmbientInclusionEnabled) {

            boolean retANC;
            // The ANC command goes first, and then the cached ambient inclusion level is sent
            // again. The level is re-sent even when the ANC send failed; the failure is only
            // logged.
            retANC = CafCmdHelper.sendCmd(mConnection, cmdANCEnabled, 1);
            Log.d(TAG, "setANCEnabled: turn on AF and turn on ANC, retANC = " + (retANC
                    ? 0 : -1001));
            setAmbientInclusionLevel(mCurAmbientInclusionLevel);
        } else {
            Log.d(TAG, "setANCEnabled: just ANC");
            CafCmdHelper.sendCmd(mConnection, cmdANCEnabled, 1);
        }
    }

    @Override
    public int setANCGainIndex(float gain) {
        Log.d(TAG, "setANCGainIndex: gain: " + gain);

        // The words are: gain selector 0 (ANC), the converted gain, and 1.
        // setAmbientFusionGainIndex uses selector 1 in the same layout.
        long[] cafANCGainIndex = new long[3];
        cafANCGainIndex[0] = 0;
        cafANCGainIndex[1] = CommonUtil.convertGainIndex(gain, 0);
        cafANCGainIndex[2] = 1;

        CnxtUsbCommand cmd = CafCmdHelper.getCmd(207,
                CafCmdHelper.getCafId("CTRL"),
                cafANCGainIndex);
        boolean ret = CafCmdHelper.sendCmd(mConnection, cmd, 1);
        return ret ? 0 : -1001;
    }

    @Override
    public void setANCLevel(int level) {
        // Only levels 0–3 are accepted. An invalid level leaves both the cache and the device
        // unchanged.
        if (level < 0 || level > 3) {
            Log.e(TAG, "setANCLevel: RC_INVALID_PARAMETER");
            return;
        }

        mCurANCLevel = level;
        Log.d(TAG, "setANCLevel: level = " + level);

        long[] cafANCLevel = new long[1];

        // Levels 0–3 map to the ids "ANC1"–"ANC4". The check above makes the default branch
        // unreachable.
        switch (mCurANCLevel) {
            case 0:
                cafANCLevel[0] = CafCmdHelper.getCafId("ANC1");
                break;
            case 1:
                cafANCLevel[0] = CafCmdHelper.getCafId("ANC2");
                break;
            case 2:
                cafANCLevel[0] = CafCmdHelper.getCafId("ANC3");
                break;
            case 3:
                cafANCLevel[0] = CafCmdHelper.getCafId("ANC4");
                break;
            default:
                Log.e(TAG, "setANCLevel: switch error");
                break;
        }

        CnxtUsbCommand cmd = CafCmdHelper.getCmd(4,
                CafCmdHelper.getCafId("CTRL"),
                cafANCLevel);
        CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    @Override
    public void setANCMode(int modeIndex) {
        // The index is turned into a mode id. An empty id is rejected before mCurANCMode changes.
        String modeId = CommonUtil.getModeByIndex(modeIndex);

        if (modeId.isEmpty()) {
            Log.e(TAG, "setANCMode: RC_INVALID_PARAMETER");
            return;
        }

        mCurANCMode = modeIndex;
        long[] cafANCMode = new long[]{CafCmdHelper.getCafId(modeId)};
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(4,
                CafCmdHelper.getCafId("CTRL"),
                cafANCMode);
        CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    @Override
    public void setAggressivenessParameters(float curAggressiveness) {
        Log.d(TAG, "setAggressivenessParameters: curAggressiveness=  " + curAggressiveness);

        // Read-modify-write: the current block is fetched so that every field except
        // wnr_aggressiveness is written back unchanged. If the read fails, nothing is sent.
        Aggressiveness aggressiveness = getAggressivenessParameters();
        if (aggressiveness == null) {
            Log.e(TAG, "setAggressivenessParameters: Aggressiveness data is null");
            return;
        }

        // The order must match the read order in getAggressivenessParameters.
        long[] cafAggressiveness = new long[]{
                CommonUtil.Q31_T(aggressiveness.smoothNoise),
                CommonUtil.Q31_T(aggressiveness.smoothNoiseInit),
                aggressiveness.totalInitialUpdates,
                CommonUtil.Q31_T(aggressiveness.smoothSpeechRTF1),
                CommonUtil.Q31_T(aggressiveness.smoothSpeechRTF2),
                CommonUtil.Q31_T(aggressiveness.masking_thresh),
                CommonUtil.Q31_T(curAggressiveness),
                aggressiveness.hop_size,
                aggressiveness.dual_est,
                aggressiveness.force_noise_ch,
                aggressiveness.min_bin_scale,
                aggressiveness.max_bin_scale
        };

        // Writes with id 65 to the same block that getAggressivenessParameters reads with id 321.
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(65,
                CafCmdHelper.getCafId("CAPT") | 0x1e,
                cafAggressiveness);
        CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    @Override
    public int setAmbientFusionGainIndex(float gain) {
        Log.d(TAG, "setAmbientFusionGainIndex: gain: " + gain);

        // Selector 1 picks ambient fusion. This is otherwise the same as setANCGainIndex.
        long[] cafAFGainIndex = new long[3];
        cafAFGainIndex[0] = 1;
        cafAFGainIndex[1] = CommonUtil.convertGainIndex(gain, 1);
        cafAFGainIndex[2] = 1;

        CnxtUsbCommand cmd = CafCmdHelper.getCmd(207,
                CafCmdHelper.getCafId("CTRL"),
                cafAFGainIndex);
        boolean ret = CafCmdHelper.sendCmd(mConnection, cmd, 1);

        return ret ? 0 : -1001;
    }

    @Override
    public void setAmbientInclusionEnabled(boolean enableAmbientInclusion) {
        // The flag is cached first. Enabling re-sends the stored level. Disabling on "Wheeler"
        // calls setANCEnabled(true), which sets mCurANCEnabled and sends only the ANC command,
        // because the ambient flag is already false. Other names send a fixed word, the same one
        // setANCEnabled sends to "Wheeler" for enable.
        mCurAmbientInclusionEnabled = enableAmbientInclusion;
        Log.d(TAG, "setAmbientInclusionEnabled: isEnabled = " + enableAmbientInclusion);

        if (mCurAmbientInclusionEnabled) {
            setAmbientInclusionLevel(mCurAmbientInclusionLevel);
        } else {
            if (mDeviceName.equals("Wheeler")) {
                setANCEnabled(true);
            } else {
                long[] cafAmbientInclusionOff = new long[1];
                cafAmbientInclusionOff[0] = 1158226176L;


                CnxtUsbCommand cmd = CafCmdHelper.getCmd(4,
                        CafCmdHelper.getCafId("CTRL"),
                        cafAmbientInclusionOff);

                CafCmdHelper.sendCmd(mConnection, cmd, 1);
            }
        }
    }

    @Override
    public void setAmbientInclusionLevel(int level) {
        // Levels outside 0–3 are rejected before the cache changes, so setANCEnabled and
        // setAmbientInclusionEnabled always re-send a valid stored level.
        if (level < 0 || level > 3) {
            Log.e(TAG, "setAmbientInclusionLevel: RC_INVALID_PARAMETER");
            return;
        }

        mCurAmbientInclusionLevel = level;
        Log.d(TAG, "setAmbientInclusionLevel: level = " + level);

        long[] cafAmbientInclusionLevel = new long[1];

        // Each level 0–3 sends its own fixed word. The range check makes the default branch
        // unreachable.
        switch (mCurAmbientInclusionLevel) {
            case 0:
                cafAmbientInclusionLevel[0] = 1225335040L;
                break;
            case 1:
                cafAmbientInclusionLevel[0] = 1292443904L;
                break;
            case 2:
                cafAmbientInclusionLevel[0] = 1359552768L;
                break;
            case 3:
                cafAmbientInclusionLevel[0] = 1426661632L;
                break;
            default:
                Log.e(TAG, "setAmbientInclusionLevel: switch error");
                break;
        }

        CnxtUsbCommand cmd = CafCmdHelper.getCmd(4,
                CafCmdHelper.getCafId("CTRL"),
                cafAmbientInclusionLevel);
        CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    @Override
    public void setCurANCMode(AvailableMode ancMode) {
        // Checks by device name: "Wheeler" accepts only ANC_MODE_ARRAY entries other than "CAFE";
        // "Wheeler2" also accepts field-test modes but rejects "OFFI". Any other name skips the
        // list checks.
        List<String> ancModeArray = Arrays.asList(CnxtUsbConstants.ANC_MODE_ARRAY);
        List<String> ancModesFieldTestArray = Arrays.asList(CnxtUsbConstants.ANC_MODES_FIELD_TEST_ARRAY);

        if (mDeviceName.equals("Wheeler")) {
            if (!ancModeArray.contains(ancMode.modeId)
                    || "CAFE".equals(ancMode.modeId)) {
                Log.e(TAG, "setCurANCMode: Mode is not supported by Wheeler");
                return;
            }

        } else if (mDeviceName.equals("Wheeler2")) {
            // This parses as (in neither list) || "OFFI". For example, a mode found only in the
            // field-test list passes, while "OFFI" is rejected even if it appears in a list.
            if (!(ancModeArray.contains(ancMode.modeId))
                    && !(ancModesFieldTestArray.contains(ancMode.modeId))
                    || "OFFI".equals(ancMode.modeId)) {
                Log.e(TAG, "setCurANCMode: Mode is not supported by Wheeler2");
                return;
            }
        }

        // The empty-id check runs after the list checks, so for other device names it is the only
        // validation.
        String modeId = ancMode.modeId;
        if (modeId.isEmpty()) {
            Log.e(TAG, "setCurANCMode: RC_INVALID_PARAMETER ModeId is Null String");
            return;
        }

        // The caller's object is cached before sending, so getCurANCMode returns it even if the
        // send fails.
        mCurANCAvailableMode = ancMode;
        long[] cafANCMode = new long[]{CafCmdHelper.getCafId(modeId)};
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(4,
                CafCmdHelper.getCafId("CTRL"),
                cafANCMode);
        CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    @Override
    public void setCustomANCTuning(ANCTuningParam ancTuningParam) {
        // gains must lie within [-6, 6]; not supported on Wheeler2
        if (ancTuningParam.mLeftGain > 6.0 || ancTuningParam.mLeftGain < -6.0 ||
                ancTuningParam.mRightGain > 6.0 || ancTuningParam.mRightGain < -6.0 ||
                mDeviceName.equals("Wheeler2")) {
            Log.e(TAG, "setCustomANCTuning: RC_INVALID_PARAMETER");
            return;
        }

        // Left is written before right. Both return values are ignored, so a failed side is not
        // reported to the caller.
        doSetCustomANCTuning(ancTuningParam.mLeftGain, true);
        doSetCustomANCTuning(ancTuningParam.mRightGain, false);
    }

    @Override
    public int setEQParam(EQParam param) {

        // -1005 marks an invalid argument, separate from the -1001 send failure.
        if (null == param || param.band < 0 || param.band > 9) {
            return -1005;
        }

        // Both writes run before their results are combined, so block 48 is written even when
        // block 47 fails. The method returns 0 only if both succeed.
        boolean ret1 = doSetWheelerEQ(param, 47);
        boolean ret2 = doSetWheelerEQ(param, 48);

        return (ret1 && ret2) ? 0 : -1001;
    }

    @Override
    public void setGatingParameters(float curGating) {
        // The field is replaced by a fresh read and is null if that read fails.
        mGating = getGatingParameters();

        if (mGating == null) {
            Log.e(TAG, "setGatingParameters: Gating data is null");
            return;
        }

        // The positions follow the read order in getGatingParameters. Only the fifth,
        // msf_min_gating, takes the new value.
        long[] cafSettingGating = new long[]{
                CommonUtil.Q8_23_T(mGating.msf_alpha_mask),
                CommonUtil.Q31_T(mGating.msf_b4),
                CommonUtil.Q8_23_T(mGating.msf_gating_sens),
                CommonUtil.Q8_23_T(mGating.msf_min_bias_gain),
                CommonUtil.Q31_T(curGating),
                mGating.msf_min_bin_gating,
                mGating.msf_max_bin_gating,
                CommonUtil.Q31_T(mGating.msf_vad_gain_gating)
        };

        // Writes with id 71 to the block that getGatingParameters reads with id 327.
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(71,
                CafCmdHelper.getCafId("CAPT") | 0x20,
                cafSettingGating);

        CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    @Override
    public void setGoogleAssistantAppEnabled(boolean enable) {
        // Only sets the flag checked by openGoogleAssistantApp. No command is sent.
        mGoogleAssistantAppEnabled = enable;
    }

    @Override
    public void setNREnabled(boolean isEnabled, String flag) {
        Log.d(TAG, "setNREnabled: flag = " + flag + " & isEnabled is : " + isEnabled);
        // Cached for every flag, including one that matches neither branch and sends nothing.
        mCurSVPEnabled = isEnabled;

        if (mDeviceName.equals("Wheeler2") && flag.equals("Whisper")) {
            Log.d(TAG, "setNREnabled: set Whispermode: " + (isEnabled ? "on" : "off"));


            // enable or disable both capture blocks, then reroute the two connections
            long[] nc3_whispermode_set = new long[1];
            // Whisper mode first sets the enable word on both capture sub-blocks, 0x1e and 0x20,
            // and then sends the two routing commands below.
            nc3_whispermode_set[0] = isEnabled ? 1 : 0;
            CnxtUsbCommand cmd1 = CafCmdHelper.getCmd(7,
                    CafCmdHelper.getCafId("CAPT") | 0x1e,
                    nc3_whispermode_set);
            CafCmdHelper.sendCmd(mConnection, cmd1, 1);


            long[] msf1_whispermode_set = new long[1];
            msf1_whispermode_set[0] = isEnabled ? 1 : 0;
            CnxtUsbCommand cmd2 = CafCmdHelper.getCmd(7,
                    CafCmdHelper.getCafId("CAPT") | 0x20,
                    msf1_whispermode_set);
            CafCmdHelper.sendCmd(mConnection, cmd2, 1);

            // The two routing commands differ only in their last word. On enable, 16 maps to 16
            // and 17 to 17. On disable, they are swapped: 16 to 17 and 17 to 16.
            long[] cni_rsp1_enable = new long[]{16L, 271L,
                    30, isEnabled ? 16L : 17L};
            CnxtUsbCommand usbCmd = CafCmdHelper.getCmd(2, CafCmdHelper.getCafId("CAPT"), cni_rsp1_enable);
            CafCmdHelper.sendCmd(mConnection, usbCmd, 1);

            long[] cni_rsp2_enable = new long[]{17L, 271L,
                    30, isEnabled ? 17L : 16L};
            CnxtUsbCommand usbCmd2 = CafCmdHelper.getCmd(2, CafCmdHelper.getCafId("CAPT"), cni_rsp2_enable);
            CafCmdHelper.sendCmd(mConnection, usbCmd2, 1);
        } else if (flag.equals("SVP")) {
            Log.d(TAG, "setNREnabled: flag = " + flag);

            long[] cafNREnabled = new long[1];
            // The "SVP" flag toggles between the ids "SVP1" and "SVP0" on any device name.
            cafNREnabled[0] = isEnabled ? CafCmdHelper.getCafId("SVP1") :
                    CafCmdHelper.getCafId("SVP0");
            CnxtUsbCommand cmdNREnabled = CafCmdHelper.getCmd(4,
                    CafCmdHelper.getCafId("CTRL"), cafNREnabled);
            CafCmdHelper.sendCmd(mConnection, cmdNREnabled, 1);
        }
    }

    @Override
    public void setSensitivityParameters(float curSensitivity) {
        // The field is replaced by a fresh read. If the read fails, nothing is sent.
        mSensitivity = getSensitivityParameters();

        if (mSensitivity == null) {
            Log.e(TAG, "setSensitivityParameters: Sensitivity data is null");
            return;
        }

        // Follows the read order in getSensitivityParameters. Only the seventh position,
        // ILD_thresh, takes the new value.
        long[] cafSettingSensitivity = new long[]{
                mSensitivity.min_bin,
                mSensitivity.max_bin,
                CommonUtil.Q31_T(mSensitivity.smoothUp),
                CommonUtil.Q31_T(mSensitivity.smoothDown),
                mSensitivity.hangover,
                CommonUtil.Q8_23_T(mSensitivity.speech_SNR_thresh),
                CommonUtil.Q8_23_T(curSensitivity),
                CommonUtil.Q8_23_T(mSensitivity.erle_threshold)
        };

        // Writes with id 64 to the block that getSensitivityParameters reads with id 320.
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(64,
                CafCmdHelper.getCafId("CAPT") | 0x1e,
                cafSettingSensitivity);

        CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    @Override
    public void setVoiceTriggerCount(int count) {
        // Overwrites the count; for example, 0 resets it. Each Wheeler2 voice-trigger report adds
        // one.
        mVoiceTriggerCount = count;
    }

    @Override
    public void setVoiceTriggerEnabled(boolean enabled) {
        // Cached before sending, so it holds the request whether or not the send succeeds.
        mCurVoiceTriggerEnabled = enabled;

        long[] cafVoiceTriggerEnabled = new long[1];
        cafVoiceTriggerEnabled[0] = enabled ? CafCmdHelper.getCafId("FTA1") :
                CafCmdHelper.getCafId("FTA0");
        CnxtUsbCommand cmdVoiceTriggerEnabled = CafCmdHelper.getCmd(4,
                CafCmdHelper.getCafId("CTRL"), cafVoiceTriggerEnabled);
        CafCmdHelper.sendCmd(mConnection, cmdVoiceTriggerEnabled, 1);
    }

    @Override
    public int switchEQMode(int preferMode) {
        return 0;
    }

    //------------------------------Private function------------------------------//

    /**
     * @brief  set left or right side of ANC tuning value
     * @param gain tuning gain
     * @param isLeftSide is left side or not
     * @return true if the command is sent successfully
     */
    private boolean doSetCustomANCTuning(double gain, boolean isLeftSide) {
        // formatBandGainValue converts the gain. Selector 308 writes the left side and 312 the
        // right; reads use 309 and 313 with command 420.
        long gainIEEE = CommonUtil.formatBandGainValue(gain);

        long[] tuningANCParam = new long[2];
        tuningANCParam[0] = isLeftSide ? 308L :
                312L;
        tuningANCParam[1] = gainIEEE;

        CnxtUsbCommand usbCmd = CafCmdHelper.getCmd(180,
                CafCmdHelper.getCafId("CTRL"),
                tuningANCParam);
        return CafCmdHelper.sendCmd(mConnection, usbCmd, 1);
    }

    /**
     * @brief  write one EQ band to the given playback block
     * @param param EQ band data
     * @param block playback block id
     * @return true if the command is sent successfully
     */
    private boolean doSetWheelerEQ(EQParam param, int block) {
        // Q and gain are scaled by 2^23. Q 0.707 becomes 5930745. The gain is cut to an int before
        // scaling, so 3.5 is sent as 3 * 8388608 = 25165824.
        long[] cafEQParam = new long[]{param.band, param.filterType, param.frequency,
                (int) (param.qFactor * 8.388608E06),
                (long) ((int) param.gain * 8.388608E06)};
        CnxtUsbCommand usbCmd = CafCmdHelper.getCmd(65,
                CafCmdHelper.getCafId("PLBK") | block,
                cafEQParam);
        return CafCmdHelper.sendCmd(mConnection, usbCmd, 1);
    }

    /**
     * @brief   execute ANC adapt script
     * @return true if the adapt script is done
     */
    private boolean executeANCAdaptScript() {
        Log.d(TAG, "executeANCAdaptScript: ");
        long[] caf = new long[1];
        // Returns the send result, which adaptANC uses to decide whether to go on.
        caf[0] = CafCmdHelper.getCafId("TADG");
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(4,
                CafCmdHelper.getCafId("CTRL"), caf);
        return CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    /**
     * @brief execute ANC fixed script
     * @return true if the fixed script is execute successfully
     */
    private boolean executeANCFixedScript() {
        Log.d(TAG, "executeANCFixedScript: ");
        long[] caf = new long[1];
        // Like executeANCAdaptScript, this returns the send result, so adaptANC can stop after a
        // failed send.
        caf[0] = CafCmdHelper.getCafId("TFXG");
        CnxtUsbCommand cmd = CafCmdHelper.getCmd(4,
                CafCmdHelper.getCafId("CTRL"), caf);
        return CafCmdHelper.sendCmd(mConnection, cmd, 1);
    }

    /**
     * @brief get left and right side ANC tuning value
     * @param isLeftSide is left or right side of ANC
     * @param ancTuningParam ANC tuning data
     * @return 0 if successful, -1001 on failure
     */
    private int getLeftAndRightANCTuningValue(boolean isLeftSide, ANCTuningParam ancTuningParam) {
        // Word 0 picks the side (309 left, 313 right), and word 1 is 1. getMessageByCmd returns
        // the gain word.
        long[] tuningANCParam = new long[2];
        tuningANCParam[0] = isLeftSide ? 309L :
                313L;
        tuningANCParam[1] = 1;

        CnxtUsbCommand usbCmd = CafCmdHelper.getCmd(420,
                CafCmdHelper.getCafId("CTRL"), tuningANCParam);
        int[] msyByteMessage = getMessageByCmd(usbCmd);
        // On failure the ANC tuning field keeps its previous value and -1001 is returned.
        if (msyByteMessage[0] == -1001 || msyByteMessage.length < 2) {
            return -1001;
        }
        int gain = msyByteMessage[1];
        if (isLeftSide) {
            ancTuningParam.mLeftGain = CommonUtil.getOriginalGainValue(gain);
        } else {
            ancTuningParam.mRightGain = CommonUtil.getOriginalGainValue(gain);
        }
        Log.d(TAG, "getLeftAndRightANCTuningValue: leftGain = " + ancTuningParam.mLeftGain + " & rightGain = " + ancTuningParam.mRightGain);
        return 0;
    }

    /**
     * @brief get ACE data by command
     * @param usbCmd   usb command
     * @return the ACE data
     */
    private int[] getMessageByCmd(CnxtUsbCommand usbCmd) {
        // result[0] is 0 on success or -1001 on failure. result[1] holds the word at byte 10 and
        // stays 0 on failure.
        int[] result = new int[2];
        byte[] byteres = usbCmd.getUSBMessage(1);
        UsbHelper.sendHIDReport(mConnection, 0x21, 9, 513, 3, byteres);
        byte[] byteshid = new byte[byteres.length];
        // Unlike getEQParam, this receives once before the loop, so the first status check sees a
        // real report.
        UsbHelper.receiveHIDReport(mConnection, 0xA1, 1, 257, 3, byteshid);//get feedback
        Date d1 = new Date(System.currentTimeMillis());
        byte aceStatus;
        long diff = 0;
        // Polls every 5 ms until the top bit of byte 5 is set or 1000 ms pass. An interrupt is
        // logged and ends the polling.
        while (true) {
            aceStatus = byteshid[5];          //the byte6 is ACE_Status
            if (1 == (aceStatus & 0x80) >> 7 || diff >= 1000) {
                break;
            }
            UsbHelper.receiveHIDReport(mConnection, 0xA1, 1, 257, 3, byteshid);//get feedback
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }

            Date d2 = new Date(System.currentTimeMillis());
            diff = d2.getTime() - d1.getTime();           //time out  diff >= 1000
        }

        // A clear top bit after a timeout or an interrupt returns {-1001, 0}.
        aceStatus = (byte) ((aceStatus & 0x80) >> 7);                 //is the ACE_Check_Feedback error
        if (1 != aceStatus) {
            result[0] = -1001;
            return result;
        }
        int value = CommonUtil.formatByteToInt(byteshid, 10);
        result[0] = 0;
        result[1] = value;     //get current ANC gain value
        return result;
    }

    private void handleHidBtnState(byte buttonState) {
        // Bits are checked in a fixed order: volume up (bit 3), volume down (bit 4), answer (bit
        // 2), then bit 0 and bit 1. Only the first set bit fires. For example, 0x18 fires only
        // KEY_VOLUME_UP.
        int keyVolumeUp = (buttonState >> 3) & 1;
        if (1 == keyVolumeUp) {
            onKeyEvent(KEY_VOLUME_UP);
            return;
        }

        int keyVolumeDown = (buttonState >> 4) & 1;
        if (1 == keyVolumeDown) {
            onKeyEvent(KEY_VOLUME_DOWN);
            return;
        }

        int keyAnswerPlayPause = (buttonState >> 2) & 1; // could be One Clicked or Long Pressed
        if (1 == keyAnswerPlayPause) {
            Log.d(TAG, "handleHidBtnState: One Clicked or Long Pressed");
            onKeyEvent(KEY_HOOK_ANSWER_AND_PLAY_OR_PAUSE);
            return;
        }

        int keyRejectNextSong = buttonState & 1;   //either Hook Reject  or Next_Song
        if (1 == keyRejectNextSong) {
            Log.d(TAG, "handleHidBtnState: Long Pressed");
            onKeyEvent(KEY_HOOK_REJECT_AND_NEXT_SONG);
            return;
        }

        // Reached only when bits 0, 2, 3 and 4 are all clear. It sends the same key code as bit 0.
        int keyDoubleClick = (buttonState >> 1) & 1;
        if (1 == keyDoubleClick) {
            Log.d(TAG, "handleHidBtnState: Double Clicked");
            onKeyEvent(KEY_HOOK_REJECT_AND_NEXT_SONG);
        }
    }

    private void handleHidBtnStateWheeler2(byte buttonState) {
        // In this layout, bit 0 is volume up, bit 1 volume down and bit 2 answer. Bit 3 is the
        // voice trigger, and only the first set bit is acted on.
        int keyVolumeUp = buttonState & 1;
        if (1 == keyVolumeUp) {
            onKeyEvent(KEY_VOLUME_UP);
            return;
        }

        int keyVolumeDown = (buttonState >> 1) & 1;
        if (1 == keyVolumeDown) {
            onKeyEvent(KEY_VOLUME_DOWN);
            return;
        }

        int keyAnswerPlayPause = (buttonState >> 2) & 1; //could be One Clicked or Long Pressed or Double clicked
        if (1 == keyAnswerPlayPause) {
            Log.d(TAG, "handleHidBtnState: One Clicked or Long Pressed or Double clicked");
            onKeyEvent(KEY_HOOK_ANSWER_AND_PLAY_OR_PAUSE);
            return;
        }

        // A voice trigger sends no listener event. The count goes up even when launching the
        // activity is turned off.
        int keyVoiceTrigger = (buttonState >> 3) & 1;
        if (1 == keyVoiceTrigger) {
            Log.d(TAG, "handleHidBtnState WHEELER2 get voice trigger HID report");
            //count voice trigger reports
            mVoiceTriggerCount++;

            openGoogleAssistantApp();
        }
    }

    private void openGoogleAssistantApp() {
        Log.d(TAG, "openGoogleAssistantApp: mGoogleAssistantAppEnabled = " + mGoogleAssistantAppEnabled);
        if (!mGoogleAssistantAppEnabled) {
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK is required by Android when mContext is not an Activity; without
        // it, startActivity throws.
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
