/*
 * Unbinds the email from the account given in the "user" extra, verifying with a code sent to that
 * address. It follows the same steps as the phone unbind screen. onCreate builds the views, then
 * initCountdown creates the tick handler, reads the user and immediately requests a code. A
 * successful request shows a tip naming the full address and starts a 60-second resend countdown.
 * The unbind request posts the stored email, the typed code and an "unbindemail" scenario to the
 * shared unbind endpoint. On success the returned data is saved and UserActivity is brought to the
 * front with CLEAR_TOP.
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
import com.dalvoza.game980xsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑邮箱
 */
public class UnBindEmailActivity extends TitleBarActivity {
    private TextView sendCodeButton;
    private EditText codeEdit;
    private TextView unbindButton;
    private TextView tipText;
    private UserInfo userInfo;
    private Handler handler;
    /**
     * Seconds left before another code can be requested; reset to 60 once the handler counts it
     * down to zero.
     */
    private int countdown = 60;

    /**
     * Asks the verify endpoint for a code, putting the email in the same "account" field the phone
     * screens use for numbers. The send button stays locked until the request fails, the reply is
     * rejected, or the countdown runs out.
     */
    private void requestCode(String emailStr) {
        showLoading();
        sendCodeButton.setClickable(false);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", emailStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.sendRequest(this, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ApiCallback<VerifyBean>() {
            @Override
            public void onSuccess(VerifyBean verifyBean) {
                handleVerifyResult(verifyBean);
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
            // Unlike the phone screen, the tip shows the address unmasked.
            String tip = String.format(getString(ResourceUtil.getStringId("game_sdk_get_email_tip")), userInfo.getEmail());
            showToast(tip);
            tipText.setText(tip);
            tipText.setVisibility(View.VISIBLE);
            sendCodeButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
            sendCodeButton.setText(""+countdown);
            // From here the handler made in initCountdown takes over, one tick per second.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            String msg = verifyBean.getMsg();
            ToastUtil.show(UnBindEmailActivity.this, "" + msg);
            sendCodeButton.setClickable(true);
        }
    }

    //初始化视图
    private void initViews() {
        codeEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_sms_et"));
        sendCodeButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_sms_tv"));
        tipText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_sms_tip_tv"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user extra there is no address, so the tap is ignored.
                if (userInfo != null) {
                    requestCode(userInfo.getEmail());
                }
            }
        });

        unbindButton = (TextView)findViewById(ResourceUtil.getViewId("game_sdk_unbind_tv"));
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindEmail();
            }
        });
    }

    //解绑邮箱
    private void unbindEmail() {
        String codeStr = codeEdit.getText().toString();
        // Only an empty code is rejected here; whether the code is correct is decided by the
        // server's reply.
        if (TextUtils.isEmpty(codeStr)) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The address comes from the intent extra, not from anything on the screen.
            jsonObject.put("email", userInfo.getEmail());
            jsonObject.put("scenario", "unbindemail");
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
                Logger.getInstance().verbose("unbind_email:fail");
                hideLoading();
                showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_fail")));
            }
        });
    }

    //处理解绑结果
    private void handleUnbindResult(UserBean userBean) {
        hideLoading();
        // Only SUCCESS_CODE saves data and navigates. Any other ret, like a transport failure,
        // shows the unbind-failure toast and stays on this screen.
        if (userBean.getRet() == ApiUrls.SUCCESS_CODE) {
            LoginPrefs.saveUserInfo(userBean.getData());
            showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_success")));
            Intent intent = new Intent();
            intent.setClass(UnBindEmailActivity.this, UserActivity.class);
            // CLEAR_TOP brings back a UserActivity already in the task and finishes everything
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            showToast(getString(ResourceUtil.getStringId("game_sdk_unbind_fail")));
        }
    }

    //初始化计时器
    private void initCountdown() {
        // Runs on the main thread it was created on. Example: after a success the button reads 60;
        // ticks take it to 59, 58 and so on down to 1, and the tick that reaches 0 shows the
        // re-get label, restores the background and clickability, and resets countdown to 60
        // without re-posting.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                countdown--;
                if (countdown > 0) {
                    sendCodeButton.setText(""+countdown);
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    sendCodeButton.setText(getString(ResourceUtil.getStringId("game_sdk_reget_sms_code")));
                    sendCodeButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    sendCodeButton.setClickable(true);
                    countdown = 60;
                }
            }
        };
        // The user is read only after the handler exists, since the automatic request below can
        // succeed and post to it.
        Intent intent = getIntent();
        userInfo = (UserInfo) intent.getSerializableExtra("user");
        if (userInfo != null) {
            requestCode(userInfo.getEmail());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_unbind_email")));
        setContentView(ResourceUtil.getLayoutId("game_sdk_unbind_email_layout"));
        initViews();
        initCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so the countdown loop ends with the activity.
        handler.removeMessages(0);
    }
}
