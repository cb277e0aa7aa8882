/*
 * Holds the shared constants for the USB audio device code: HID command ids and limits that size
 * CnxtUsbCommand frames, ANC and voice-pickup mode codes with the display names CommonUtil looks
 * up, result codes, tuning ranges and sample-rate tables. Nearly all are compile-time constants,
 * but CURRENT_DEVICE_VENDOR_ID, CURRENT_DEVICE_PRODUCT_ID and EQ_FILTER_TYPE_TEST_VALUE are plain
 * mutable statics shared by every caller in the process.
 */
package com.obdelix.universalfunction;

public class CnxtUsbConstants {
    /**
     * The tuning range is symmetric: MIN_TUNING below is defined as the negation of this value,
     * giving -6 to 6.
     */
    public static final double MAX_TUNING = (double) 6;
    public static final String DISPLAYNAME_AIRP = "Airplane";
    public static final String DISPLAYNAME_METR = "Metro";
    public static final String DISPLAYNAME_OFFI = "Office";
    public static final String DISPLAYNAME_OUTD = "Outdoor";
    public static final String DISPLAYNAME_CAFE = "Cafe";
    public static final String DISPLAYNAME_ZWIS = "Whisper";
    public static final String FREEMAN3_ID_STRING = "CAPE";
    public static final String FREEMAN3_FM_RADIO = "31983";
    public static final int CNXT_STRING_INDEX_DEVICE_ID = 0x29;
    /**
     * 13 words, the same cap fromUSBMessage applies to decoded data; a full frame from
     * getUSBMessage is then 10 + 4 × 13 = 62 bytes, equal to HID_CMD_DATA_MAX_LENGTH.
     */
    public static final int MAX_CMD_DATA_SIZE = 0xd;
    public static final int HID_CMD_REPORT_ID_F3 = 0x01;
    public static final int HID_CMD_DATA_MAX_LENGTH = 62;
    public static final int EXECUTE_CMD_TIME_OUT = 1000;// time out
    public static final int EVENT_PAR_COMMAND_INDEX = 0x5a;
    public static final int EVENT_PAR_CUSTOM_0 = 64;//EVENT_PAR_CUSTOM_0 represents the filter coefficient and gain
    public static final int EVENT_PAR_CUSTOM_1 = 84;//EVENT_PAR_CUSTOM_1 represents the enable/disable EQ, ANC and SVP
    public static final int BIT_WIDTH_16 = 16;
    public static final int BIT_WIDTH_24 = 24;
    /**
     * Same value as EVENT_PAR_COMMAND_INDEX; the get-parameter id below is this value plus 0x100.
     */
    public static final int CONTROL_MGR_SET_PARAMETER_VALUE = 90;//0x5a
    public static final int ANC_MODE_INDEX_CAFE = 4;
    public static final int NOISE_REDUCTION_SVP = 5;
    /**
     * Command ids travel in 15 bits of the CnxtUsbCommand header, so values here must stay below
     * 0x8000.
     */
    public static final int CONTROL_MGR_GET_VERSION = 259;//0x103,  get version
    public static final int CONTROL_MGR_GET_TUNED_MODES = 341;//0x155
    public static final int CONTROL_MGR_GET_PARAMETER_VALUE = 346;//0x15a
    public static final String FREEMAN = "Freeman";
    /**
     * Negative sentinel, kept apart from the positive known device type below.
     */
    public static final int USB_DEVICE_TYPE_UNKNOWN = -101;
    public static final int USB_DEVICE_TYPE_FREEMAN = 101;
    public static final String ANC_MODE_WNR0 = "WNR0";
    public static final String CTRL = "CTRL";
    public static final String FREEMAN_KEY_STR = "FREEMAN";
    public static final String SMART_VOICE_PICKUP = "SVP";
    public static final String WHISPER_VOICE_PICKUP = "Whisper";
    public static final String ANC_MODE_ZWIS = "ZWIS";
    public static final String ANC_MODE_WNR1 = "WNR1";
    public static final String ANC_MODE_SVP0 = "SVP0";
    public static final String ANC_MODE_SVP1 = "SVP1";
    public static final String DISPLAYNAME_SVP0 = "SVP Disabled";
    public static final String DISPLAYNAME_SVP1 = "ANC Disabled";
    /**
     * Not final: these hold per-device state that any code can overwrite, so readers see whatever
     * was assigned last.
     */
    public static String CURRENT_DEVICE_VENDOR_ID = "";
    public static String CURRENT_DEVICE_PRODUCT_ID = "";
    /**
     * Order matches ANC_MODE_INDEX_AIRP through ANC_MODE_INDEX_CAFE, indices 0 to 4.
     */
    public static final String[] ANC_MODE_ARRAY =  {"AIRP", "METR", "OFFI", "OUTD","CAFE"};
    public static int EQ_FILTER_TYPE_TEST_VALUE = 0x03;
    /**
     * Success is 0 and each failure code is a distinct negative number from -1001 downward, so a
     * sign check separates success from failure.
     */
    public static final int RC_SUCCESS = 0;                            ///< !Operation was performed successfully
    public static final int RC_GENERIC_FAILURE = -1001;                    ///< !Operation has failed for some reason
    public static final int RC_DEVICE_NOT_FOUND = -1002;                    ///< !Device was not found

