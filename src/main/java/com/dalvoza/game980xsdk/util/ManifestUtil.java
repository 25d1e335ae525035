/*
 * Reads settings and app identity for the context's own package from the package manager:
 * meta-data values by key, the package name and the versionName. If the package lookup fails, the
 * stack trace is printed and getMetaData returns null while getVersionName returns an empty
 * string.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中配置的 SDK 参数和应用信息
 */
public class ManifestUtil {

    public static final String KEY_APP_ID = "GAME980X_APP_ID";

    public static final String KEY_USER_TOKEN = "GAME980X_USER_TOKEN";

    public static final String KEY_USER_NAME = "GAME980X_USER_NAME";

    /**
     * application 下的 meta-data，数字也按字符串返回；没有配置时返回 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns any type, so an integer meta-data value such as 1001 comes back
            // as "1001" through String.valueOf; a missing bundle or key gives null.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
