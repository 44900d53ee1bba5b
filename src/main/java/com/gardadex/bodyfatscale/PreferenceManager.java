/*
 * Static wrappers over SPUtils that keep three values about an app update download in the
 * preferences file named download. The values are the download id, the new version name, and a
 * flag for whether the new APK is still downloading. Every call goes through the application
 * context.
 */
package com.gardadex.bodyfatscale;

import android.content.Context;

import com.gardadex.common.Utils.SPUtils;

/**
 * SharedePreference统一管理类
 */

public class PreferenceManager {
    public static final String XML_FILE_DOWNLOAD = "download";

    private static final String DOWNLOAD_ID = "download_id";

    private static final String NEW_DOWNLOAD_VERSION_NAME = "new_version_name";

    public static final String IS_DOWNLOADING_NEW_APK = "is_downloading";//标识是否有新版本apk在下载

    /**
     * Returns 0 when no id has been stored. The result is cast to long, so the stored value must
     * be a long.
     */
    public static long getDownLoadId(Context context) {
        long downLoadId = (long) SPUtils.getParam(XML_FILE_DOWNLOAD, context.getApplicationContext(), DOWNLOAD_ID, 0L);
        return downLoadId;
    }

    public static void setDownloadId(Context context, long id) {
        SPUtils.setParam(XML_FILE_DOWNLOAD, context.getApplicationContext(), DOWNLOAD_ID, id);
    }

    /**
     * Returns an empty string when no version name has been saved.
     */
    public static String getVersionName(Context context) {
        String version = (String) SPUtils.getParam(XML_FILE_DOWNLOAD, context.getApplicationContext(), NEW_DOWNLOAD_VERSION_NAME, "");
        return version;

    }

    public static void setVersionName(Context context, String versionName) {
        SPUtils.setParam(XML_FILE_DOWNLOAD, context.getApplicationContext(), NEW_DOWNLOAD_VERSION_NAME, versionName);
    }

    public static void setIsDownloadingNewApk(Context context, boolean isDownloading) {
        SPUtils.setParam(XML_FILE_DOWNLOAD, context.getApplicationContext(), IS_DOWNLOADING_NEW_APK, isDownloading);
    }

    /**
     * Defaults to false, so a missing entry reads as not downloading.
     */
    public static boolean getIsDownloadingNewApk(Context context){
       return (boolean) SPUtils.getParam(XML_FILE_DOWNLOAD,context.getApplicationContext(),IS_DOWNLOADING_NEW_APK,false);
    }

}
