/*
 * Holds app-wide constants and mutable static state that any code can read and change. This
 * includes message strings, USB product and vendor IDs, recording states, feature availability,
 * enable and display flags, and per-device EQ tables. No instances are involved, so every reader
 * and writer works on the same static fields. The nested EQ classes each pair, for one device
 * family, a list of band frequencies, a filter type per band taken from the EQ_* codes, Q factors
 * and a table of preset gains.
 */
package com.obdelix.conexantusbtypec.common;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

public class ApplicationData {
    public final static int UPDATE_FIRMWARE_FREEMAN = 1003;
    public final static int MaxDeltaX = 1, MaxDeltaY = 6;//(ratio_Width, ratio_Height)
    public static final String ASSETS_ABOUT_TXT_NAME = "about.txt";
    public static final String UNKNOWN = "unknown";
    public static final String UNKNOWN_ARTIST = "Unknown artist";
    public final static String NOTIFICATION_SAVE_CUSTOM_EQ_SUCCESS = "Save EQ Success!";
    public final static String NOTIFICATION_SAVE_CUSTOM_EQ_FAILURE = "Save EQ Failure!";
    public final static String NOTIFICATION_UPDATE_FW_SUCCESS = "Firmware Update Success.";
    public final static String TOAST_UPDATE_FW_SUCCESS = "Firmware Update Success";
    public final static String NOTIFICATION_UPDATE_FW_FAILURE = "Firmware Update Failed.";
    public final static String TOAST_UPDATE_FW_FAILURE = "Firmware Update Failed";
    //external storage permissions
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String CONNECT_SYNAPTICS_HEADSET_NOTE = "The device not connected";
    public static final String DEVICE_DETACHED_UI_UPDATE= "DeviceDetachedUIUpdated";
    /**
     * Public static but not final, so any code can replace this array or its entries, and every
     * reader sees the change.
     */
    public static String[] MENU_DATA_LIST = {
            "About Northwind Audio",
            "Device Information"
    };

    //Recording types
    public static final String VOICE_RECORDING = "NFR";
    public static final String BINAURAL_RECORDING = "IBR";
    /**
     * The recording states are the consecutive ints 10, 11 and 12, and curRecordingType holds one
     * of them.
     */
    public static final int RECORDING_IDLE = 10;
    public static final int RECORDING_NFR = 11;
    public static final int RECORDING_IBR = 12;
    /**
     * Evaluates to 10 * 3600 = 36000.
     */
    public static final int RECORDING_MAX_TIME = 10 * 3600;
    /**
     * Starts at RECORDING_IDLE, and release() does not reset it, so the last recording state
     * survives a release call.
     */
    public static int curRecordingType = RECORDING_IDLE;

    //Equalizer presets
    public static final String BASS = "Bass";

    //About Information
    public static final String FIRMWARE_VERSION = "Firmware Version";

    //For Freeman
    public static final int FreemanProductId = 12387;
    public static final int FreemanVenterId = 6127;

    //For Wheeler
    public static final int WheelerProductId = 5268;//0x1494
    public static final int WheelerVenterId = 1394;//0x0572
    public static final String WHEELER = "Wheeler";

    //Controller Options Menu
    public static final String[] ANC_LEVEL_LABLES = {"High", "Med", "Low", "Unk"};
    public static final String FREEMAN = "Freeman";

    public final static String FREEMAN2_NOT_SUPPORT_UPGRADE = "This device not support upgrade";
    /**
     * Kept as a String even though its content is digits, so any comparison against it is a string
     * comparison, not a numeric one.
     */
    public static final String FREEMAN3_RADIO_NAME = "31983";

    /**
     * Starts as the empty string, and release() sets it back to that same value.
     */
    public static String curUsbDeviceName = "";

    // DeviceInfoActivity
    public static String[] DEVICE_INFO_ARRAY={
            "Manufacturer",
            "Product",
            "Serial Number",
            "USB Vendor ID",
            "USB Product ID",
            "Device",
            "Firmware Version"
    };
    /**
     * The enable flags all start false except isSVPEnabled, which starts true.
     */
    public static boolean isANCEnabled = false;
    public static boolean isAIEnabled = false;
    public static boolean isWVPEnabled = false;
    public static boolean isSVPEnabled = true;
    public static boolean isBinauralRecordingEnabled = false;

    /**
     * Both start at 0, while the default counts further down give 3 available levels each.
     */
    public static int ANCLevel = 0;
    public static int AIProfile = 0;

