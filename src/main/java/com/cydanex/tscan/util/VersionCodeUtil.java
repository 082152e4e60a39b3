/*
 * Reads this app's own package data through PackageManager: the version code and name from
 * PackageInfo, and the "CHANNEL" entry from the manifest meta-data. Each method catches
 * NameNotFoundException and returns 0 or an empty string instead.
 */
package com.cydanex.tscan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Version code, version name and channel, as the manifest gives them.
 */
public class VersionCodeUtil {

    public static int getVersionCodeUtil(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionNameUtil(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String channelName(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled. metaData is null when the
            // manifest declares none, which is why that case is checked before reading.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
