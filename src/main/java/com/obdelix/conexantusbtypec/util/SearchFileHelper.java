/*
 * Finds firmware files for a device id in one of two ways: by listing the firmware directory and
 * keeping entries whose path contains an extension chosen by the id, or by querying the media
 * store's external file table with a LIKE filter on the stored path. Both return FirmwareFileBean
 * lists; only the media store query fills id and size. One shared instance and one Handler are
 * created lazily in static fields. A helper also turns milliseconds into a minutes:seconds string.
 */
package com.obdelix.conexantusbtypec.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.obdelix.conexantusbtypec.entity.FirmwareFileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchFileHelper {

    private static final String SEARCH_URI = "content://media/external/file";// 需要解析的Uri
    private static final String TAG = "SearchFileHelper";
    private Context mContext;
    private static SearchFileHelper mSearchFileHelper;
    private static Handler objHandler;

    public SearchFileHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 把录制或者播放的时间进行格式化，用 分:秒的格式展示
     *
     * @param time 整数值(毫秒) , 为录制多少时长 或者播放多少时长
     * @return
     */
    public static String formatTime(long time) {
        // The remainder is still in milliseconds. It is left-padded to five digits so its first
        // two characters are whole seconds. For example, 75300 gives "01" and "15300", so the
        // result is "01:15". For 3500, "3500" becomes "03500", giving "03". Minutes are not
        // wrapped into hours.
        String min = time / (1000 * 60) + "";
        String sec = time % (1000 * 60) + "";
        if (2 > min.length()) {
            min = "0" + time / (1000 * 60) + "";
        } else {
            min = time / (1000 * 60) + "";
        }

        if (4 == sec.length()) {
            sec = "0" + time % (1000 * 60) + "";
        } else if (3 == sec.length()) {
            sec = "00" + time % (1000 * 60) + "";
        } else if (2 == sec.length()) {
            sec = "000" + time % (1000 * 60) + "";
        } else if (1 == sec.length()) {
            sec = "0000" + time % (1000 * 60) + "";
        }
        return min + ":" + sec.trim().substring(0, 2);
    }

    private String getFormatName(String tempfName) {
        File file = new File(tempfName);
        return file.getName();
    }

    public static Handler getHandler() {
        if (null == objHandler) {
            // The no-argument Handler binds to the Looper of whichever thread calls this first.
            objHandler = new Handler();
        }
        return objHandler;
    }

    public static SearchFileHelper getSingleton(Context context) {
        if (null == mSearchFileHelper) {
            // Only the first Context is kept; later calls ignore their argument.
            mSearchFileHelper = new SearchFileHelper(context);
        }
        return mSearchFileHelper;
    }

    /**
     * 获取对应类型的文件
     *
     * @param deviceId
     * @return
     */
    public List<FirmwareFileBean> getFileDir(final int deviceId) {
        List<FirmwareFileBean> ret = new ArrayList<>();
        final String filePath = CommonUtil.getFirmwareDirPath();
        Log.d(TAG, "getFileDir: filePath= " + filePath);
        try {
            String deviceType = "";
            // Any other id leaves the type empty, and contains("") is true, so every directory
            // entry is returned.
            if (deviceId == 1001 || deviceId == 1002) {
                deviceType = ".ptc";
            } else if (deviceId == 1110) {
                deviceType = ".sfs";
            } else if (deviceId == 1003) {
                deviceType = ".hid";
            }
            final String type = deviceType;

            File dir = new File(filePath);
            // This is null when the directory is missing or unreadable, so the result is then an
            // empty list.
            File[] files = dir.listFiles();

            if (files != null) {
                for (final File file : files) {
                    FirmwareFileBean bean = new FirmwareFileBean();
                    // The match is a substring test on the full path, not a suffix test, so a
                    // directory whose name holds the extension also matches.
                    if (file.getPath().contains(type)) {
                        bean.setPath(file.getPath());
                        bean.setName(file.getName());
                        ret.add(bean);
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 查询指定的文件
     *
     * @return
     */
    public List<FirmwareFileBean> queryFirmwareFiles(int deviceId) {
        List<FirmwareFileBean> list = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore
                .Files.FileColumns.SIZE};
        String selection = "";
        switch (deviceId) {
            case 1110:
                selection = "_data like '%.sfs'";
                break;
            case 1001:
            case 1002:
                selection = "_data like '%.ptc' ";
                break;
            case 1003:
                selection = "_data like '%.hid'";
                break;
            default:
                // Unknown ids match .ptc and .sfs files but not .hid.
                selection = "_data like '%.ptc' OR _data like '%.sfs'";
                break;
        }
        Log.d(TAG, "queryFirmwareFiles: selection is  " + selection);
        // With no ASC or DESC given, rows come back in ascending order of modification time.
        Cursor cursor = mContext.getContentResolver().query(Uri.parse(SEARCH_URI), projection, selection, null, MediaStore
                .Files.FileColumns.DATE_MODIFIED);
        if (cursor != null) {
            // An empty result skips the loop, so an empty list is returned.
            if (cursor.moveToFirst()) {
                int indexId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int indexPath = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int indexSize = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                do {
                    String id = cursor.getString(indexId);
                    String path = cursor.getString(indexPath);
                    // The size is read as text and stored as a string.
                    String size = cursor.getString(indexSize);
                    FirmwareFileBean mVideo = new FirmwareFileBean();
                    mVideo.setId(id);
                    mVideo.setPath(path);
                    mVideo.setSize(size);
                    mVideo.setName(getFormatName(path));
                    list.add(mVideo);
                } while (cursor.moveToNext()); // 将光标移动到下一行,从而判断该结果集是否还有下一条数据,如果有则返回true,没有则返回false
            }
            cursor.close();
        }
        return list;
    }
}