    /**
     * The display flags are separate from the enable flags above, and all start true except
     * isWVPDisplayed.
     */
    public static boolean isANCDisplayed = true;
    public static boolean isAIDisplayed = true;
    public static boolean isTriggerDisplayed = true;
    public static boolean isWVPDisplayed = false;
    public static boolean isSVPDisplayed = true;
    public static boolean isEQDisplayed = true;
    public static boolean isBinauralRecordingDisplayed = true;

    public static boolean isFwUpdateAvailable = true;
    public static boolean isAdaptiveHybridType = false;
    public static boolean isWhisperTuningAvailable = false;
    public static boolean isAdaptiveOrFixedAvailable = false;

    /**
     * ANC_LEVEL_LABLES holds four labels against this default of 3 levels, and the fourth label is
     * "Unk".
     */
    public static int ANCAvailableLevels = 3;
    public static int AIAvailableLevels = 3;
    /**
     * Starts true, and release() sets it back to true.
     */
    public static boolean IS_FIRST_START_APP = true;

    /**
     * Each IS_*_AVAILABLE flag here pairs by name with an IS_*_ENABLED flag below, and all of them
     * start false.
     */
    public static boolean IS_FM3_FEATURE_CTRL_ENABLED = false;
    public static boolean IS_DIAGNOSE_AVAILABLE = false;
    public static boolean IS_HIFI_FM_AVAILABLE = false;
    public static boolean IS_DONGLE_LR_DETECT_AVAILABLE = false;
    public static boolean IS_LPM_AVAILABLE = false;
    public static boolean IS_EQ_IN_FW_AVAILABLE = false;

    public static boolean IS_DIAGNOSE_ENABLED = false;
    public static boolean IS_HIFI_FM_ENABLED = false;
    public static boolean IS_DONGLE_LR_DETECT_ENABLED = false;
    public static boolean IS_LPM_ENABLED = false;
    public static boolean IS_EQ_IN_FW_ENABLED = false;

    public static boolean isFeatureCtrEnabled = false;

    /**
     * Both gains start at 0, and release() resets both to 0.
     */
    public static double CustomGainLeft = 0;
    public static double CustomGainRight = 0;

    //EQ Coefficient Type.
    public static final int EQ_UNKNOWN_FILTER = 0x0f;
    public static final int EQ_PEAKING_FILTER = 0x00;
    public static final int EQ_LOW_SHELF_FILTER = 0x01;
    public static final int EQ_HIGH_SHELF_FILTER = 0x02;
    public static final int EQ_LOW_PASS_FILTER = 0x03;
    public static final int EQ_HIGH_PASS_FILTER = 0x04;

    /**
     * Resets only these four fields. Feature, display and recording state keep the values they
     * were last given.
     */
    public static void release() {
        curUsbDeviceName = "";
        IS_FIRST_START_APP = true;
        CustomGainLeft = 0;
        CustomGainRight = 0;
    }

    public static class CommonEQParams {
        /**
         * Builds a new ArrayList on each call, so a caller can change the returned list without
         * affecting any other caller. The list always holds six names in a fixed order, with
         * "Custom" at index 0.
         */
        public static List<String> getPresetList() {
            List<String> presetList = new ArrayList<>();
            presetList.add("Custom");
            presetList.add("Default");
            presetList.add("Dance");
            presetList.add("Rock");
            presetList.add("Jazz");
            presetList.add("Rap");
            return presetList;
        }
    }

    public static class freemanEQParams {
        /**
         * FREQUENCY_ARRAY, FILTER_TYPE and each preset row all hold BAND_COUNT = 5 entries. The
         * band at 100 is a low shelf, 300, 1000 and 3000 are peaking, and 9000 is a high shelf.
         */
        public final static int BAND_COUNT = 5;
        public final static int[] FREQUENCY_ARRAY = {100, 300, 1000, 3000, 9000};
        public final static int[] FILTER_TYPE = {EQ_LOW_SHELF_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_HIGH_SHELF_FILTER};
        /**
         * Has six rows, the same count as the names getPresetList returns, with five gains in each
         * row; row 0 is flat at 0.0.
         */
        public final static float[][] PresetBandGainArray = {
                {0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
                {2.0f, -10.0f, 0.0f, 9.0f, 11.0f},
                {3.0f, -12.0f, 3.0f, 10.0f, 7.0f},
                {6.0f, 8.0f, 10.0f, 12.0f, 1.0f},
                {-9.0f, 2.0f, 12.0f, -11.0f, 8.0f},
                {7.0f, -7.0f, -8.0f, 10.0f, -5.0f}
        };
        public final static double FRONT_ENDS_Q_FACTOR = 1.0;
        public final static double MID_Q_FACTOR = 0.93;
    }

