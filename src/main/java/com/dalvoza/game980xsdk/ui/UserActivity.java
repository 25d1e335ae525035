/*
 * User-center screen that shows the account's ID, name, phone, email and point balance, and opens
 * the related sub-screens. onCreate builds the views once. Each onResume first paints whatever
 * LoginPrefs has cached for a logged-in user, then requests fresh data from the user-info endpoint
 * and repaints when it arrives. The last UserInfo shown is kept in a field and passed to the phone
 * and email screens. onCreate also logs the class-loader chain and the package and version names.
 */
package com.dalvoza.game980xsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ManifestUtil;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.StringMasker;

public class UserActivity extends TitleBarActivity {
	/**
	 * Holds the last user shown, set by showUserInfo or refreshUserInfo. It is read when the phone
	 * or email screen opens, so it can be null if neither has produced data yet.
	 */
	private UserInfo userInfo;
	private TextView idText;
	private TextView usernameText;
	private TextView phoneText;
	private TextView emailText;
	private TextView coinText;

	private ImageView changeNickView; // 修改昵称 ImageView
	private TextView switchAccountText;
	private LinearLayout phoneLayout, safeLayout, updateLayout, packageLayout, consumeLayout, realNameLayout;

	/**
	 * A null user is ignored, leaving the previous text and field as they were, so a failed or
	 * empty response does not blank the screen.
	 */
	private void showUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			this.userInfo = userInfo;
			idText.setText("ID-" + userInfo.getId());
			String username = userInfo.getUsername();
			String tel = userInfo.getTel();
			String email = userInfo.getEmail();
			double point=userInfo.getPoint();
			// The point value is a double, so a balance of 120 shows as "120.0".
			coinText.setText(""+point);
			// With no username, the unmasked phone number is shown as the name.
			if (!TextUtils.isEmpty(username))
				usernameText.setText(username);
			else
				usernameText.setText(tel);
			// The phone line shows the number masked through StringMasker. An empty number shows
			// the bind-phone prompt instead, and email falls back the same way.
			if (!TextUtils.isEmpty(tel))
				phoneText.setText(StringMasker.mask(tel));
			else
				phoneText.setText(getString(ResourceUtil.getStringId("game_sdk_item_bind_phone")));
			if (!TextUtils.isEmpty(email))
				emailText.setText(email);
			else
				emailText.setText(getString(ResourceUtil.getStringId("game_sdk_item_phone_email")));
		}
	}

	/**
	 * The fetch runs without a loading indicator, and failures are only logged, so the cached data
	 * painted by refreshUserInfo stays on screen.
	 */
	private void loadUserInfo() {
		String url = ApiUrls.USER_INFO_URL;
		ApiRequests.sendRequest(this, url, new ApiCallback<UserBean>() {

			@Override
			public void onSuccess(UserBean object) {
				handleResponse(object);
			}

			public void handleResponse(final UserBean object) {
				// If getData returns null, showUserInfo leaves the screen unchanged.
				showUserInfo(object.getData());
			}

			@Override
			public void onFailure(Exception exp) {
				Logger.getInstance().verbose("get_user_info:fail");
			}
		});
	}

	protected void initViews() {
		setTitle(ResourceUtil.getStringId("game_sdk_user_center"));
		showBottomLayout();
		changeNickView = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_change_iv"));
		changeNickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserActivity.this, ChangeNickNameActivity.class);
				startActivity(intent);
			}
		});
		phoneLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_phone_layout"));
		phoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserActivity.this, PhoneActivity.class);
				// Passing the object as an extra compiles only because UserInfo is Serializable or
				// Parcelable.
				intent.putExtra("user", userInfo);
				startActivity(intent);
			}
		});
		safeLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_safe_layout"));
		safeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserActivity.this, EmailActivity.class);
				intent.putExtra("user", userInfo);
				startActivity(intent);
			}
		});
		updateLayout = (LinearLayout)findViewById(ResourceUtil.getViewId("game_sdk_update_layout"));
		packageLayout = (LinearLayout)findViewById(ResourceUtil.getViewId("game_sdk_package_layout"));
		consumeLayout = (LinearLayout)findViewById(ResourceUtil.getViewId("game_sdk_consume_layout"));
		realNameLayout = (LinearLayout)findViewById(ResourceUtil.getViewId("game_sdk_real_name_layout"));
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserActivity.this, UpdatePwdActivity.class);
				startActivity(intent);
			}
		});
		packageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserActivity.this, PackageGiftActivity.class);
				startActivity(intent);
			}
		});
		consumeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserActivity.this, ConsumeActivity.class);
				startActivity(intent);
			}
		});
		realNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping real-name verification only shows a fixed not-yet-available toast.
				showToast("暂未开放");
			}
		});
		switchAccountText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_switch_account_tv"));
		switchAccountText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout runs before finish, so the user leaves this screen already signed out.
				GameSDKController.logout();
				finish();
			}
		});

		// These text views must be found here, because refreshUserInfo writes to them in onResume,
		// which runs after onCreate.
		coinText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_platform_coin"));
		idText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_user_id_tv"));
		usernameText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_user_tv"));
		phoneText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_phone_tv"));
		emailText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_email_tv"));
	}

	protected void refreshUserInfo() {
		// Cached data is shown only when LoginPrefs reports a login, but the network fetch runs
		// either way.
		if (LoginPrefs.isLoggedIn()) {
			userInfo = LoginPrefs.getUserInfo();
			showUserInfo(userInfo);
		}
		loadUserInfo();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayoutId("game_sdk_user_layout"));
		initViews();

		// Walks the parent chain and logs each loader with its 1-based depth until a loader has no
		// parent.
		ClassLoader classLoader = this.getClassLoader();
		if (classLoader != null) {
			int index = 1;
			Log.i("test", "[onCreate] classLoader " + index + " : " + classLoader.toString());
			while (classLoader.getParent() != null) {
				classLoader = classLoader.getParent();
				++index;
				Log.i("test", "[onCreate] classLoader " + index + " : " + classLoader.toString());
			}
		}
		// Logs the package and version names from both the activity and the application context,
		// so the two can be compared.
		String packageName = ManifestUtil.getPackageName(this);
		String appPackageName = ManifestUtil.getPackageName(getApplicationContext());
		String versionName = ManifestUtil.getVersionName(this);
		String appVersionName = ManifestUtil.getVersionName(getApplicationContext());
		Logger.getInstance().verbose("pck1:" + packageName);
		Logger.getInstance().verbose("pck2:" + appPackageName);
		Logger.getInstance().verbose("pck3:" + versionName);
		Logger.getInstance().verbose("pck4:" + appVersionName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume, not only in onCreate, makes edits made in the sub-screens
		// show when the user comes back.
		refreshUserInfo();
	}
}
