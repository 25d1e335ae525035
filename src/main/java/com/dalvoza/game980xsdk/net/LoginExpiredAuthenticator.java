/*
 * OkHttp authenticator that closes all SDK activities, logs the user out and shows an expiry toast
 * on the UI thread. It then declines to retry, so OkHttp returns the original response, which
 * ApiCallback reports as an "HTTP <code>" failure.
 */
package com.dalvoza.game980xsdk.net;

import android.app.Activity;
import android.content.Context;

import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.util.ToastUtil;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * 尝试处理登录过期
 */

public class LoginExpiredAuthenticator implements Authenticator {

    private Context context;

    /**
     * authenticate casts this context to Activity, so it must be an Activity or the cast throws.
     */
    public LoginExpiredAuthenticator(Context context){
        this.context=context;
    }

    //当登录过期时弹出提示并且返回登录窗口
    @Override
    public Request authenticate(Route route, final Response response) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //退出所有Activity
                Game980SDKApplication.getInstance().finishAll();
                //注销登录
                GameSDKController.logout();
                //弹出toast提示
                ToastUtil.show(context,"登录已过期，请重新登录");
            }
        });
        // Returning null tells OkHttp not to retry, so the request ends with the response that was
        // challenged.
        return null;
    }
}
