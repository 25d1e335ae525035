/*
 * Keeps one floating FloatView in the system window manager through static state.
 * createFloatWindow first tears down any earlier view, then builds overlay layout params and adds
 * a new view at the top-left corner. hide and show remove and re-add that same view, and the
 * attached flag records whether it is currently added. removeFloatWindowManager clears both the
 * view and the WindowManager reference, so show adds nothing until createFloatWindow runs again.
 */
package com.dalvoza.game980xsdk.controller;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.dalvoza.game980xsdk.sdk.widget.FloatView;
import com.dalvoza.game980xsdk.util.Logger;

/**
 * 功能：触屏精灵窗体管理器
 */
public class FloatWindowManager {
    /**
     * True while floatView is believed added; hide and show flip it, and it guards against adding
     * or removing twice.
     */
    private static boolean attached;
    private static FloatView floatView;
    private static LayoutParams layoutParams;
    private static WindowManager windowManager;

    private static void initWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public static void createFloatWindow(Context context) {
        //先销毁再创建
        removeFloatWindowManager();
        layoutParams = new LayoutParams();
        initWindowManager(context);
        floatView = new FloatView(context);
        // API 26 and above require TYPE_APPLICATION_OVERLAY for app overlay windows; both older
        // branches use TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //API26的新特性
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type = LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the game window behind it.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        //调用FloatView对象中的setParams()方法设置LayoutParams
        floatView.setParams(layoutParams);
        windowManager.addView(floatView, layoutParams);
        attached = true;
    }

    public static void hide() {
        boolean validAttach;
        // isAttachedToWindow exists only from API 19; below that the view is assumed attached.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            validAttach = floatView != null ? floatView.isAttachedToWindow() : false;
        } else {
            validAttach = true;
        }
        if (attached && validAttach &&
                windowManager != null) {
            windowManager.removeViewImmediate(floatView);
        } else {
            Logger.getInstance().verbose("mWindowManager null");
        }
        // Cleared even when nothing was removed, so a later show re-adds the view.
        attached = false;
    }

    public static void removeFloatWindowManager() {
        boolean attachedToWindow;
        if (floatView == null || windowManager == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            attachedToWindow = floatView.isAttachedToWindow();
        } else {
            attachedToWindow = true;
        }
        if (attached &&
                attachedToWindow
                && windowManager != null) {
            windowManager.removeView(floatView);
        }
        // Nulling windowManager means initWindowManager fetches it again on the next create.
        floatView = null;
        windowManager = null;
    }

    public static void reset() {
        if (floatView != null) {
            floatView.restorePosition();
        }
    }

    public static void show() {
        // Adds only when not already attached and a window manager is still held.
        if (!attached && windowManager != null) {
            windowManager.addView(floatView, layoutParams);
        }
        attached = true;
    }
}
