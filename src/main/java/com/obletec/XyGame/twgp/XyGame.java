/*
 * Game activity that connects Lua game scripts to a login and payment SDK. Lua calls login,
 * logout, buy and the other overrides with a LuaMsgModel, and the Lua callback handles it carries
 * are kept in static fields. SDK listeners later use those handles to pass results back to Lua on
 * the GL thread. Buying first asks the SDK's checkPay, then picks between SDK payment and Google
 * Play billing. Lifecycle, configuration and activity-result events are forwarded to
 * GameSDKController.
 */
package com.obletec.XyGame.twgp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obletec.talkingdata.TalkingDataHelper;
import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.googlepay.GooglePayResult;
import com.dalvoza.game980xsdk.googlepay.OnGooglePayListener;
import com.dalvoza.game980xsdk.googlepay.Purchase;
import com.zenvodor.xym.tw.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.LuaMsgModel;
import org.cocos2dx.platform.PlatformActivity;
import org.cocos2dx.utils.PSLocalNotification;
import org.json.JSONException;
import org.json.JSONObject;

public class XyGame extends PlatformActivity {

	private static final String TAG = XyGame.class.getName();
	
	/**
	 * Static reference to the running instance, passed to every GameSDKController call and used by
	 * the exit listener.
	 */
	public static XyGame mXyGameActivity = null;
	/**
	 * Each handle is 0 until Lua registers a function, and the listeners skip the Lua call while
	 * it is still 0.
	 */
	private static int mLoginCallback = 0;
	private static int mLogoutCallback = 0;
	private static int mBuyItemCallback = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TalkingDataHelper.sActivity = this;

