/*
 * Static wrappers that persist and read the login state through PrefsHelper under the keys in
 * PrefKeys. The state covers the user info object, username, password, access token, role id, and
 * the login and auto-login flags. Most getters supply their own default when a key is missing.
 */
package com.dalvoza.game980xsdk.adapter2;

import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.util.PrefsHelper;

import static com.dalvoza.game980xsdk.adapter2.PrefKeys.*;

public class LoginPrefs {

    public static void saveUserInfo(UserInfo userInfo) {
        PrefsHelper.putObject(USER_INFO, userInfo);
    }

    public static void saveUsername(String username) {
        PrefsHelper.putString(USERNAME, username);
    }

    public static void saveAutoLogin(boolean autoLogin) {
        PrefsHelper.putBoolean(AUTO_LOGIN, autoLogin);
    }

    public static boolean isAutoLogin() {
        // Auto-login counts as on until it is explicitly saved as false, while isLoggedIn defaults
        // to false.
        return PrefsHelper.getBoolean(AUTO_LOGIN, true);
    }

    public static void savePassword(String password) {
        PrefsHelper.putString(PASSWORD, password);
    }

    public static void saveLogin(boolean login) {
        PrefsHelper.putBoolean(LOGIN, login);
    }

    public static boolean isLoggedIn() {
        return PrefsHelper.getBoolean(LOGIN, false);
    }

    public static String getUsername() {
        return PrefsHelper.getString(USERNAME, "");
    }

    public static void saveAccessToken(String token) {
        PrefsHelper.putString(ACCESS_TOKEN, token);
    }

    /**
     * Removes only the password key; the username and the login flag stay as they are.
     */
    public static void clearPassword() {
        PrefsHelper.remove(PASSWORD);
    }

    public static void saveRoleId(String roleId) {
        PrefsHelper.putString(ROLE_ID, roleId);
    }

    public static String getPassword() {
        return PrefsHelper.getString(PASSWORD, "");
    }

    public static String getAccessToken() {
        // Unlike the other string getters this passes no default, so a missing token yields
        // whatever PrefsHelper's one-argument getString returns.
        return PrefsHelper.getString(ACCESS_TOKEN);
    }

    public static UserInfo getUserInfo() {
        // Reads back the object stored by saveUserInfo, which PrefsHelper converts into a
        // UserInfo.
        return PrefsHelper.getObject(USER_INFO, UserInfo.class);
    }

    public static String getRoleId() {
        return PrefsHelper.getString(ROLE_ID, "");
    }
}
