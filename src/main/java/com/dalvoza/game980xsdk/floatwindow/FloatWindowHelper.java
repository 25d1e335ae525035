/*
 * Lazily created singleton that connects an Activity to the floating window. start registers this
 * object with FloatActionController as its FloatCallBack and then builds the window. The hide,
 * reset and show callbacks forward straight to the matching static FloatWindowManager calls, and
 * destroy removes the window.
 */
package com.dalvoza.game980xsdk.floatwindow;

import android.app.Activity;

import com.dalvoza.game980xsdk.controller.FloatActionController;
import com.dalvoza.game980xsdk.controller.FloatCallBack;
import com.dalvoza.game980xsdk.controller.FloatWindowManager;

public class FloatWindowHelper implements FloatCallBack {

    public static FloatWindowHelper instance;

    public static FloatWindowHelper getInstance() {
        if (instance == null) {
            instance = new FloatWindowHelper();
        }
        return instance;
    }

    private void createWindow(Activity activity) {
        FloatWindowManager.createFloatWindow(activity);
    }

    public void start(Activity activity) {
        // Registration happens before the window is built, so the controller already holds this
        // callback by the time the window exists.
        FloatActionController.getInstance().registerCallLittleMonk(this);
        createWindow(activity);
    }

    public void destroy() {
        FloatWindowManager.removeFloatWindowManager();
    }

    @Override
    public void hide() {
        FloatWindowManager.hide();
    }

    @Override
    public void reset() {
        FloatWindowManager.reset();
    }

    @Override
    public void show() {
        FloatWindowManager.show();
    }
}
