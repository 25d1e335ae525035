/*
 * Decides whether the game can start. On Android M and later it checks three runtime permissions
 * and requests any that are missing. Once every permission is granted it opens SplashActivity and
 * finishes. If the user refuses, it shows a toast, opens this app's system settings page and
 * finishes. On older Android versions it goes straight to SplashActivity.
 */
package com.obletec.XyGame.twgp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

/**
 * 此Activity只是用于，动态获取权限后，继续执行其它流程
 */
public class RequestActivity extends Activity {

	private static final String TAG = "";

	private static final int OPEN_SET_REQUEST_CODE = 15;

	/**
	 * The same array is used both to check and to request, so grantResults in
	 * onRequestPermissionsResult come back in this order.
	 */
	private String[] PERMISSION = {"com.zenvodor.xiyou.tw.ProtectYouData","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runtime permission checks only exist from M onward, so on older versions the game starts
		// at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			initData();
		} else {
			startGame();
		}
	}

	/**
	 * 启动游戏
	 */
	private void startGame() {
        Intent mainIntent = new Intent(this, SplashActivity.class);
        startActivity(mainIntent);
        // Finishing removes this screen from the back stack, so Back from the splash does not
        // return here.
        finish();

	}

	private void initData() {
		// If even one of the three is missing, all three are requested under
		// OPEN_SET_REQUEST_CODE.
		if (lacksPermissions(PERMISSION) ) {
			Log.i("", "缺少权限去申请");
			ActivityCompat.requestPermissions(this, PERMISSION,
					OPEN_SET_REQUEST_CODE);
		} else {// 权限已经检查
			Log.i("", "已经全部打开权限");
			startGame();
		}
	}

	// 判断是否缺少权限
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				// Stops at the first denied permission. An empty argument list gives false,
				// meaning nothing is missing.
				return true;
			}
		}
		return false;
	}

	// 判断是否缺少权限
	public boolean lacksPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED;
	}

	// 权限回调结果
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		// An empty result array, which Android delivers when the request is interrupted, counts as
		// not granted.
		if (grantResults.length == 0) {
			return false;
		}
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Asks again only for this request code, and only while something is still missing.
		if ((requestCode == OPEN_SET_REQUEST_CODE && lacksPermissions(PERMISSION))) {
			Log.i("", "缺少权限去申请");
			ActivityCompat.requestPermissions(this, PERMISSION,
					OPEN_SET_REQUEST_CODE);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any other request code, or any single denial, falls through to the settings path below.
		if (requestCode == OPEN_SET_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
			Log.i("", "已经全部打开权限");
			startGame();
		} else {
			Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        intent.setData(Uri.parse("package:" + getPackageName()));
	        startActivity(intent);
	        // The activity ends here, so the check runs again only when this activity is launched
	        // again.
	        finish();
		}
	}
}
