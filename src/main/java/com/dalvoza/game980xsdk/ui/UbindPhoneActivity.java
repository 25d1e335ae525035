/*
 * Unbinds the phone number from the account passed in the "user" extra, after verifying a code
 * sent to that number. onCreate builds the views, then initCountdown creates the tick handler,
 * reads the user and at once requests a code, so the first code arrives without a tap. A
 * successful code request shows a tip with the masked number and starts a 60-second countdown on
 * the send button. The unbind request sends the stored number, the typed code and an "unbindtel"
 * scenario. On success the returned user data is saved and UserActivity is brought forward with
 * CLEAR_TOP.
 */
package com.dalvoza.game980xsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.StringMasker;
import com.dalvoza.game980xsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑手机
 */
public class UbindPhoneActivity extends TitleBarActivity {
    /**
     * Length of the resend lockout in one-second ticks, and the value countdown is reset to.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private TextView sendCodeButton;
    private EditText smsCodeEdit;
    private TextView unbindButton;
    private TextView tipText;

    private UserInfo userInfo;
    private Handler countdownHandler;
    /**
     * Seconds left before another code can be requested; after a request succeeds, only the
     * handler changes it.
     */
    private int countdown = COUNTDOWN_SECONDS;
    //获取验证码
    private void requestSmsCode(String tel) {
        showLoading();
        // Disabled before sending so that repeated taps cannot start overlapping requests. It is
        // re-enabled on failure, on a rejected reply, or when the countdown ends.
        sendCodeButton.setClickable(false);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.sendRequest(this, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ApiCallback<VerifyBean>() {
            @Override
            public void onSuccess(VerifyBean verify) {
                handleVerifyResult(verify);
            }

            @Override
            public void onFailure(Exception failureException) {
                hideLoading();
                sendCodeButton.setClickable(true);
            }
        });
    }

    //处理获取验证码结果
    private void handleVerifyResult(VerifyBean verifyBean) {
        hideLoading();
        if (verifyBean.getRet() == ApiUrls.SUCCESS_CODE) {
            // The tip names where the code went, with the number masked by StringMasker; it is
            // shown both as a toast and as a lasting label.
            String tip = String.format(getString(ResourceUtil.getStringId("game_sdk_get_phone_tip")), StringMasker.mask(userInfo.getTel()));
            showToast(tip);
            tipText.setText(tip);
            tipText.setVisibility(View.VISIBLE);
            sendCodeButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
            sendCodeButton.setText(""+ countdown);

            // Starts the tick loop on countdownHandler, which must already exist. initCountdown
            // creates it before making the first request.
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            String msg = verifyBean.getMsg();
            ToastUtil.show(UbindPhoneActivity.this, "" + msg);
            sendCodeButton.setClickable(true);
        }
    }

    //初始化视图
    private void initViews() {
        smsCodeEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_sms_et"));
        sendCodeButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_sms_tv"));
        tipText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_sms_tip_tv"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the user extra there is no number to send to, so the tap does nothing.
                if (userInfo != null) {
                    requestSmsCode(userInfo.getTel());
                }
            }
        });

        unbindButton = (TextView)findViewById(ResourceUtil.getViewId("game_sdk_unbind_tv"));
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindPhone();
            }
        });
    }

    //解绑手机
    private void unbindPhone() {
        String codeStr = smsCodeEdit.getText().toString();
        // Only the code is checked, because the number comes from userInfo and not from an input
        // field.
        if (TextUtils.isEmpty(codeStr)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the bound number from the intent extra, not user input, together with the
            // typed code.
            jsonObject.put("tel", userInfo.getTel());
            jsonObject.put("scenario", "unbindtel");
            jsonObject.put("code", codeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.sendRequest(this, ApiUrls.UNBIND_INFO_URL, jsonObject.toString(), new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                handleUnbindResult(userBean);
            }

            @Override
            public void onFailure(Exception failureException) {
                Logger.getInstance().verbose("unbind_tel:fail");
                hideLoading();
                showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_fail")));
            }
        });
    }

    //处理解绑结果
    private void handleUnbindResult(UserBean userBean) {
        hideLoading();
        // On success the server's updated user data is saved before navigating away.
        if (userBean.getRet() == ApiUrls.SUCCESS_CODE) {
            LoginPrefs.saveUserInfo(userBean.getData());
            showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_success")));
            Intent intent = new Intent();
            intent.setClass(UbindPhoneActivity.this, UserActivity.class);
            // CLEAR_TOP returns to a UserActivity already in the task and finishes the screens
            // above it, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_fail")));
        }
    }

    //初始化计时器
    private void initCountdown() {
        // Runs on the main thread it was created on. Example: on success the button reads 60;
        // ticks bring it to 59, 58 and so on down to 1, and the tick that reaches 0 shows the
        // re-get label, restores the background and clickability, and resets countdown without
        // re-posting.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                countdown--;
                if (countdown > 0) {
                    sendCodeButton.setText("" + countdown);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    sendCodeButton.setText(getString(ResourceUtil.getStringId("game_sdk_reget_sms_code")));
                    sendCodeButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    sendCodeButton.setClickable(true);
                    countdown = COUNTDOWN_SECONDS;
                }
            }
        };

        // The user is read after the handler exists because the success path of the automatic
        // request posts to it.
        Intent intent = getIntent();
        userInfo = (UserInfo) intent.getSerializableExtra("user");
        if (userInfo != null) {
            requestSmsCode(userInfo.getTel());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_unbind_phone")));
        setContentView(ResourceUtil.getLayoutId("game_sdk_unbind_phone_layout"));
        initViews();
        initCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so none of them reach the views of a destroyed activity.
        countdownHandler.removeMessages(0);
    }
}
