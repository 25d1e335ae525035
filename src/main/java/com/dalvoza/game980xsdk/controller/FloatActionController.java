/*
 * Singleton that starts, stops, shows, hides and resets the floating window. Start and stop go
 * straight to FloatWindowHelper, and start is gated by the overlay permission check. Show, hide
 * and reset go through a registered FloatCallBack when one is set. When no callback is registered,
 * show falls back to restartMonkServer. Without permission, startMonkServer opens the overlay
 * settings screen with request code 20000, which GameSDKController.onActivityResult watches for so
 * it can retry the start.
 */
package com.dalvoza.game980xsdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.floatwindow.FloatWindowHelper;
import com.dalvoza.game980xsdk.sdk.overlay.OverlayWindowHelper;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.OverlayPermissionUtil;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

public class FloatActionController {
    /**
     * Set by registerCallLittleMonk and null until then, so hide and reset do nothing before
     * registration.
     */
    private FloatCallBack callBack;

    private FloatActionController() {

    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class LittleMonkProviderHolder {
        private static final FloatActionController instance = new FloatActionController();
    }

    public static FloatActionController getInstance() {
        return LittleMonkProviderHolder.instance;
    }


    public void hide() {
        if (callBack != null) {
            callBack.hide();
        }
    }

    public void registerCallLittleMonk(FloatCallBack callBack) {
        this.callBack = callBack;
    }

    public void reset() {
        if (callBack != null) {
            callBack.reset();
        }
    }

    public void restartMonkServer(Activity activity) {

        if (OverlayPermissionUtil.hasPermission(activity)) {
            // Restarts only for a logged-in user on API levels below 23; on newer levels this path
            // does nothing even with permission.
            if (LoginPrefs.isLoggedIn() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Logger.getInstance().verbose("window manager 有权限");
                FloatWindowHelper.getInstance().start(activity);
            }
        }
    }

    public void show(Activity activity) {
        if (callBack == null) {
            restartMonkServer(activity);
        } else {
            callBack.show();
        }
    }

    public void startMonkServer(Activity activity) {

        if (OverlayPermissionUtil.hasPermission(activity)) {
            Logger.getInstance().verbose("window manager 有权限");
            FloatWindowHelper.getInstance().start(activity);
        } else {
            Logger.getInstance().verbose("window manager 无权限");
            ToastUtil.show(activity, ResourceUtil.getStringId("game_sdk_float_permission"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // 20000 matches GameSDKController.requestCode, so the settings result is handled
                // in GameSDKController.onActivityResult.
                activity.startActivityForResult(intent, 20000);
            } else {
                OverlayWindowHelper.getInstance().requestPermission(activity);
            }
        }
    }

    public void stopMonkServer() {
        FloatWindowHelper.getInstance().destroy();
    }

}