    public static final int RC_DEVICE_NOT_READY = -1003;                    ///< !Device is not ready to process requests

    public static final int RC_INVALID_INDEX = -1004;                    ///< !Invalid parameter index was given

    public static final int RC_INVALID_PARAMETER = -1005;                    ///< !Invalid parameter was specified by an API function (off range, wrong type, etc)

    public static final int RC_READ_ERROR = -1006;                    ///< !While reading data from device an error occurred

    public static final int RC_WRITE_ERROR = -1007;                    ///< !While writing data to device an error occurred

    public static final int RC_INVALID_FIRMWARE_IMAGE_FILE = -1008;          ///< !Firmware file verification has failed

    public static final int RC_FEATURE_NOT_IMPLEMENTED = -1009;

    public static final int AF_TUNING_MAX_GAIN = 40;
    public static final int ANC_TUNING_MAX_GAIN = 30;
    public static final int AF_TUNING_TYPE = 1;
    public static final int ANC_TUNING_TYPE = 0;
    public static final int ANC_LEVEL_MIN = 0;
    public static final int ANC_LEVEL_MAX = 3;
    /**
     * CommonUtil.getModeByIndex maps indices 0 to 3 back to mode codes; ANC_MODE_INDEX_CAFE has no
     * case there.
     */
    public static final int ANC_MODE_INDEX_AIRP = 0;
    public static final int ANC_MODE_INDEX_METR = 1;
    public static final int ANC_MODE_INDEX_OFFI = 2;
    public static final int ANC_MODE_INDEX_OUTD = 3;
    public static final int NOISE_REDUCTION_ZWIS = 6;
    //for MCA EMBCA
    public static final int DEFAULT_SAMPLERATE =48000;
    public static final int SAMPLERATE_96000 = 96000;
    public static final int SAMPLERATE_48000 = 48000;
    public static final int SAMPLERATE_44100 = 44100;
    //for MCA fieldtest
    public final static int F3_CUSTOM_EQ_BAND_INDEX_COUNT = 9;
    //for MCA
    public static final boolean IS_FIELD_TEST=false;
    public static final int MAX_TUNING_VALUE_Y = 6;
    /**
     * Derived from MAX_TUNING, so changing the maximum moves the minimum with it; the integer pair
     * below follows the same rule.
     */
    public static final double MIN_TUNING = (-MAX_TUNING);
    public static final int MIN_TUNING_VALUE_Y = -MAX_TUNING_VALUE_Y;
    //for all cases
    public static final int MAX_BAND_INDEX = 9;
    /**
     * Fractional bit count of the band-gain fixed-point format: CommonUtil multiplies linear gain
     * by 1 << 6 = 64 when encoding and divides by 2^6 when decoding.
     */
    public static final int point = 6;
    //arraylist
    public static final String[] ANC_MODES_FIELD_TEST_ARRAY = new String[]{CnxtUsbConstants.ANC_MODE_ZFT1, CnxtUsbConstants.ANC_MODE_ZFT2, CnxtUsbConstants.ANC_MODE_ZFT3, CnxtUsbConstants.ANC_MODE_ZFT4, CnxtUsbConstants.ANC_MODE_ZFT5, CnxtUsbConstants.ANC_MODE_ZFT6, CnxtUsbConstants.ANC_MODE_ZFT7, CnxtUsbConstants.ANC_MODE_ZFT8, CnxtUsbConstants.ANC_MODE_ZFT9, CnxtUsbConstants.ANC_MODE_ZFTA};
    public static final String ANC_MODE_ZFT1 = "ZFT1";
    public static final String ANC_MODE_ZFT2 = "ZFT2";
    public static final String ANC_MODE_ZFT3 = "ZFT3";
    public static final String ANC_MODE_ZFT4 = "ZFT4";
    public static final String ANC_MODE_ZFT5 = "ZFT5";
    public static final String ANC_MODE_ZFT6 = "ZFT6";
    public static final String ANC_MODE_ZFT7 = "ZFT7";
    public static final String ANC_MODE_ZFT8 = "ZFT8";
    public static final String ANC_MODE_ZFT9 = "ZFT9";
    public static final String ANC_MODE_ZFTA = "ZFTA";
    public static final String ANC_MODE_AIRP = "AIRP";
    public static final String ANC_MODE_METR = "METR";
    public static final String ANC_MODE_OFFI = "OFFI";
    public static final String ANC_MODE_OUTD = "OUTD";
    public static final String ANC_MODE_CAFE = "CAFE";
    /**
     * Pairs a rate code with its rate in Hz; codes 0 to 8 have the same values as FREQ8K through
     * FREQ384K below.
     */
    public static final int[][] SAMPLE_RATE_ARRAY = {{0, 8000}, {1, 16000},
            {2, 24000}, {3, 32000}, {4, 44000}, {5, 48000}, {6, 96000},
            {7, 192000}, {8, 384000}};
    //fw
    //these are ANC modes in fw for all field test
    public static final String ANC_MODE_AD00 = "AD00";
    public static final String ANC_MODE_AD01 = "AD01";
    public static final String ANC_MODE_AD02 = "AD02";
    public static final String ANC_MODE_AD03 = "AD03";
    public static final String ANC_MODE_AD04 = "AD04";
    public static final String ANC_MODE_AD05 = "AD05";
    /**
     * AD00 and AD01 share this text, and getModeDisplayName maps both codes to DISPLAYNAME_AD00.
     */
    public static final String DISPLAYNAME_AD00 = "ANC Enabled";
    public static final String DISPLAYNAME_AD01 = "ANC Enabled";
    public static final String DISPLAYNAME_AD02 = "ANC Enabled, AI Enabled, AI level is 0";
    public static final String DISPLAYNAME_AD03 = "ANC Enabled, AI Enabled, AI level is 1";
    public static final String DISPLAYNAME_AD04 = "ANC Enabled, AI Enabled, AI level is 2";
    public static final String DISPLAYNAME_AD05 = "ANC Enabled, AI Enabled, AI level is 3";
    public static final int FREQ8K = 0;
    public static final int FREQ16K = 1;
    public static final int FREQ24K = 2;
    public static final int FREQ32K = 3;
    public static final int FREQ441K = 4;
    public static final int FREQ48K = 5;
    public static final int FREQ96K = 6;
    public static final int FREQ192K = 7;
    public static final int FREQ384K = 8;
    public static final int FREQ882K = 9;
    public static final int FREQ176K = 17;
    /**
     * Indexed by rate code: positions 0 to 9 line up with FREQ8K through FREQ882K.
     */
    public static final int[] FREQ_SAMPLE_RATE = {8000, 16000, 24000, 32000, 44100, 48000, 96000, 192000, 384000, 88200, 176000};

    /**
     * Default coefficient set in which every coefficient except B0 is zero, plus a separate gain
     * value.
     */
    public static class DEFAULT_COEFFICIENT {
        public static final int A1 = 0;
        public static final int A2 = 0;
        public static final int B0 = 0x4000;
        public static final int B1 = 0x0;
        public static final int B2 = 0x0;
        public static final int Gain = 3;
    }

}
