/*
 * Keeps one shared Toast and reuses it, so repeated calls change the text of that one toast
 * instead of queuing new ones. It is created from the application context on first use. Later
 * calls only update its text and reset the short duration, and cancel dismisses it.
 */
package com.dalvoza.game980xsdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 避免收到弹出Toast
 */

public class ToastUtil {

    private static Toast toast;

    /**
     * 取消当前的Toast
     */
    public static void cancel() {
        if (toast != null)
            toast.cancel();
    }

    /**
     * 弹出toast
     */
    public static void show(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 弹出toast
     */
    public static void show(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

}
