/*
 * Preference key names under which LoginPrefs stores the login-related values.
 */
package com.dalvoza.game980xsdk.adapter2;

/**
 * 登录的Prefs参数
 */
public class PrefKeys {
	/**
	 * The keys must stay distinct; renaming one leaves values saved under the old name
	 * unreachable.
	 */
	public static final String USERNAME     = "game_sdk_username";
	public static final String PASSWORD     = "game_sdk_password";
	public static final String ACCESS_TOKEN = "game_sdk_access_token";
	public static final String USER_INFO    = "game_sdk_user_info";

	// 登录状态
	public static final String LOGIN = "game_sdk_login";

	// 自动登录
	public static final String AUTO_LOGIN = "game_sdk_auto_login";

	// 角色id
	public static final String ROLE_ID = "game_sdk_ROLE_ID";
}
