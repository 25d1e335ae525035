/*
 * Sends the user to this app's system details settings page. It builds an
 * ACTION_APPLICATION_DETAILS_SETTINGS intent with a package: URI for the calling activity's
 * package, and starts it from that activity through one shared instance.
 */
package com.dalvoza.game980xsdk.sdk.overlay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 6.0 以下没有悬浮窗授权页面，打开本应用的设置页让用户开启
 */
public class OverlayWindowHelper {

    private static final OverlayWindowHelper instance = new OverlayWindowHelper();

    public static OverlayWindowHelper getInstance() {
        return instance;
    }

    public void requestPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
