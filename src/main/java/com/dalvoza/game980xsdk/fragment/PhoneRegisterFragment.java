/*
 * Registers an account by phone number or email, using an SMS verification code and a password.
 * onStart creates a Handler that drives a 60-second countdown on the SMS button, binds the views
 * and wires four taps. The eye icon toggles password visibility, the SMS button calls
 * requestSmsCode, the register button validates and calls submitRegister, and the back area
 * forwards to the listener. requestSmsCode starts the countdown only after the server accepts the
 * request, and submitRegister picks the email or tel scenario from the account's format. On a
 * success code the form is cleared, the credentials go to LoginPrefs and the RegisterListener's
 * onRegistered runs.
 */
package com.dalvoza.game980xsdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.base.BaseFragment;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterFragment extends BaseFragment {
    /**
     * The length of the resend lockout; countdown is reset to this value when the timer reaches
     * zero.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private EditText phoneEdit, pwdEdit, smsEdit;
    private RegisterListener listener;
    private ImageView eyeIcon;
    private TextView registerButton, smsButton;
    private LinearLayout backLoginLayout;
    /**
     * Tracks whether pwdEdit is masked. It starts true to match a masked field and flips on each
     * eye tap.
     */
    private boolean pwdHidden = true;
    /**
     * Created in onStart and set to null in onDestroy; the SMS success callback checks for null,
     * so a response that arrives after destroy does not start a timer.
     */
    private Handler handler;
    /**
     * Counts down while the SMS button is locked; the button shows the current value.
     */
    private int countdown = COUNTDOWN_SECONDS;

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the eye icon image and empties the three fields. Each view is null-checked because
     * views are bound only in onStart.
     */
    public void clearInputs() {
        if (eyeIcon != null) {
            eyeIcon.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
        }
        if (phoneEdit != null) {
            phoneEdit.setText("");
        }
        if (smsEdit != null) {
            smsEdit.setText("");
        }
        if (pwdEdit != null) {
            pwdEdit.setText("");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId("game_sdk_phone_register_layout"), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so that handleMessage does not touch smsButton after the fragment
        // is gone.
        handler.removeMessages(0);
        handler = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The no-argument Handler binds to the calling thread's Looper, which here is the main
        // thread, so each tick can update views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each message is one second: decrement, then either show the new value and
                // schedule the next tick, or finish. Starting from 60, the button shows 60 for the
                // first second, then 59 down to 1. The 60th tick reaches 0 and restores the label,
                // background and clickability, so the lockout lasts 60 seconds.
                countdown--;
                if (countdown > 0) {
                    smsButton.setText("" + countdown);
                    handler.sendEmptyMessageDelayed(0, 1000);//在延迟1000毫秒发送一条空消息
                } else {
                    smsButton.setText(getString(ResourceUtil.getStringId("game_sdk_sms_code")));
                    smsButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
                    smsButton.setClickable(true);
                    // The reset makes the next accepted SMS request count down again from the full
                    // value.
                    countdown = COUNTDOWN_SECONDS;
                }
            }
        };
        View view = getView();
        phoneEdit = view.findViewById(ResourceUtil.getViewId("game_sdk_user_et"));
        pwdEdit = view.findViewById(ResourceUtil.getViewId("game_sdk_pwd_et"));
        smsEdit = view.findViewById(ResourceUtil.getViewId("game_sdk_sms_et"));
        eyeIcon = view.findViewById(ResourceUtil.getViewId("game_sdk_pwd_eye_iv"));
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod masks it again.
                if (pwdHidden) {
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setImageResource(ResourceUtil.getMipmapId("game_sdk_hide_pwd_icon"));
                    pwdHidden = false;
                } else {
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
                    pwdHidden = true;
                }
            }
        });
        registerButton = view.findViewById(ResourceUtil.getViewId("game_sdk_register_txt"));

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String phone = phoneEdit.getText().toString();
                final String password = pwdEdit.getText().toString();
                String smsCode = smsEdit.getText().toString();
                // Only the first failing check is reported, in this order: empty account, empty
                // password, empty code, password under 6 chars. The code length and account format
                // are checked later, in submitRegister.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_forgot_account")));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_pwd")));
                } else if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
                } else if (password.length() < 6) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
                } else {
                    submitRegister(phone, password, smsCode);
                }
            }
        });

        backLoginLayout = view.findViewById(ResourceUtil.getViewId("game_sdk_back_login_layout"));
        backLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBack();
            }
        });

        smsButton = view.findViewById(ResourceUtil.getViewId("game_sdk_sms_tv"));
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
    }

    private void requestSmsCode() {
        // The field may hold a phone number or an email; either is sent unchanged as "account".
        String account = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_forgot_account")));
        } else {
            showLoading();
            // Disabled before the request so repeated taps cannot send more requests. It is
            // enabled again on failure or a non-success ret; otherwise it stays disabled until the
            // countdown ends.
            smsButton.setClickable(false);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account", account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.getInstance().verbose("getSmsCode:" + jsonObject.toString());
            ApiRequests.sendRequest(activity, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ApiCallback<VerifyBean>() {
                @Override
                public void onSuccess(VerifyBean response) {
                    handleSuccess(response);
                }

                @Override
                public void onFailure(Exception exception) {
                    hideLoading();
                    smsButton.setClickable(true);
                    ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
                }

                public void handleSuccess(VerifyBean verifyBean) {
                    hideLoading();
                    if (verifyBean.getRet() == ApiUrls.SUCCESS_CODE) {
                        ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId("game_sdk_get_sms_code")));
                        smsButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
                        // Shows the starting value at once; the first tick, a second later, begins
                        // the decrement.
                        smsButton.setText("" + countdown);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    } else {
                        String msg = verifyBean.getMsg();
                        ToastUtil.show(activity, "" + msg);
                        smsButton.setClickable(true);
                    }
                }
            });

        }
    }

    private void submitRegister(String account, String password, String smsCode) {
        // A code shorter than 4 chars, such as "123", clears the code and password fields and
        // stops without sending a request.
        if (smsCode.length() < 4) {
            smsEdit.setText("");
            pwdEdit.setText("");
            ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId("game_sdk_sms_code_error")));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", smsCode);
                jsonObject.put("password", password);
                String regs = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
                Pattern emailPattern = Pattern.compile(regs);
                Matcher matcher = emailPattern.matcher(account);
                if (matcher.matches()) {
                    jsonObject.put("email", account);
                    jsonObject.put("scenario", "registerbyemail");
                } else {
                    jsonObject.put("tel", account);
                    jsonObject.put("scenario", "registerbytel");
                    // Only tel accounts get this length rule. An account of 7 chars or fewer shows
                    // the phone error and returns before showLoading, so no request is sent.
                    if (account.length() < 8) {
                        showToast(ResourceUtil.getStringId("game_sdk_phone_error"));
                        return;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            showLoading();
            ApiRequests.sendRequest(activity, ApiUrls.REGISTER_URL, jsonObject.toString(), new ApiCallback<UserBean>() {
                @Override
                public void onSuccess(UserBean response) {
                    handleSuccess(response);
                }

                @Override
                public void onFailure(Exception exception) {
                    hideLoading();
                    ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId("game_sdk_register_net_fail")));
                }

                // On a success code with a listener attached, the fields are cleared and the
                // submitted account, phone or email, is saved as the username. A non-success ret
                // shows and logs the server msg and leaves the inputs as typed.
                public void handleSuccess(UserBean registerBean) {
                    if (registerBean.getRet() == ApiUrls.SUCCESS_CODE) {
                        Logger.getInstance().verbose("loginBean:" + registerBean.getData().getUsername());
                        if (listener != null) {
                            phoneEdit.setText("");
                            pwdEdit.setText("");
                            smsEdit.setText("");
                            LoginPrefs.saveUsername(account);
                            LoginPrefs.savePassword(password);
                            hideLoading();
                            listener.onRegistered();
                            ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId("game_sdk_register_success")));
                        }
                    } else {
                        hideLoading();
                        ToastUtil.show(activity, registerBean.getMsg());
                        Logger.getInstance().verbose("login_fail" + registerBean.getMsg());
                    }
                }
            });
        }

    }
}
