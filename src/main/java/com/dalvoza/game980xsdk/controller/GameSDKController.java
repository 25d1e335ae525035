/*
 * Static entry point the game calls for SDK setup, login, payment, role sync, exit and activity
 * lifecycle events. init and onCreate read manifest metadata into ApiUrls and set up image loading
 * and preferences. login shows GameSDKDialog, and on success it starts the floating window and
 * fetches the Google billing setup. pay and googlePay first post the order JSON, with channel_sn
 * added, to the unified order URL, then open a web pay page or start a Google purchase. Lifecycle
 * hooks forward to FloatActionController, and onActivityResult both retries the float start after
 * the overlay-permission screen and passes results to GooglePayManager.
 */
package com.dalvoza.game980xsdk.controller;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.bean.CheckPayResult;
import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.bean.PubilcKeyBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.bean.WapPayBean;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.callback.SyncUserListener;
import com.dalvoza.game980xsdk.googlepay.OnGooglePayListener;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.pay.GooglePayManager;
import com.dalvoza.game980xsdk.sdk.dialog.ExitDialog;
import com.dalvoza.game980xsdk.sdk.dialog.GameSDKDialog;
import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.ui.WapPayActivity;
import com.dalvoza.game980xsdk.util.ApkInfoReader;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ManifestUtil;
import com.dalvoza.game980xsdk.util.PrefsHelper;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKController {
    /**
     * Main-looper handler, created lazily by onActivityResult for its delayed permission check.
     */
    private static Handler handler;
    /**
     * Game's listener, set by setLoginListener; login and logout results are forwarded to it only
     * when it is non-null.
     */
    private static LoginCallBack loginCallBack;
    /**
     * Same code that FloatActionController.startMonkServer uses when opening overlay settings, so
     * onActivityResult can recognize that result.
     */
    private static int requestCode = 20000;
    /**
     * Login dialog currently shown; it is cleared on login success, and onConfigurationChanged
     * asks it to refresh its layout while it is set.
     */
    private static GameSDKDialog gameSDKDialog;

    private GameSDKController() {
    }

    private static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes; memory and disk caching are on
        // by default for every display.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context).diskCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    /**
     * Copies the app id, user token and user name metadata, plus the package name as USER_ID, into
     * ApiUrls. It returns false at the first empty value, and the values before it stay stored.
     * For example, a manifest without the user token sets APP_ID and then returns false, so
     * USER_NAME and USER_ID keep their previous values.
     */
    private static boolean loadSdkConfig(Context context) {
        String appid = ManifestUtil.getMetaData(context, ManifestUtil.KEY_APP_ID);
        String usertoken = ManifestUtil.getMetaData(context, ManifestUtil.KEY_USER_TOKEN);
        String username = ManifestUtil.getMetaData(context, ManifestUtil.KEY_USER_NAME);
        String packageName = ManifestUtil.getPackageName(context);
        if (TextUtils.isEmpty(appid)) {
            return false;
        } else {
            ApiUrls.APP_ID = appid;
        }
        if (TextUtils.isEmpty(usertoken)) {
            return false;
        } else {
            ApiUrls.USER_TOKEN = usertoken;
        }
        if (TextUtils.isEmpty(username)) {
            return false;
        } else {
            ApiUrls.USER_NAME = username;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            ApiUrls.USER_ID = packageName;
        }
        return true;
    }

    public static void checkPay(final Activity activity, final OnCheckPayResult callback) {
        // Runs on the UI thread; the request callback reports back through OnCheckPayResult as a
        // JSON string.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("package_name", ManifestUtil.getPackageName(activity));
                    ApiRequests.sendRequest(activity, ApiUrls.GAME_PAY_STATE_URL, jsonObject.toString(), new ApiCallback<CheckPayResult>() {

                        @Override
                        public void onFailure(Exception e) {
                            Logger.getInstance().error("checkPay_fail");
                            if (callback != null) {
                                Json<String> json = new Json<String>();
                                json.setRet(Json.CHECK_PAY_FAIL);
                                json.setMsg("失败");
                                json.setData("");
                                callback.onResult(json.toString());
                            }
                        }

                        @Override
                        public void onSuccess(CheckPayResult result) {
                            // A null result returns without calling callback, so the caller gets
                            // no answer in that case.
                            if (result == null) {
                                return;
                            }
                            if (callback != null) {
                                // The server success code is rewritten to Json.CHECK_PAY_SUCCESS
                                // before the result is serialized, so the caller sees the SDK's
                                // own code rather than the server's.
                                if (result.getRet() == ApiUrls.SUCCESS_CODE) {
                                    result.setRet(Json.CHECK_PAY_SUCCESS);
                                    callback.onResult(new Gson().toJson(result));
                                    Logger.getInstance().trace("checkPay_success");
                                } else {
                                    Json<String> json = new Json<String>();
                                    json.setRet(Json.CHECK_PAY_FAIL);
                                    json.setMsg("失败");
                                    json.setData("");
                                    callback.onResult(json.toString());
                                    Logger.getInstance().error("checkPay_fail");
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only shows the confirm dialog; the application exits when its exit button is clicked.
     */
    public static void exit(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExitDialog exitDialog = new ExitDialog(activity);
                exitDialog.setOnExitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Logger.getInstance().verbose("act_name:" + "test");
                        Game980SDKApplication.getInstance().exit();
                    }
                });
                exitDialog.show();
            }
        });
    }

    public static UserInfo getUser() {
        return LoginPrefs.getUserInfo();
    }

    public static void googlePay(final Activity activity, final String orderJson, final OnGooglePayListener payResultListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Malformed orderJson throws here, before any dialog appears, and is only
                    // printed by the catch below.
                    JSONObject jsonObject = new JSONObject(orderJson);
                    final LoadingDialog loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setMessage(activity.getString(ResourceUtil.getStringId("game_sdl_get_order_msg")));
                    loadingDialog.show();
                    // channel_sn is read from the APK and added to the order before it is sent.
                    jsonObject.put("channel_sn", ApkInfoReader.readApkInfo(activity));
                    ApiRequests.sendRequest(activity, ApiUrls.UNIFIED_ORDER_URL, jsonObject.toString(), new ApiCallback<WapPayBean>() {
                        @Override
                        public void onFailure(Exception e) {
                            loadingDialog.dismiss();
                            Logger.getInstance().error("get_order_fail");
                            e.printStackTrace();
                        }

                        @Override
                        public void onSuccess(WapPayBean response) {
                            if (response != null) {
                                if (response.getRet() == ApiUrls.SUCCESS_CODE) {
                                    Logger.getInstance().verbose("get_order_success");
                                    try {
                                        // orderJson is parsed again so bundle and out_trade_no
                                        // come from the game's input, not from the server
                                        // response; a missing key gives an empty string through
                                        // optString.
                                        JSONObject jsonObject = new JSONObject(orderJson);
                                        String productId = jsonObject.optString("bundle");
                                        String gameTradeNum = jsonObject.optString("out_trade_no");
                                        GooglePayManager.getInstance().startPurchase(activity, productId, gameTradeNum, payResultListener);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ToastUtil.show(activity, response.getMsg());
                                    Logger.getInstance().trace("error:" + response.getMsg());
                                }
                            }
                            // Dismissed for null, failed and successful responses alike.
                            loadingDialog.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The result of loadSdkConfig is ignored here; login calls it again and stops there if the
     * config is missing.
     */
    public static void init(Context context) {
        ResourceUtil.setContext(context);
        initImageLoader(context);
        PrefsHelper.init(context);
        loadSdkConfig(context);
    }

    /**
     * Fetches the billing public key and product list for this package, then hands both to
     * GooglePayManager before calling its init; a failed request is dropped without any report.
     */
    public static void initGooglePay(final Activity activity) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_name", ManifestUtil.getPackageName(activity));
            ApiRequests.sendRequest(activity, ApiUrls.GOOGLE_PAY_INFO_URL, jsonObject.toString(), new ApiCallback<PubilcKeyBean>() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(PubilcKeyBean payInfo) {
                    if (payInfo == null) {
                        return;
                    }
                    GooglePayManager.getInstance().setPublicKey(payInfo.getPublicKey());
                    List<String> list = new ArrayList<>();
                    // Each pay item's bundle becomes a product id.
                    for (PubilcKeyBean.PayItemsBean payItemsBean : payInfo.getPayItems()) {
                        Logger.getInstance().trace("pubilcKeyBean:" + payItemsBean.getBundle());
                        list.add(payItemsBean.getBundle());
                    }
                    GooglePayManager.getInstance().setProductIds(list);
                    GooglePayManager.getInstance().init(activity);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void login(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Config is reloaded on every login, so a missing manifest value shows an error
                // toast instead of the dialog.
                if (loadSdkConfig(activity.getApplicationContext())) {
                    gameSDKDialog = new GameSDKDialog();
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    gameSDKDialog.setLoginCallBack(new LoginCallBack() {
                        @Override
                        public void onLoginFailed() {
                            if (loginCallBack != null) {
                                loginCallBack.onLoginFailed();
                            }
                        }

                        @Override
                        public void onLoginSuccess(UserInfo userInfo) {
                            if (loginCallBack != null) {
                                loginCallBack.onLoginSuccess(userInfo);
                            }
                            // After forwarding success, starts the floating window or asks for
                            // overlay permission, then sets up Google Pay.
                            FloatActionController.getInstance().startMonkServer(activity);
                            initGooglePay(activity);
                            // Clearing the reference stops onConfigurationChanged from refreshing
                            // a finished dialog.
                            gameSDKDialog = null;
                        }

                        @Override
                        public void onLogout() {
                            if (loginCallBack != null) {
                                loginCallBack.onLogout();
                            }
                        }
                    });
                    gameSDKDialog.show(fragmentManager, "");
                } else {
                    ToastUtil.show(activity, "初始化失败，请检查AndroidMainfest.xml是否配置sdk参数");
                    Logger.getInstance().error("error_code:1001,msg:初始化失败，请检查AndroidMainfest.xml是否配置sdk参数");
                }
            }
        });
    }

    /**
     * Stops the float window and then notifies the game's listener.
     */
    public static void logout() {
        FloatActionController.getInstance().stopMonkServer();
        if (loginCallBack != null) {
            loginCallBack.onLogout();
        }
    }

    /**
     * The boolean returned is whatever GooglePayManager reports, for every request code including
     * 20000.
     */
    public static boolean onActivityResult(final Activity activity, final int requestCode, int resultCode, Intent data) {
        if (requestCode == GameSDKController.requestCode) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // The permission check runs 500 ms later on the main thread, after the return from the
            // settings screen. Below API 23 neither block inside runs, so the task does nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {// 6.0及以上
                        // Without overlay permission on API 23 and above, the task stops here
                        // after a toast, and the float window is not started.
                        boolean open = Settings.canDrawOverlays(activity);
                        Log.e("PermissionRequest", "open = " + open);
                        if (!open) {
                            Logger.getInstance().verbose("悬浮权限没有开启");
                            ToastUtil.show(activity, "悬浮权限没有开启");
                            return;
                        } else {
                            Logger.getInstance().verbose("悬浮权限已开启");
                            ToastUtil.show(activity, "悬浮权限已开启");
                        }
                    }
                    // Reached only when canDrawOverlays was true. The app-ops mode is then
                    // checked: MODE_ALLOWED or MODE_IGNORED starts the float window, while
                    // MODE_ERRORED only shows a toast.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && requestCode == GameSDKController.requestCode) {// 6.0及以上
                        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
                        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), activity.getPackageName());

                        if ((mode == AppOpsManager.MODE_ALLOWED) || (mode == AppOpsManager.MODE_IGNORED)) {
                            ToastUtil.show(activity, "悬浮权限已开启");
                            Logger.getInstance().verbose("悬浮权限已开启");
                            FloatActionController.getInstance().startMonkServer(activity);
                        } else if (mode == AppOpsManager.MODE_ERRORED) {
                            ToastUtil.show(activity, "悬浮权限没有开启");
                            Logger.getInstance().verbose("悬浮权限没有开启");
                        }
                        Log.e("PermissionRequest", "mode = " + mode);
                    }
                }
            }, 500);
        }
        return GooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity) {
        // Restores the float view position through the registered FloatCallBack, if one is set.
        FloatActionController.getInstance().reset();
        if (gameSDKDialog != null)
            gameSDKDialog.refreshLayout();
    }

    /**
     * Clears the stored login flag on each activity creation; restartMonkServer checks this flag.
     */
    public static void onCreate(Activity activity) {
        init(activity);
        LoginPrefs.saveLogin(false);
    }

    public static void onDestroy(Activity activity) {
        FloatActionController.getInstance().stopMonkServer();
    }

    /**
     * Pause and resume hide and show the float window through FloatActionController; with no
     * callback registered, resume tries restartMonkServer instead.
     */
    public static void onPause(Activity activity) {
        FloatActionController.getInstance().hide();
    }

    public static void onResume(Activity activity) {
        FloatActionController.getInstance().show(activity);
    }

    /**
     * Same order flow as googlePay, but a successful order opens WapPayActivity on the returned
     * pay URL.
     */
    public static void pay(final Activity activity, final String orderJson, final PayResultListener payResultListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(orderJson);
                    final LoadingDialog loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setMessage(activity.getString(ResourceUtil.getStringId("game_sdl_get_order_msg")));
                    loadingDialog.show();
                    jsonObject.put("channel_sn", ApkInfoReader.readApkInfo(activity));
                    Logger.getInstance().verbose("coin_json:" + jsonObject.toString());
                    ApiRequests.sendRequest(activity, ApiUrls.UNIFIED_ORDER_URL, jsonObject.toString(), new ApiCallback<WapPayBean>() {
                        @Override
                        public void onFailure(Exception e) {
                            loadingDialog.dismiss();
                            Logger.getInstance().error("get_order_fail");
                            e.printStackTrace();
                        }

                        @Override
                        public void onSuccess(WapPayBean response) {
                            if (response != null) {
                                if (response.getRet() == ApiUrls.SUCCESS_CODE) {
                                    Logger.getInstance().trace("get_order_success");
                                    String payUrl = response.getData().getPayUrl();
                                    // The listener is stored on WapPayActivity through a static
                                    // setter; only the URL goes in the intent, as the "web_url"
                                    // extra.
                                    WapPayActivity.setPayResultListener(payResultListener);
                                    Intent intent = new Intent(activity, WapPayActivity.class);
                                    intent.putExtra("web_url", payUrl);
                                    activity.startActivity(intent);
                                } else {
                                    ToastUtil.show(activity, response.getMsg());
                                    Logger.getInstance().trace("error:" + response.getMsg());
                                }
                            }
                            loadingDialog.dismiss();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the current user id and channel_sn to the login-log URL and only logs the outcome;
     * getUser() must return a user, because its id is read directly.
     */
    public static void pushLoginLog(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("memberid", getUser().getId());
            jsonObject.put("channel_sn", ApkInfoReader.readApkInfo(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is still sent if building the JSON failed, with whatever fields were added
        // before the failure.
        ApiRequests.sendRequest(context, ApiUrls.PUSH_LOGIN_LOG_URL, jsonObject.toString(), new ApiCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                Logger.getInstance().error("pushLoginLog_error");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Logger.getInstance().trace("pushLoginLog_success:" + response);
            }
        });
    }

    /**
     * Turns debug and error logging on or off together.
     */
    public static void setDebugMode(boolean debugMode) {
        Logger.debugEnabled = debugMode;
        Logger.errorEnabled = debugMode;
    }

    /**
     * Replaces any earlier listener; a null listener stops forwarding.
     */
    public static void setLoginListener(Activity activity, LoginCallBack loginListener) {
        loginCallBack = loginListener;
    }

    /**
     * Stores role_id locally, adds member_id and channel_sn, and posts the role JSON. Any
     * exception while parsing or while reading the user is caught below and reported through
     * onFailed.
     */
    public static void syncUserData(final Activity activity, final String roleJson, final SyncUserListener syncUserListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(roleJson);
                    LoginPrefs.saveRoleId(jsonObject.optString("role_id"));
                    // Concatenating with an empty string makes member_id a string value, whatever
                    // type getId returns.
                    jsonObject.put("member_id", "" + getUser().getId());
                    jsonObject.put("channel_sn", ApkInfoReader.readApkInfo(activity));
                    Logger.getInstance().verbose("syncUserData:" + jsonObject.toString());
                    ApiRequests.sendRequest(activity, ApiUrls.SYNC_ROLE_INFO_URL, jsonObject.toString(), new ApiCallback<String>() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.getInstance().error("sync_body:fail");
                            if (syncUserListener != null) {
                                syncUserListener.onFailed();
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (syncUserListener != null) {
                                syncUserListener.onSuccess(response);
                            }
                            Logger.getInstance().trace("sync_body_success:" + response);
                        }
                    });
                } catch (Exception e) {
                    if (syncUserListener != null) {
                        syncUserListener.onFailed();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives checkPay's outcome as a JSON string with ret set to Json.CHECK_PAY_SUCCESS or
     * Json.CHECK_PAY_FAIL.
     */
    public interface OnCheckPayResult {
        void onResult(String resultJson);
    }
}
