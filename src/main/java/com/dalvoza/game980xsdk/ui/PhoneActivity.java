/*
 * Lets the user bind a phone number to the account passed in the "user" extra, or, when that
 * account already has a number, shows it and offers a way to the unbind screen. onCreate builds
 * the views, then initData picks which layout is visible and creates the countdown handler.
 * Requesting a code sends the typed number to the verify endpoint; on success the code button
 * becomes a one-second countdown, driven by the handler re-posting message 0 until it reaches
 * zero. Binding posts the number, the code and a "bindtel" scenario; a successful reply's user
 * data is saved through LoginPrefs and the screen closes.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class PhoneActivity extends TitleBarActivity implements  View.OnClickListener {
    private TextView phoneText;
    private EditText smsCodeEdit;
    private EditText phoneEdit;
    private TextView bindButton;
    private LinearLayout unbindLayout;
    private LinearLayout bindLayout;
    private TextView unbindButton;
    private TextView smsButton;
    private LoadingDialog loadingDialog;

    /**
     * Read from the "user" intent extra in initData; when the extra is absent it stays null,
     * neither layout's visibility is changed, and openUnbindPage passes null along.
     */
    private UserInfo userInfo;
    private Handler handler;
    /**
     * Seconds left on the code button. It starts at 60, is decremented once per handler tick, and
     * is reset to 60 on reaching zero, so the next request again starts a full countdown.
     */
    private int countdown = 60;
    //初始化视图
    private void initViews() {
        // Ids are looked up through ResourceUtil from name strings; onClick compares the same
        // names again, so renaming one means renaming both.
        phoneText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_phone_tv"));
        bindLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_bind_layout"));
        unbindLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_unbind_layout"));
        unbindButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_unbind_tv"));

        //绑定
        phoneEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_phone_et"));
        smsCodeEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_sms_et"));
        smsButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_sms_tv"));
        bindButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_bind_tv"));
        smsButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        // Created once here and used by requestSmsCode and handleVerifyResult; the bind request
        // uses the base class's showLoading and hideLoading instead.
        loadingDialog = new LoadingDialog(PhoneActivity.this);
    }

    private void initData() {
        Intent intent = getIntent();
        userInfo =  (UserInfo) intent.getSerializableExtra("user");
        // An empty or null tel means nothing is bound yet, so the bind form is shown; otherwise
        // the number is displayed next to the unbind entry.
        if (userInfo != null) {
            String tel = userInfo.getTel();
            if (TextUtils.isEmpty(tel)) {
                bindLayout.setVisibility(View.VISIBLE);
                unbindLayout.setVisibility(View.GONE);
            } else {
                phoneText.setText(userInfo.getTel());
                bindLayout.setVisibility(View.GONE);
                unbindLayout.setVisibility(View.VISIBLE);
            }
        }
        // Created on the main thread during onCreate, so handleMessage runs there and may touch
        // views. Trace: after a successful code request the button shows 60 and one tick is
        // posted; each tick decrements and re-posts, showing 59 down to 1, and the tick that
        // reaches 0 restores the label, background and clickability instead of re-posting.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                countdown--;
                if (countdown > 0) {
                    smsButton.setText(""+ countdown);
                    handler.sendEmptyMessageDelayed(0 , 1000);
                } else {
                    smsButton.setText(getString(ResourceUtil.getStringId("game_sdk_sms_code")));
                    smsButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    smsButton.setClickable(true);
                    countdown = 60;
                }
            }
        };
    }

    //发送请求获取验证码
    private void requestSmsCode() {
        String phoneStr = phoneEdit.getText().toString();
        // An empty number is rejected before the dialog or the button is touched, so nothing needs
        // undoing.
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtil.show(PhoneActivity.this, getString(ResourceUtil.getStringId("game_sdk_phone_input")));
            return;
        }

        loadingDialog.show();
        // The button stays unclickable until the request fails, the server rejects it, or the
        // countdown ends, which blocks duplicate requests.
        smsButton.setClickable(false);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", phoneStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.getInstance().verbose("getSmsCode:" + jsonObject.toString());

        // The body is the JSON text {"account": number}. Server replies go to handleVerifyResult,
        // while a transport failure only dismisses the dialog and re-enables the button.
        ApiRequests.sendRequest(this, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ApiCallback<VerifyBean>() {
            @Override
            public void onSuccess(VerifyBean verify) {
                handleVerifyResult(verify);
            }

            @Override
            public void onFailure(Exception failureException) {
                loadingDialog.dismiss();
                smsButton.setClickable(true);
            }
        });
    }

    //处理获取验证码结果
    private void handleVerifyResult(VerifyBean verifyBean) {
        loadingDialog.dismiss();
        // Only SUCCESS_CODE starts the countdown; any other ret shows the server's message and
        // frees the button for another try.
        if (verifyBean.getRet() == ApiUrls.SUCCESS_CODE) {
            ToastUtil.show(PhoneActivity.this, PhoneActivity.this.getString(ResourceUtil.getStringId("game_sdk_get_success")));
            smsButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
            smsButton.setText(""+ countdown);

            // Posts the first tick one second out; from then on the handler re-posts itself.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            String msg = verifyBean.getMsg();
            ToastUtil.show(PhoneActivity.this, "" + msg);
            smsButton.setClickable(true);
        }
    }

    //绑定手机
    private void bindPhone() {
        String phoneStr = phoneEdit.getText().toString();
        String codeStr = smsCodeEdit.getText().toString();
        // The checks run in order, so with both fields empty only the phone prompt is shown.
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtil.show(PhoneActivity.this, getString(ResourceUtil.getStringId("game_sdk_phone_input")));
            return;
        } else if (TextUtils.isEmpty(codeStr)) {
            ToastUtil.show(PhoneActivity.this, getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", phoneStr);
            jsonObject.put("code", codeStr);
            // The scenario value separates this request from the "unbindtel" and "unbindemail"
            // requests that the unbind screens send.
            jsonObject.put("scenario", "bindtel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.getInstance().verbose("bind_sys:" + jsonObject.toString());
        showLoading();
        ApiRequests.sendRequest(this, ApiUrls.BIND_INFO_URL, jsonObject.toString(), new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                handleBindResult(userBean);
            }

            @Override
            public void onFailure(Exception failureException) {
                // A transport failure and a non-success ret both end with the same bind-failure
                // toast.
                hideLoading();
                showToast(getString(ResourceUtil.getStringId("game_sdk_bind_phone_fail")));
            }
        });

    }

    //处理手机绑定结果
    private void handleBindResult(UserBean userBean) {
        hideLoading();
        if (userBean.getRet() == ApiUrls.SUCCESS_CODE) {
            // The returned account data is saved through LoginPrefs before the screen closes.
            LoginPrefs.saveUserInfo(userBean.getData());
            showToast(getString(ResourceUtil.getStringId("game_sdk_bind_phone_success")));
            finish();
        } else {
            showToast(getString(ResourceUtil.getStringId("game_sdk_bind_phone_fail")));
        }
    }

    //打开解绑页面
    private void openUnbindPage() {
        Intent intent = new Intent();
        intent.setClass(this, UbindPhoneActivity.class);
        // Forwards the same UserInfo under the "user" key that UbindPhoneActivity reads back.
        intent.putExtra("user", userInfo);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids come from ResourceUtil at run time rather than from compile-time constants, so a
        // switch cannot be used here.
        if (id == ResourceUtil.getViewId("game_sdk_sms_tv")) { //获取验证码
            requestSmsCode();
        } else if (id == ResourceUtil.getViewId("game_sdk_bind_tv")) {//绑定手机号
            bindPhone();
        } else if (id == ResourceUtil.getViewId("game_sdk_unbind_tv")) {//进入解绑页面
            openUnbindPage();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_bind_phone_layout"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_bind_phone")));
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler stops updating views once the activity is
        // destroyed.
        handler.removeMessages(0);
    }

}
