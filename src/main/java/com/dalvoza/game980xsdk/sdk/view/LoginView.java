/*
 * Handles account-and-password login. Each time the view becomes visible, onVisibilityChanged
 * calls onShow, which fills the fields from credentials kept in LoginPrefs. attemptLogin checks
 * the input and posts it to the login endpoint. On success handleLogin stores the credentials,
 * token and user info, pushes a login log, calls finishLogin and notifies callBack. On failure it
 * clears the stored username and password. Links open the forgot-password, register and
 * one-key-register views through switchView.
 */
package com.dalvoza.game980xsdk.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.HttpClient;
import com.dalvoza.game980xsdk.sdk.base.BaseView;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BaseView {
    private boolean passwordVisible = true;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView forgotPwdText;
    private LinearLayout registerLayout;
    private ImageView closeIcon;
    private ImageView eyeIcon;
    private TextView oneKeyRegisterText;
    /**
     * Optional listener; every place that notifies it checks for null first, so login works
     * without one.
     */
    private LoginCallBack callBack;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Checks run in order: empty username, then empty password, then a combined length check. For
     * example, username "abc12" (5 chars) with password "secret1" fails the length check, which
     * clears only the password field.
     */
    private void attemptLogin() {

        String username = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_account_error")));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_password_error")));
            return;
        }

        if (username.length() < 6 ||  password.length() < 6) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_account_password_error")));
            passwordEdit.setText("");
            return;
        }

        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequests.sendRequest(context, ApiUrls.LOGIN_URL, jsonObject.toString(), new ApiCallback<UserBean>() {


            @Override
            public void onSuccess(UserBean response) {
                handleLogin(response);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                passwordEdit.setText("");
                // A ConnectException gets a dedicated network message. Any other exception gets
                // the generic login error followed by its own message. In both cases the password
                // is cleared, the callback is told of the failure and the dialog is dismissed.
                if (e instanceof ConnectException) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_login_net_error")));
                } else {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_login_error")) + "," + e.getMessage());
                }
                Logger.getInstance().error("login_fail:"+e.getMessage());
                if (callBack != null) {
                    callBack.onLoginFailed();
                }
                loadingDialog.dismiss();
            }

        });
    }

    /**
     * The success branch stores the username and password as they read in the fields when the
     * response arrives, then the token, the logged-in flag and the user info. Only after that does
     * it push the login log, call finishLogin and notify the callback.
     */
    private void handleLogin(UserBean userBean) {
        if (userBean.getRet() == ApiUrls.SUCCESS_CODE) {
            LoginPrefs.saveUsername(accountEdit.getText().toString());
            LoginPrefs.savePassword(passwordEdit.getText().toString());
            LoginPrefs.saveAccessToken(userBean.getData().getAccess_token());
            LoginPrefs.saveLogin(true);
            LoginPrefs.saveUserInfo(userBean.getData());
            GameSDKController.pushLoginLog(context);
            finishLogin();
            if (callBack != null) {
                callBack.onLoginSuccess(userBean.getData());
            }
            Logger.getInstance().trace("login_success");

        } else {
            if (userBean != null) {
                // Result code 10001 is shown with the local account/password message; any other
                // code shows the server's message.
                if (userBean.getRet() == 10001) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_account_password_error")));
                } else {
                    ToastUtil.show(context, userBean.getMsg() + "");
                }
            }
            // Blanking the stored credentials makes the non-empty check in onShow fail, so the
            // fields are not filled in the next time the view is shown.
            LoginPrefs.saveUsername("");
            LoginPrefs.savePassword("");
            passwordEdit.setText("");
            if (callBack != null) {
                callBack.onLoginFailed();
            }
            Logger.getInstance().error("login_fail_"+userBean.getMsg());
        }
        // Runs after either branch, so the dialog opened by attemptLogin is always closed here.
        loadingDialog.dismiss();
    }

    @Override
    protected void onShow() {
        super.onShow();
        String username = LoginPrefs.getUsername();
        String password = LoginPrefs.getPassword();
        LoginPrefs.isAutoLogin();
        // The fields are filled only when both stored values are non-empty, so a half-saved pair
        // leaves the inputs as they are.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) ) {
            accountEdit.setText(username);
            passwordEdit.setText(password);
        }

    }

    @Override
    protected void initView(Context ctx) {
        super.initView(ctx);
        LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId("game_sdk_login_layout"), this);
        accountEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_user_et"));
        passwordEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_pwd_et"));
        loginButton = (TextView) findViewById(ResourceUtil.getViewId("login_txt"));
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        forgotPwdText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_forgot_tv"));
        registerLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_register_layout"));
        forgotPwdText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(ViewType.FORGOT_PWD_VIEW);
            }
        });
        registerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(ViewType.REGISTER_VIEW);
            }
        });
        closeIcon = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_close_iv"));
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the shared HTTP client before handing closing over to closeHandler,
                // which may be null.
                HttpClient.getInstance(context).release();
                if (closeHandler != null) {
                    closeHandler.onClose();
                }
            }
        });
        eyeIcon = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_pwd_eye_iv"));
        // The eye icon starts hidden. Its listener toggles the mask like the other views do, then
        // moves the cursor to the end of the text.
        eyeIcon.setVisibility(GONE);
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
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        oneKeyRegisterText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_one_register_tv"));
        oneKeyRegisterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(ViewType.ONE_KEY_REGISTER_VIEW);
            }
        });
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called when this view or one of its ancestors changes visibility. Each change to VISIBLE
        // runs onShow again, so the stored credentials are reapplied every time the login screen
        // reappears.
        if (visibility == VISIBLE) {
            Logger.getInstance().verbose("login_visibility");
            onShow();
        } else {
            Logger.getInstance().verbose("login_visibility_gone");
        }
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.callBack = loginCallBack;
    }
}
