/*
 * Runs one-key registration: the username is a generated value shown read-only, and the user only
 * picks a password. doRegister checks the password and posts the username, the password and a
 * fixed scenario to the register endpoint. On success it stores the credentials, token and user
 * info in LoginPrefs, pushes a login log and notifies registerListener. If the server rejects the
 * request, a new username is generated. reset restores the masked password and eye icon and also
 * generates a new username.
 */
package com.dalvoza.game980xsdk.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.sdk.base.BaseView;
import com.dalvoza.game980xsdk.util.IdGenerator;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterView extends BaseView {
    /**
     * Public, and also set through setOnKeyRegisterListener; a null listener only means no one is
     * notified.
     */
    public OnRegisterSuccessListener registerListener;
    private boolean passwordVisible = true;

    private TextView usernameText;
    private EditText passwordEdit;
    private ImageView eyeIcon;
    private TextView registerButton;
    private ImageView closeIcon;
    private TextView backLoginText;

    public RegisterView(Context context) {
        super(context);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        inflate(this.context, ResourceUtil.getLayoutId("game_sdk_one_key_register_layout"), this);
        eyeIcon = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_pwd_eye_iv"));
        eyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
        usernameText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_user_tv"));
        // Each view starts with a freshly generated username, which the user cannot edit.
        usernameText.setText(IdGenerator.generate());
        passwordEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_pwd_et"));
        registerButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_register_txt"));
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
        closeIcon = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_close_iv"));
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        backLoginText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_back_login_tv"));
        // Both the back link and the close icon simply call close().
        backLoginText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Flips between plain text and the mask, changes the icon, and keeps the cursor at the end of
     * the text.
     */
    private void togglePasswordVisibility() {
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

    /**
     * Only the password is checked, because the username is generated. For example, "12345" fails
     * the 6-character minimum and nothing is sent.
     */
    private void doRegister() {
        String username = usernameText.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_edit_pwd")));
            return;
        }

        if (password.length() < 6) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            // Fixed scenario value sent with every request from this view.
            jsonObject.put("scenario", "registerbyusername");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingDialog.show();
        ApiRequests.sendRequest(context, ApiUrls.REGISTER_URL, jsonObject.toString(), new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean response) {
                Logger.getInstance().verbose("register onsuccess");
                if (response != null) {
                    // On success the stored values are read from the views, not from the response,
                    // except for the token and user info. The listener receives the response's
                    // user data.
                    if (response.getRet() == ApiUrls.SUCCESS_CODE) {
                        Logger.getInstance().verbose("loginBean:" + response.getData().getUsername());
                        LoginPrefs.saveUsername(usernameText.getText().toString());
                        LoginPrefs.savePassword(passwordEdit.getText().toString());
                        LoginPrefs.saveAccessToken(response.getData().getAccess_token());
                        LoginPrefs.saveLogin(true);
                        LoginPrefs.saveUserInfo(response.getData());

                        GameSDKController.pushLoginLog(context);
                        loadingDialog.dismiss();
                        if (registerListener != null) {
                            registerListener.onRegisterSuccess(response.getData());
                        }
                    } else {
                        Logger.getInstance().verbose("user bean null");
                        // After a rejection a new username is shown, so the next attempt sends a
                        // different one.
                        usernameText.setText(IdGenerator.generate());
                        loadingDialog.dismiss();
                        ToastUtil.show(context, response.getMsg());
                    }
                }
                // Runs after every onSuccess outcome, including a null response: the password is
                // always cleared and the dialog dismissed.
                passwordEdit.setText("");
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                Logger.getInstance().verbose("onFailure");
                loadingDialog.dismiss();
                passwordEdit.setText("");
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_register_net_fail")));
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        // Puts back the masked state to match passwordVisible = true, so the next toggle tap
        // reveals the password.
        eyeIcon.setImageResource(ResourceUtil.getMipmapId("game_sdk_pwd_eye_icon"));
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordVisible = true;
        usernameText.setText(IdGenerator.generate());
        passwordEdit.setText("");
    }

    public void setOnKeyRegisterListener(OnRegisterSuccessListener listener) {
        this.registerListener = listener;
    }

    /**
     * Implemented by the caller; receives the user data from a successful registration.
     */
    public interface OnRegisterSuccessListener {
        void onRegisterSuccess(UserInfo user);
    }
}
