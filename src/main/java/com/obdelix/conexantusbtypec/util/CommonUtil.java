/*
 * Static helpers for the app's storage folders, version checks, value formatting and audio tuning
 * numbers, plus a small store of string maps in SharedPreferences. The string-map store keeps each
 * list under one key as a JSON array of objects: putStrMapList writes it, getStrMapList and
 * getMapKeyStrList read it, and deleteStrMapFromList reads, filters and writes it back. The folder
 * helpers all build on SD_PATH, so createAppDirFile and getFirmwareFilePath look in the same tree.
 */
package com.obdelix.conexantusbtypec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.obdelix.conexantusbtypec.common.ApplicationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
    public static final String APP_DIR_NAME = "CnxtUSBTypeC";
    public static final String AUDIO_RECORD_DIR_NAME = "AudioRecord";
    public static final String FIRMWARE_FILE_NAME = "Acme_CX20773_Cradle_Patch_21-0E-05_Rev_0105_NVM-catp_dp_00.02.05.00";
    public static final String FIRMWARE_UPDATE_DIR_NAME = "FirmwareUpdate";
    /**
     * Read once when the class loads; every folder path below is built from it.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().toString();
    public static String SHARED_PREFERENCE_PARAM = "SharedPrefsStrParam";
    private static final String TAG = CommonUtil.class.getSimpleName();
    /**
     * One shared buffer for getXmlDef, used only while holding its lock.
     */
    private static final TypedValue mTmpValue = new TypedValue();
    private static final String HOUR = "H";
    private static final String MINUTE = "M";
    private static final String SECOND = "S";

    private static final String divideStr = ",";

    /**
     * Null or empty input gives null, not an empty string. Each byte is masked to 0 to 255 and
     * padded to two lowercase hex digits, joined by commas: {0x0A, (byte) 0xFF} gives "0a,ff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 255;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            if (i == src.length - 1) {
                stringBuilder.append(hv);
            } else {
                stringBuilder.append(hv).append(",");
            }
        }
        return stringBuilder.toString();
    }

    public static boolean canUpdateApkVersion(int localAppVersionCode, int versionCode) {
        // True only when the local code is strictly lower, so equal codes mean no update.
        if (localAppVersionCode < versionCode) {
            Log.d(TAG, "canUpdateApkVersion: need to update app version");
            return true;
        }
        Log.d(TAG, "canUpdateApkVersion: current app version is the latest version");
        return false;
    }

    /**
     * Parts are compared as numbers, so "1.10" vs "1.9" gives 1; a part that is not an integer
     * makes parseInt throw NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {
        String[] version2Array;
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        int index = 0;
        int minLen = Math.min(version1Array.length, (version2Array = version2.split("\\.")).length);
        int diff = 0;
        // Stops at the first unequal part or when the shorter version runs out.
        while (index < minLen && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        if (diff != 0) {
            if (diff > 0) {
                return 1;
            }
            return -1;
        }
        // Extra parts count only if nonzero: "1.2.0" vs "1.2" gives 0, while "1.2.1" vs "1.2"
        // gives 1.
        for (int i = index; i < version1Array.length; i++) {
            if (Integer.parseInt(version1Array[i]) > 0) {
                return 1;
            }
        }
        for (int i2 = index; i2 < version2Array.length; i2++) {
            if (Integer.parseInt(version2Array[i2]) > 0) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Index 63 maps to the middle of the range; the int cast truncates toward zero and the final
     * round changes nothing.
     */
    public static int convertIndexToDBGain(int index, int filterType) {
        float dbsf;
        int dbs;
        switch (filterType) {
            case 0:
                // Maps index 0 to 126 onto -30 to 30: index 10 gives -53*30/63 = -25.2, truncated
                // to -25.
                dbsf = (((float) (index - 63)) * 30.0f) / 63.0f;
                dbs = (int) dbsf;
                break;
            case 1:
                // Maps index 0 to 126 onto -40 to 120, with 63 giving 40; any other filterType
                // gives 0.
                dbsf = (((float) ((index - 63) * 80)) / 63.0f) + 40.0f;
                dbs = (int) dbsf;
                break;
            default:
                dbs = 0;
                break;
        }
        return Math.round((float) dbs);
    }

    /**
     * Creates the app folder and its two subfolders if missing; mkdirs results are ignored and any
     * exception is only printed.
     */
    public static void createAppDirFile() {
        try {
            File filePath = new File(getAppDirPath());
            if (!filePath.exists()) {
                Log.d(TAG, "createAppDirFile: create APP_DIR_PATH");
                filePath.mkdirs();
            }
            File soundRecordFile = new File(getAppDirPath(), AUDIO_RECORD_DIR_NAME);
            if (!soundRecordFile.exists()) {
                Log.d(TAG, "createAppDirFile: create AUDIO_RECORD_PATH");
                soundRecordFile.mkdirs();
            }
            File firmwareFile = new File(getFirmwareDirPath());
            if (!firmwareFile.exists()) {
                Log.d(TAG, "createAppDirFile: create FIRMWARE_UPDATE_DIR_NAME");
                firmwareFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every map holding the key, not just the first, then writes the whole list back.
     */
    public static void deleteStrMapFromList(Context mContext, String listKey, String strMapKey) {
        List<Map<String, String>> myStrMapList = getStrMapList(mContext, listKey);
        for (int i = 0; i < myStrMapList.size(); i++) {
            if (myStrMapList.get(i).containsKey(strMapKey)) {
                myStrMapList.remove(i);
                // Steps back so the element shifted into slot i is checked too.
                i--;
            }
        }
        putStrMapList(mContext, listKey, myStrMapList);
    }

    public static String[] formatFrequency(int[] localFrequency) {
        String[] frequency = new String[localFrequency.length];
        for (int i = 0; i < localFrequency.length; i++) {
            if (localFrequency[i] >= 1000) {
                // Whole thousands drop the decimal: 1000 gives "1K", 1500 gives "1.5K", 999 stays
                // "999".
                frequency[i] = localFrequency[i] % 1000 == 0 ? (localFrequency[i] / 1000) + "K" : (((float) localFrequency[i]) / 1000.0f) + "K";
            } else {
                frequency[i] = localFrequency[i] + "";
            }
        }
        return frequency;
    }

    /**
     * Null on a null context, empty name or read error; every line, the last one too, ends with a
     * newline.
     */
    public static String geFileFromAssets(Context context, String fileName) {
        if (context == null || isEmpty(fileName)) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(context.getResources().getAssets().open(fileName));
             BufferedReader br = new BufferedReader(in)) {
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    return s.toString();
                }
                s.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppDirPath() {
        return new File(SD_PATH, APP_DIR_NAME).getAbsolutePath();
    }

    /**
     * Takes milliseconds; the hour shows only when nonzero: 3725000 gives "1:02:05", 65000 gives
     * "01:05".
     */
    public static String getFileTime(long time) {
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        long second = (time / 1000) % 60;
        long minute = ((time / 1000) / 60) % 60;
        long hour = (time / 1000) / 3600;
        stringBuilder.setLength(0);
        return hour > 0 ? formatter.format("%d:%02d:%02d", Long.valueOf(hour), Long.valueOf(minute), Long.valueOf(second)).toString() : formatter.format("%02d:%02d", Long.valueOf(minute), Long.valueOf(second)).toString();
    }

    public static String getFirmwareDirPath() {
        return new File(getAppDirPath(), FIRMWARE_UPDATE_DIR_NAME).getAbsolutePath();
    }

    /**
     * Returns the last plain file in listing order, or an empty string when the folder has only
     * subfolders or nothing.
     */
    public static String getFirmwareFilePath() {
        String path = "";
        for (File file : new File(getFirmwareDirPath()).listFiles()) {
            if (!file.isDirectory()) {
                path = file.getAbsolutePath();
            }
        }
        return path;
    }

    public static int getLocalAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        Log.d(TAG, "getVersionCode: " + versionCode);
        return versionCode;
    }

    public static List<String> getMapKeyStrList(Context mContext, String key) {
        List<String> strings = new ArrayList<>();
        // A missing key gives an empty string, which the JSONArray constructor rejects; the
        // exception is caught and an empty list comes back.
        String jsonStr = mContext.getSharedPreferences(SHARED_PREFERENCE_PARAM, 0).getString(key, "");
        try {
            JSONArray myJsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < myJsonArray.length(); i++) {
                // Collects the keys of every object in the stored array, in the order names()
                // returns them.
                JSONArray names = myJsonArray.getJSONObject(i).names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        strings.add(names.getString(j));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strings;
    }

    public static List<Map<String, String>> getStrMapList(Context mContext, String key) {
        List<Map<String, String>> localToneList = new ArrayList<>();
        String jsonStr = mContext.getSharedPreferences(SHARED_PREFERENCE_PARAM, 0).getString(key, "");
        // An empty or missing value gives an empty list; a parse error keeps the maps read before
        // it.
        if (!jsonStr.isEmpty()) {
            try {
                JSONArray myJsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < myJsonArray.length(); i++) {
                    JSONObject myStrMap = myJsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    JSONArray names = myStrMap.names();
                    if (names != null) {
                        for (int j = 0; j < names.length(); j++) {
                            String name = names.getString(j);
                            map.put(name, myStrMap.getString(name));
                        }
                    }
                    localToneList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return localToneList;
    }

    /**
     * Takes seconds: 3725 is formatted as "1:02:05", split on the colons and rejoined as
     * "1H02M05S". The fixed locale keeps the output the same on any device.
     */
    public static String getStringTime(int duration) {
        String mDuration = String.format(Locale.CHINA, "%01d:%02d:%02d", Integer.valueOf(duration / 3600), Integer.valueOf((duration % 3600) / 60), Integer.valueOf(duration % 60));
        String[] mDurations = mDuration.split(":");
        return mDurations[0] + HOUR + mDurations[1] + MINUTE + mDurations[2] + SECOND;
    }

    /**
     * The value is read as a complex dimension and truncated to int.
     */
    public static int getXmlDef(Context ctx, int id) {
        int xmlVal;
        TypedValue typedValue = mTmpValue;
        // Locking the shared buffer keeps two threads from overwriting each other's read.
        synchronized (typedValue) {
            ctx.getResources().getValue(id, typedValue, true);
            xmlVal = (int) TypedValue.complexToFloat(typedValue.data);
        }
        return xmlVal;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean performHapticFeedBack(View view) {
        return view.performHapticFeedback(0, 2);
    }

    /**
     * Each map becomes one JSON object in list order, stored as one string under the key.
     */
    public static void putStrMapList(Context mContext, String key, List<Map<String, String>> localToneList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < localToneList.size(); i++) {
            Set<Map.Entry<String, String>> entries = localToneList.get(i).entrySet();
            Iterator<Map.Entry<String, String>> iter = entries.iterator();
            JSONObject eachJsonObject = new JSONObject();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                try {
                    eachJsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonArray.put(eachJsonObject);
        }
        SharedPreferences.Editor edit = mContext.getSharedPreferences(SHARED_PREFERENCE_PARAM, 0).edit();
        edit.putString(key, jsonArray.toString());
        // commit writes at once, so a following getStrMapList sees the new list.
        edit.commit();
    }

    /**
     * Turns left and right volumes into a balance and a gain, measured against the custom gains in
     * ApplicationData. With both custom gains 0, left 3 and right 0 give gain 3 and balance 6/9 -
     * 1 = -0.33; a louder left gives a negative balance, a louder right a positive one.
     */
    public static double[] reverseTuningValue(double reverseVolumeLeft, double reverseVolumeRight) {
        double reverseVolumeLeftGain = ApplicationData.CustomGainLeft;
        double reverseVolumeRightGain = ApplicationData.CustomGainRight;
        double gain;
        double balance;
        if (reverseVolumeLeft > reverseVolumeRight) {
            gain = reverseVolumeLeft - reverseVolumeLeftGain;
            balance = ((6.0d - (reverseVolumeRightGain - reverseVolumeRight)) / (6.0d + gain)) - 1.0d;
        } else {
            gain = reverseVolumeRight - reverseVolumeRightGain;
            balance = 1.0d - ((6.0d - (reverseVolumeLeftGain - reverseVolumeLeft)) / (6.0d + gain));
        }
        // Returned in the order balance, then gain.
        return new double[]{balance, gain};
    }

    /**
     * Rounds half up to two decimals, then clamps to -6 to 6: 3.14159 gives 3.14, 7.5 gives 6.0.
     */
    public static float setTuningValueRange(float param) {
        BigDecimal bd = new BigDecimal((double) param);
        float paramFloat = bd.setScale(2, RoundingMode.HALF_UP).floatValue();
        if (6.0f <= paramFloat) {
            paramFloat = 6.0f;
        } else if (-6.0f >= paramFloat) {
            paramFloat = -6.0f;
        }
        return paramFloat;
    }

    /**
     * Splits a comma list into floats: "1.5,2,-3" gives {1.5, 2.0, -3.0}; a token that is not a
     * number throws NumberFormatException.
     */
    public static float[] transferSPToArray(String sp_param) {
        String[] localSPArray = sp_param.split(",");
        float[] localSPFloatArray = new float[localSPArray.length];
        for (int i = 0; i < localSPArray.length; i++) {
            localSPFloatArray[i] = Float.parseFloat(localSPArray[i]);
        }
        return localSPFloatArray;
    }
}
