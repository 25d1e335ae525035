/*
 * Bridges calls from Lua game scripts to Android-side platform hooks, and also sets up the game's
 * GL view and desktop shortcuts. Lua calls the static sendMsgToJava with a message code, a Lua
 * function handle and a parameter string. It stores the handle for that code in mLuaMsgCallbacks
 * and posts a Message to mLuaMsgHandler. The handler wraps the message in a LuaMsgModel and
 * dispatches by code to a protected hook, and every hook is empty here so a subclass can override
 * the ones it supports. onCreate must run first because it sets the static instance and creates
 * the handler, and onDestroy releases every stored Lua handle.
 */
package org.cocos2dx.platform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;
import org.cocos2dx.utils.PSVideoView;

public abstract class PlatformActivity extends Cocos2dxActivity {

    private static final String TAG = PlatformActivity.class.getSimpleName();

    /**
     * Message codes shared with the Lua side; each value selects one case of the handler switch,
     * and a code outside this set is only logged.
     */
    public static final int MSG_INIT = 1;
    public static final int MSG_LOGIN = 2;
    public static final int MSG_BUY = 3;
    public static final int MSG_LOGOUT = 4;
    public static final int MSG_SUBMIT_EXTEND_DATA = 5;
    public static final int MSG_SET_LOGOUT_CALLBACK = 6;
    public static final int MSG_GET_SDK_EXTRA_DATA = 7;
    public static final int MSG_CREATE_ROLE = 8;

    public static final int MSG_ANTI_ADDICTION_QUERY = 9;
    public static final int MSG_REAL_NAME_REGISTER = 10;

    public static final int MSG_BIND_ACCOUNT = 11;
    public static final int MSG_OPEN_FEEDBACK = 12;
    public static final int MSG_SHOW_AD = 13;

    public static final int MSG_SHARE_SNS = 14;
    public static final int MSG_TRACK_EVENT = 15;

    /**
     * Set in onCreate and never cleared here, so it points to the most recently created instance;
     * sendMsgToJava drops messages while it is null.
     */
    private static PlatformActivity sPlatformActivity;

    public static PlatformActivity getPlatformActivity() {
        return sPlatformActivity;
    }

    private Handler mLuaMsgHandler;

    /**
     * Maps a message code to the Lua function handle to call back; 0 means no handle, which
     * matches what SparseIntArray.get returns for a missing key.
     */
    private final SparseIntArray mLuaMsgCallbacks = new SparseIntArray();

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sPlatformActivity = this;
        checkApiCompatibility(Build.VERSION.SDK_INT);

        // Created during onCreate on the main thread, so messages from sendMsgToJava are handled
        // on that thread's looper in the order they were sent.
        mLuaMsgHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // A null obj becomes an empty string, so hooks never receive null params.
                String params = msg.obj == null ? "" : (String) msg.obj;

                Log.d(TAG, "lua msg handler: " + msg.what + ", " + msg.arg1 + ", " + params);

                LuaMsgModel model = new LuaMsgModel(msg.what, msg.arg1, params);

