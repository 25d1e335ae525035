/*
 * Runs the password-reset screen: the user enters an account, requests an SMS code, then submits
 * that code with a new password. getSmsCode posts the account to the verify endpoint, and
 * handleVerifyResult starts a 60-second lockout on success. During the lockout countdownHandler
 * posts message 0 to itself once a second, keeping the SMS button unclickable until the count runs
 * out. The submit listener checks the three fields locally, posts them to the reset endpoint, and
 * handleForgotResult closes the view on success. reset, the listeners and onDetachedFromWindow all
 * use fields that initView assigns, so initView must run first.
 */
package com.dalvoza.game980xsdk.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.sdk.base.BaseView;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordView extends BaseView {

    /**
     * Length of the SMS resend lockout in seconds; countdown starts at this value and is set back
     * to it when a lockout ends.
     */
    private static final int SMS_COUNTDOWN_SECONDS = 60;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText smsCodeEdit;
    private TextView smsButton;
    private ImageView eyeIcon;
    private TextView submitView;
    private ImageView closeIcon;
    /**
     * Toggle state for the eye icon: while true, the next tap shows the password as plain text and
     * sets this false; while false, the next tap restores the mask.
     */
    private boolean passwordVisible = true;
    private Handler countdownHandler;
    /**
     * Seconds left in the current lockout; each handler message lowers it by one.
     */
    private int countdown = SMS_COUNTDOWN_SECONDS;


    @Override
    public void reset() {
        // After the base reset, puts back the default eye icon and clears all three inputs.
        super.reset();
        eyeIcon.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
        accountEdit.setText("");
        smsCodeEdit.setText("");
        passwordEdit.setText("");
    }

    public ForgotPasswordView(Context context) {
        super(context);
    }

    public ForgotPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgotPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An empty account stops here with a toast, before any network work is done.
     */
    private void getSmsCode() {
        String account = accountEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_forgot_account")));
            return;
        }

        loadingDialog.show();
        // Disabling the button before the request stops repeated taps from sending duplicate
        // requests. It is enabled again on network failure or a non-success result; otherwise it
        // stays disabled until the countdown ends.
        smsButton.setClickable(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.sendRequest(context, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ApiCallback<VerifyBean>(){

            @Override
            public void onSuccess(VerifyBean response) {
                handleVerifyResult(response);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                smsButton.setClickable(true);
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
            }
        });
    }

    /**
     * Both branches end by dismissing the loading dialog. On a non-success result the server
     * message is shown, and concatenating it with "" makes a null message print as "null" rather
     * than throw.
     */
    private void handleVerifyResult(VerifyBean verifyBean) {
        if (verifyBean.getRet() == ApiUrls.SUCCESS_CODE) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_get_success")));
            smsButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
            smsButton.setText(countdown + "");
            // The button shows 60 now, and the first tick comes one second later. Ticks take it to
            // 59, 58 and so on. On the 60th tick the count reaches 0, so the button is restored
            // instead of showing 0.
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            String errorMessage = verifyBean.getMsg();
            ToastUtil.show(context, errorMessage + "");
            smsButton.setClickable(true);
        }
        loadingDialog.dismiss();
    }

    // 登录窗口关闭后不再计时
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only message 0 is ever posted to this handler, so this drops every pending tick. The
        // countdown value and the button state are left as they are.
        countdownHandler.removeMessages(0);
    }

    @Override
    protected void initView(Context ctx) {
        super.initView(ctx);
        LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId("game_sdk_forgot_layout"), this);

        // 初始化计时器
        countdownHandler = new Handler() {
            // Each message is one second of the lockout. While the decremented count is positive,
            // the handler shows it and schedules the next tick. At zero it restores the label,
            // background and clickability and stops rescheduling.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                countdown--;

                if (countdown > 0) {
                    smsButton.setText("" + countdown);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    smsButton.setText(context.getString(ResourceUtil.getStringId("game_sdk_sms_code")));
                    smsButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    smsButton.setClickable(true);
                    // Resetting here lets the next successful request start again from 60.
                    countdown = SMS_COUNTDOWN_SECONDS;
                }
            }
        };

        accountEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_user_et"));
        smsCodeEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_sms_et"));
        passwordEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_pwd_et"));
        smsButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_sms_tv"));
        smsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        submitView = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_submit_txt"));
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: account, password and code must be non-empty, the
                // password must be at least 6 characters, and the code at least 4. The first
                // failing check shows its toast and returns, so nothing is sent.
                String account = accountEdit.getText().toString();
                final String pwd = passwordEdit.getText().toString();
                String smsCode = smsCodeEdit.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_forgot_account")));
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_pwd")));
                    return;
                }

                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
                    return;
                }

                if (pwd.length() < 6) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
                    return;
                }

                // A too-short code, for example "12", clears both the code and password fields so
                // the user re-enters both. A short password keeps what was typed.
                if (smsCode.length() < 4) {
                    smsCodeEdit.setText("");
                    passwordEdit.setText("");
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_sms_code_error")));
                    return;
                }


                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("account", account);
                    jsonObject.put("verify_code", smsCode);
                    jsonObject.put("password", pwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.getInstance().verbose("forgot_pwd:" + account);
                // Sends account, verify_code and the new password. The reply is handled by
                // handleForgotResult, or by onFailure, which clears the code and password.
                ApiRequests.sendRequest(context, ApiUrls.FORGOT_PASSWORD_URL, jsonObject.toString(), new ApiCallback<UserBean>(){

                    @Override
                    public void onSuccess(UserBean response) {
                        handleForgotResult(response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        smsCodeEdit.setText("");
                        passwordEdit.setText("");
                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
                        loadingDialog.dismiss();
                    }
                });
            }

            // A null response is treated like a network error and clears the code and password. A
            // success result shows a toast and closes the view. Any other result shows the server
            // message and keeps the inputs. Each path dismisses the loading dialog.
            private void handleForgotResult(UserBean userBean) {
                if (userBean != null) {
                    if (userBean.getRet() == ApiUrls.SUCCESS_CODE) {
                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_find_pwd_success")));
                        loadingDialog.dismiss();
                        close();

                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.show(context, userBean.getMsg());
                        Logger.getInstance().verbose("forgot_fail" + userBean.getMsg());
                    }
                } else {
                    smsCodeEdit.setText("");
                    passwordEdit.setText("");
                    loadingDialog.dismiss();
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
                }
            }
        });
        eyeIcon = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_pwd_eye_iv"));
        // Swaps between plain text and the password mask, changing the icon to match.
        eyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setImageResource(ResourceUtil.getMipmapId("game_sdk_hide_pwd_icon"));
                    passwordVisible = false;
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
                    passwordVisible = true;
                }
            }
        });
        closeIcon = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_close_iv"));
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
