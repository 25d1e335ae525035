/*
 * Reports whether the app may draw overlays: true below API 23 (M), otherwise whatever
 * Settings.canDrawOverlays answers.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限检查：6.0 以下安装时即授予
 */
public class OverlayPermissionUtil {

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