                switch (msg.what) {
                case MSG_INIT:
                    initSdk(model);
                    break;

                case MSG_LOGIN:
                    login(model);
                    break;

                case MSG_BUY:
                    buy(model);
                    break;

                case MSG_LOGOUT:
                    logout(model);
                    break;

                case MSG_SUBMIT_EXTEND_DATA:
                    submitExtendData(model);
                    break;

                case MSG_SET_LOGOUT_CALLBACK:
                    setLogoutCallback(model);
                    break;

                case MSG_GET_SDK_EXTRA_DATA:
                    getSdkExtraDataCallback(model);
                    break;

                case MSG_CREATE_ROLE:
                    getCreateRole(model);
                    break;

                case MSG_ANTI_ADDICTION_QUERY:
                    antiAddictionQuery(model);
                    break;

                case MSG_REAL_NAME_REGISTER:
                    realNameRegister(model);
                    break;

                case MSG_BIND_ACCOUNT:
                    bindAccount(model);
                    break;

                case MSG_OPEN_FEEDBACK:
                    openFeedback(model);
                    break;

                case MSG_SHOW_AD:
                    showAd(model);
                    break;

                case MSG_SHARE_SNS:
                    shareSns(model);
                    break;

                case MSG_TRACK_EVENT:
                    trackEvent(model);
                    break;
                default:
                    Log.e(TAG, "not support msg : " + msg.what);
                    break;
                }
            }

        };


        PSNative.init(this);
        PSNetwork.init(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        PSVideoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PSVideoView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every Lua function handle still held, so none outlives the activity.
        clearLuaMsgCallbackMap();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        LuaGLSurfaceView view = new LuaGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer; the arguments are red, green, blue, alpha, depth and stencil sizes.
        view.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        // A null or empty message, which is what the default getExitMsg returns, makes the view
        // show its built-in prompt on the first back press.
        view.setExitMsg(getExitMsg());
        return view;
    }

    /**
     * Subclasses override this to supply the back-key exit prompt; it is read once, when the view
     * is created.
     */
    protected String getExitMsg() {
        return null;
    }

    /**
     * Replaces any handle already stored for msg and releases the old one first; passing 0 only
     * clears the entry. Example: registering 7 and then 9 for code 2 releases 7 and leaves 9
     * stored.
     */
    public void addLuaMsgCallback(int msg, int callback) {
        removeLuaMsgCallback(msg);
        if (callback != 0) {
            mLuaMsgCallbacks.put(msg, callback);
        }

    }

    public void removeLuaMsgCallback(int msg) {
        // get returns 0 for a missing code, so an absent entry skips both the release and the
        // delete.
        int callback = mLuaMsgCallbacks.get(msg);
        if (callback != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            mLuaMsgCallbacks.delete(msg);
        }

    }

    private void clearLuaMsgCallbackMap() {
        // Releases each stored handle before emptying the map; no entry is 0, because
        // addLuaMsgCallback never stores 0.
        for (int i = 0; i < mLuaMsgCallbacks.size(); i++) {
            int callback = mLuaMsgCallbacks.valueAt(i);
            if (callback != 0) {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        }
        mLuaMsgCallbacks.clear();
    }

    @SuppressLint("InlinedApi")
    protected void checkApiCompatibility(final int sdkVersion) {

        if (sPlatformActivity != null && sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            sPlatformActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * msg arrives as a float and is truncated to int, so 3.0 becomes MSG_BUY. The callback is
     * registered before the message is posted, and it also travels in arg1.
     */
    public static void sendMsgToJava(float msg, int callback, String params) {

        PlatformActivity activity = getPlatformActivity();
        if (activity != null) {
            activity.addLuaMsgCallback((int) msg, callback);
            Message m = Message.obtain();
            m.what = (int) msg;
            m.arg1 = callback;
            m.obj = params;
            activity.mLuaMsgHandler.sendMessage(m);
        }
    }


    /**
     * Called on the main thread by the handler, one hook per message code; all hooks do nothing
     * here.
     */
    protected void initSdk(LuaMsgModel model) {
    }

    protected void login(LuaMsgModel model) {
    }

    protected void buy(LuaMsgModel model) {
    }

    protected void logout(LuaMsgModel model) {
    }

    protected void submitExtendData(LuaMsgModel model) {
    }

    protected void setLogoutCallback(LuaMsgModel model) {
    }

    protected void getSdkExtraDataCallback(LuaMsgModel model) {
    }

    protected void getCreateRole(LuaMsgModel model) {
    }

    protected void antiAddictionQuery(LuaMsgModel model) {
    }

    protected void realNameRegister(LuaMsgModel model) {
    }

    protected void bindAccount(LuaMsgModel model) {
    }

    protected void openFeedback(LuaMsgModel model) {
    }

    protected void showAd(LuaMsgModel model) {
    }

    protected void shareSns(LuaMsgModel model) {
    }

    protected void trackEvent(LuaMsgModel model) {
    }

    /**
     * Treats null and zero-length strings the same way; a string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }


    /**
     * 创建桌面快捷方式
     * @param shortcutName  快捷方式名
     * @param iconResId 快捷方式图标资源
     * @param startClassName    快捷方式启动的类
     */
    protected void addShortcut(String shortcutName, int iconResId, String startClassName) {
        // Sends the launcher's install-shortcut broadcast; duplicate set to false asks the
        // launcher not to add a second shortcut with the same name.
        Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        addShortcut.putExtra("duplicate", false);
        // 快捷方式名
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(getApplicationContext(), iconResId);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        
        // 要启动的程序Inentent
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        // The shortcut launches startClassName inside this app with ACTION_MAIN.
        launcherIntent.setClassName(getApplicationContext(), startClassName);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        
        // 添加快捷方式的广播，会有系统接收这个广播并创建快捷方式
        sendBroadcast(addShortcut);
    }

    /**
     * 删除桌面快捷方式
     * @param shortcutName  快捷方式名
     * @param startClassName    快捷方式启动的类
     */
    protected void delShortcut(String shortcutName, String startClassName) {

        // The launcher finds the shortcut to remove by its name and launch intent, so both must
        // equal what addShortcut used.
        Intent delShortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        
        // 快捷方式名
        delShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        
        // 要启动的程序Inentent
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.setClassName(getApplicationContext(), startClassName);
        delShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);

        // 删除快捷方式的广播，会有系统接收这个广播并删除快捷方式
        sendBroadcast(delShortcut);
    }
    
}
