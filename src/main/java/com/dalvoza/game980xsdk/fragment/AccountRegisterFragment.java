/*
 * Shows a username and password registration form and submits it to the register endpoint. Views
 * are looked up and click handlers attached in onStart, so the input fields stay null until the
 * first start, and clearInputs allows for that. A register tap validates the input locally, then
 * sends a JSON body with a fixed registration scenario. On a success code it clears the form,
 * stores the credentials through LoginPrefs and notifies the RegisterListener given to
 * setListener. The back area only forwards to that listener's onBack.
 */
package com.dalvoza.game980xsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.base.BaseFragment;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterFragment  extends BaseFragment {
    private EditText userEdit, pwdEdit, repeatPwdEdit;
    private TextView registerButton;
    /**
     * Receives onRegistered and onBack. It may be null: then back taps do nothing, and a
     * successful registration leaves the form as it is with no toast.
     */
    private RegisterListener listener;
    private LinearLayout backLoginLayout;

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    /**
     * Can be called before onStart has bound the views, because each field is null-checked.
     */
    public void clearInputs(){
        if (userEdit != null) userEdit.setText("");
        if (pwdEdit != null) pwdEdit.setText("");
        if (repeatPwdEdit != null) repeatPwdEdit.setText("");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId("game_sdk_account_register_layout"), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView() returns the layout inflated in onCreateView. onStart can run more than once in
        // a fragment's life, so these lookups and listeners are set up again each time.
        backLoginLayout = getView().findViewById(ResourceUtil.getViewId("game_sdk_back_login_layout"));
        backLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBack();
            }
        });

        userEdit = getView().findViewById(ResourceUtil.getViewId("game_sdk_user_et"));
        pwdEdit = getView().findViewById(ResourceUtil.getViewId("game_sdk_pwd_et"));
        repeatPwdEdit = getView().findViewById(ResourceUtil.getViewId("game_sdk_repwd_et"));
        registerButton = getView().findViewById(ResourceUtil.getViewId("game_sdk_register_txt"));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are final so the async callback below can save exactly the values that
                // were submitted.
                final String username = userEdit.getText().toString();
                final String password = pwdEdit.getText().toString();
                final String repeatPassword = repeatPwdEdit.getText().toString();
                // The checks run in order and only the first failure is shown: empty username,
                // empty password, username under 6 chars, password under 6 chars, then a mismatch.
                // For example, user "abc12" with password "secret1" fails the username length
                // check (5 < 6) before the passwords are compared.
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_user")));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_edit_pwd")));
                } else if (username.length() < 6) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_username_length_error")));
                } else if (password.length() < 6) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
                } else if (!password.equals(repeatPassword)) {
                    ToastUtil.show(getActivity(), getString(ResourceUtil.getStringId("game_sdk_pwd_no_same")));
                } else {
                    // Every callback path below hides the loading indicator again.
                    showLoading();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("username", username);
                        jsonObject.put("password", password);
                        jsonObject.put("scenario", "registerbyusername");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ApiRequests.sendRequest(activity, ApiUrls.REGISTER_URL, jsonObject.toString(), new ApiCallback<UserBean>() {
                        @Override
                        public void onSuccess(UserBean response) {
                            handleSuccess(response);
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            exception.printStackTrace();
                            hideLoading();
                            ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId("game_sdk_register_net_fail")));
                        }

                        // A null bean, or a non-success ret, leaves the inputs as typed; for a
                        // non-success ret the server's msg is shown.
                        public void handleSuccess(UserBean registerBean) {
                            if (registerBean != null) {
                                if (registerBean.getRet() == ApiUrls.SUCCESS_CODE) {
                                    // The fields are cleared, the credentials saved and
                                    // onRegistered called only when a listener is attached; the
                                    // hideLoading after this block runs in every case.
                                    if (listener != null) {
                                        userEdit.setText("");
                                        pwdEdit.setText("");
                                        repeatPwdEdit.setText("");
                                        LoginPrefs.saveUsername(username);
                                        LoginPrefs.savePassword( password);
                                        listener.onRegistered();
                                        hideLoading();
                                        ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId("game_sdk_register_success")));
                                    }
                                } else {
                                    ToastUtil.show(activity, registerBean.getMsg());
                                }
                            }
                            hideLoading();
                        }
                    });
                }
            }
        });
    }
}