		mXyGameActivity = this;
		String ps_title = this.getResources().getString(R.string.app_name);
		PSLocalNotification.init(this, SplashActivity.class.getName(),ps_title,"icon");
		GameSDKController.init(this);
		GameSDKController.setDebugMode(true);
		GameSDKController.onCreate(this);
		GameSDKController.setLoginListener(mXyGameActivity, new LoginCallBack() {
			
			@Override
			public void onLoginSuccess(final UserInfo userInfo) {
				// The SDK reports on its own thread, so the Lua call is posted to the GL thread,
				// where the Lua bridge is called here.
				XyGame.this.runOnGLThread(new Runnable (){
					
					@Override
					public void run() {
						JSONObject ret = new JSONObject();
						try {
							// Lua receives a JSON string with "uid" and "session" keys, taken from
							// the SDK's id and access token.
							ret.put("uid", userInfo.getId());
							ret.put("session", userInfo.getAccess_token());
							if (mLoginCallback != 0) {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginCallback, ret.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
				});
				
			}
			
			@Override
			public void onLoginFailed() {
				// A failed login is reported through the logout handle with an empty string. Lua
				// gets no separate failure callback.
				if (mLogoutCallback !=0 ){
					XyGame.this.runOnGLThread(new Runnable (){
						
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutCallback, "");
						}
					});
					
				}
			}
			
			@Override
			public void onLogout() {
				if (mLogoutCallback !=0 ){
					XyGame.this.runOnGLThread(new Runnable () {
						
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutCallback, "");
							// After Lua is told, this switches to the UI thread to start
							// SplashActivity in a new task and then ends the process, so the game
							// restarts from the splash.
							XyGame.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Intent intent =new Intent(XyGame.this, SplashActivity.class);
							        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							        XyGame.this.startActivity(intent);
									android.os.Process.killProcess(android.os.Process.myPid());        //获取PID 
								}
							});
						}
					});
					
				}
			}
		});
		// Exiting from the GL view is handed to the SDK's exit flow.
		mXyGameActivity.getGLSurfaceView().registerExitGameListener(new Cocos2dxGLSurfaceView.ExitGameListener() {
			
			@Override
			public void onExitGame() {
				GameSDKController.exit(mXyGameActivity);
			}
		});
		
	}

	@Override
	protected void initSdk(LuaMsgModel luaMsgModel) {
		
	}
	/**
	 * 登录
	 * @param luaMsgModel
	 */
	@Override
	protected void login(LuaMsgModel luaMsgModel) {
		if (luaMsgModel != null) {
			// The handle is stored before login starts, so onLoginSuccess can find it. A null
			// model ignores the request.
			mLoginCallback = luaMsgModel.getLuaCallback();
			GameSDKController.login(mXyGameActivity);
		}
	}
	/**
	 * 注销登录
	 * @param luaMsgModel
	 */
	@Override
	protected void logout(LuaMsgModel luaMsgModel) {
		if (luaMsgModel != null) {
			mLogoutCallback = luaMsgModel.getLuaCallback();
			GameSDKController.logout();
		}
	}
	/**
	 * 设置登出回调
	 * @param luaMsgModel
	 */
	@Override
	protected void setLogoutCallback(LuaMsgModel luaMsgModel) {
		// Replaces any handle stored by logout. Both onLoginFailed and onLogout read this one
		// field.
		mLogoutCallback = luaMsgModel.getLuaCallback();
	}
	/**
	 * 提交角色扩展数据（上报）
	 * @param luaMsgModel
	 */
	@Override
	protected void submitExtendData(LuaMsgModel luaMsgModel) {
		System.out.println("开始上报数据");
		if (null != mXyGameActivity) {
			if (null != luaMsgModel) {
				String args = luaMsgModel.getArgs();
				System.out.println("args,," + args);
				if(args != null && args.length() > 0){ 
					try {
						JSONObject json = new JSONObject(args);
						// The args are parsed and then re-serialised, so text that is not valid
						// JSON is only printed as a stack trace and never sent.
						GameSDKController.syncUserData(mXyGameActivity, json.toString(),null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public static String getOutTradeNo() {
		 // Builds a 15-character order number: 10 digits of month, day, hour, minute and second,
		 // then the first 5 characters of a random int, which may start with a minus sign.
		 SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",Locale.getDefault());
		 Date date = new Date();
		 String key = format.format(date);
		 Random r = new Random();
		 key = key + r.nextInt();
		 key = key.substring(0, 15);
		 return key;
		}
	
	/**
	 * 商品购买
	 * @param luaMsgModel
	 */
	@Override
	protected void buy(LuaMsgModel luaMsgModel) {
		if (null != mXyGameActivity) {
			if (null != luaMsgModel) {
				mBuyItemCallback = luaMsgModel.getLuaCallback();
				final String args = luaMsgModel.getArgs();
				GameSDKController.checkPay(mXyGameActivity, new GameSDKController.OnCheckPayResult() {

					@Override
					public void onResult(String result) {
						Log.v("tag","checkPay:"+result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only a ret equal to CHECK_PAY_SUCCESS goes on to pay. Any other
							// value ends the purchase silently.
							int status = jsonObject.getInt("ret");
							if (status == Json.CHECK_PAY_SUCCESS) {
								int payState = jsonObject.getJSONObject("data").getInt("pay_state");
								// For these three package names, pay_state 0 uses SDK payment and
								// any other value uses Google Play billing. Every other package
								// always uses SDK payment.
								if (getPackageName().equals("com.zenvodor.xiyou.tw") || getPackageName().equals("com.zenvodor.xyzj.tw") || getPackageName().equals("com.zenvodor.xym.tw")) {
									if (payState == 0) {
										pay(args);
									} else {
										googlePayMoney(args);
									}
								} else {
									pay(args);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	/**
	 * SDK 支付接口
	 * @param args
	 */
    public void pay(String args){
		if(args != null && args.length() > 0){ 
			try {
				JSONObject json = new JSONObject(args);
				// JSONObject.put replaces any out_trade_no already in the args, so each attempt
				// gets a fresh order number.
				json.put("out_trade_no", getOutTradeNo());
				GameSDKController.pay(mXyGameActivity, json.toString(), new PayResultListener() {

					@Override
					public void onSuccess(String result) {
						// The outcome is only shown as a toast and logged. No Lua callback is made
						// here.
						toast("支付成功");
						Log.v("tag","pay_success_"+result);
					}

					@Override
					public void onFailed(String result) {
						Log.v("tag","pay_fail_"+result);
						toast("支付失败");
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * googlepay 支付
     * @param args
     */
    public void googlePayMoney(String args){
		if(args != null && args.length() > 0){ 
			try {
				JSONObject json = new JSONObject(args);
				json.put("out_trade_no", getOutTradeNo());
				GameSDKController.googlePay(mXyGameActivity, json.toString(), new OnGooglePayListener() {
					
					@Override
					public void onGooglePayListenerFinished(GooglePayResult result,
							Purchase purchase) {
						// The purchase JSON is read only on success, and failures log the result
						// message instead.
						if (result.isSuccess()) {
							toast("支付成功");
							Log.v("tag","googlePay success:"+purchase.getOriginalJson());
						} else {
							toast("支付失败");
							Log.v("tag","googlePay fail:"+result.getMessage());
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
    private void toast(String msg) {
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The manifest keeps orientation changes in this activity: the SDK re-lays its views.
		GameSDKController.onConfigurationChanged(this);
	}

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the newest intent delivered to this existing instance.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameSDKController.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSDKController.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameSDKController.onDestroy(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// The SDK sees the result first, and only results it did not handle reach the default
		// Activity handling.
		boolean handled = GameSDKController.onActivityResult(this, requestCode, responseCode, data);
		if (!handled) {
			super.onActivityResult(requestCode, responseCode, data);
		} else {
            Log.d("GOOGLE_PAY", "onActivityResult handled by IABUtil.");
     }
  }
}
