/*
 * Receives the login outcome, the user on success, and logout notices.
 */
package com.dalvoza.game980xsdk.callback;

import com.dalvoza.game980xsdk.bean.UserInfo;

public interface LoginCallBack {
    void onLoginFailed();

    void onLoginSuccess(UserInfo userInfo);

    void onLogout();
}
