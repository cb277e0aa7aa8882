/*
 * Holds string constants for the remote firmware and app service: the base URL, endpoint paths to
 * append to it, query fragments, storage subfolders, download-state labels, a preference key and
 * firmware file suffixes grouped by device family.
 */
package com.obdelix.conexantusbtypec.common;

public class Config {
    public static final String SERVER_URL = "https://203.0.113.10:8080/venus";

    public static final String USER_LOGIN = "/users/mobile/login";
    public static final String USER_REGISTERE = "/users/mobile/register";
    public static final String GET_APK_VERSION_CODE = "/apk/getApkVersionCode";
    public static final String APK_VERSION_CODE_KEY = "apkVersionCode";


    public static final String GET_FW_LIST = "/fwfile/getFileList";
    /**
     * The URL ends at the suffix parameter, so a suffix constant follows it, then
     * GET_REQUEST_FW_VID and GET_REQUEST_FW_PID each followed by its value, e.g. SERVER_URL + this
     * + ".hid" + "&fwFileVid=" + vid + "&fwFilePid=" + pid.
     */
    public static final String GET_FW_LIST_BY_DEVICE_TYPE = "/fwfile/getFwListByID?fwFileNameSuffix=";
    public static final String GET_REQUEST_FW_VID = "&fwFileVid=";
    public static final String GET_REQUEST_FW_PID = "&fwFilePid=";

    /**
     * Both download paths end with an open query parameter, so the version code or firmware file
     * name must be appended.
     */
    public static final String APK_DOWNLOAD = "/apk/doDownload?apkVersionCode=";
    public static final String FW_DOWNLOAD = "/fwfile/doDownload?fwfilename=";


    /**
     * Subfolder names, each with leading and trailing slashes, for storing downloaded firmware and
     * app packages.
     */
    public static final String FW_DOWNLOAD_STORE_FILE_NAME = "/fwFile/";
    public static final String APK_DOWNLOAD_STORE_FILE_NAME = "/apk/";


    public static final String UNDOWNLOADED = "UnDownloaded";
    public static final String HASDOWNLOADED = "Downloaded";

    public static final String FW_FILE_STORAGE_PATH_KEY = "FwFileStoragePath";



    public static final String FW_FOR_FREEMAN_1_2 = ".ptc";
    public static final String FW_FOR_FREEMAN3 = ".hid";
    public static final String FW_FOR_WHEELER_1_2 = ".sfs";
    public static final String FW_FOR_ALL_DEVICE = "";
}