    public static class wheelerEQParams{
        /**
         * FREQUENCY_ARRAY, FILTER_TYPE and each of the six preset rows hold ten entries. The first
         * two bands are low shelves, the last band is a high shelf, and the seven in between are
         * peaking.
         */
        public final static int BAND_COUNT = 10;
        public final static int[] FREQUENCY_ARRAY = {100, 78, 125, 250, 500, 1000, 2000, 4000, 8000, 12000};
        public final static int[] FILTER_TYPE = {EQ_LOW_SHELF_FILTER, EQ_LOW_SHELF_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_HIGH_SHELF_FILTER};
        public final static float[][] PresetBandGainArray = {
                {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
                {5.0f, 2.0f, 0.0f, -10.0f, -5.0f, 0.0f, 5.0f, 9.0f, 11.0f, 11.0f},
                {6.0f, 3.0f, -8.0f, -12.0f, -4.0f, 3.0f, 8.0f, 10.0f, 10.0f, 7.0f},
                {-8.0f, 6.0f, 0.0f, 8.0f, -8.0f, 10.0f, -2.0f, 12.0f, 8.0f, 1.0f},
                {-12.0f, -9.0f, -4.0f, 2.0f, 8.0f, 12.0f, 2.0f, -11.0f, -2.0f, 8.0f },
                {0.0f, 7.0f, -1.0f, -7.0f, -12.0f, -8.0f, 0.0f, 10.0f, 4.0f, -5.0f},
        };
        public final static double FRONT_ENDS_Q_FACTOR = 0.707;
        public static final double BASS_BOOST_Q_FACTOR = 1.0;
        public static final double MID_Q_FACTOR = 2.0;
    }

    public static class freeman3EQParams{
        /**
         * AVAILABLE_BAND_COUNT is 9, while FREQUENCY_ARRAY, FILTER_TYPE, Q_FACTOR and each preset
         * row hold 10 entries.
         */
        public final static int AVAILABLE_BAND_COUNT = 9;
        /**
         * Evaluates to 0 + 3 = 3, the same value as EQ_LOW_PASS_FILTER, and it is not final.
         */
        public static int EQ_FILTER_TYPE_TEST_VALUE = EQ_PEAKING_FILTER + 0x03;
        /**
         * The preset gains below range from -12 to 12, which lies inside MIN_GAIN to MAX_GAIN.
         */
        public final static int MAX_GAIN = 18;
        public final static int MIN_GAIN = -12;

        /**
         * Not final, like the arrays below, so these freeman3 values can be reassigned at runtime,
         * and every user of the class sees the change.
         */
        public static int DEFAULT_SAMPLE_RATE = 48000;

        /**
         * Holds one Q value per band, and all ten are 1.0.
         */
        public static double[] Q_FACTOR = {1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0,1.0};

        public static int[] FREQUENCY_ARRAY = {100, 300, 1200, 2000, 5000, 8000, 10000, 14000, 18000, 20000};
        /**
         * Every one of the ten bands uses EQ_PEAKING_FILTER.
         */
        public static int[] FILTER_TYPE = {EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER, EQ_PEAKING_FILTER};
        public static float[][] PresetBandGainArray = {
                {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
                {5.0f, 2.0f, 0.0f, -10.0f, -5.0f, 0.0f, 5.0f, 9.0f, 11.0f, 11.0f},
                {6.0f, 3.0f, -8.0f, -12.0f, -4.0f, 3.0f, 8.0f, 10.0f, 10.0f, 7.0f},
                {-8.0f, 6.0f, 0.0f, 8.0f, -8.0f, 10.0f, -2.0f, 12.0f, 8.0f, 1.0f},
                {-12.0f, -9.0f, -4.0f, 2.0f, 8.0f, 12.0f, 2.0f, -11.0f, -2.0f, 8.0f },
                {0.0f, 7.0f, -1.0f, -7.0f, -12.0f, -8.0f, 0.0f, 10.0f, 4.0f, -5.0f},
        };
    }
}
