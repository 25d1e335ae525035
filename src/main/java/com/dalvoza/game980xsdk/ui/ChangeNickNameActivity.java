/*
 * Lets the user submit a new account name. The text is checked locally and posted as a JSON body
 * with a 'username' field. On a success code, the returned user data replaces the stored login
 * info and the screen closes. A loading indicator covers the request and is hidden in both
 * callbacks.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickNameActivity extends TitleBarActivity {

  private EditText nickNameEdit;
  private TextView changeNameButton;

  private void submitNickName() {
    String nick = nickNameEdit.getText().toString();
    // Rejects empty input, then anything under 6 characters, e.g. 'abcde' fails and 'abcdef' is
    // sent; nothing is trimmed, so spaces count.
    if (TextUtils.isEmpty(nick)) {
      showToast(getString(ResourceUtil.getStringId("game_sdk_edit_user")));
    } else if (nick.length() < 6) {
      showToast(getString(ResourceUtil.getStringId("game_sdk_username_length_error")));
    } else {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("username", nick);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      showLoading();
      ApiRequests.sendRequest(this, ApiUrls.CHANGE_USERNAME_URL, jsonObject.toString(), new ApiCallback<UserBean>() {
        @Override
        public void onSuccess(UserBean userBean) {
          hideLoading();
          // A reply that carries a non-success code keeps the screen open and shows the server's
          // message; only transport failures get the generic busy toast.
          if (userBean.getRet() == ApiUrls.SUCCESS_CODE) {
            showToast(getString(ResourceUtil.getStringId("game_sdk_update_success")));
            LoginPrefs.saveUserInfo(userBean.getData());
            finish();
          } else {
            showToast(userBean.getMsg());
          }
        }

        @Override
        public void onFailure(Exception e) {
          Logger.getInstance().verbose("change_username:fail");
          hideLoading();
          showToast(getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
        }
      });
    }
  }

  /**
   * Needs setContentView to have run first, since the views are looked up by name in the current
   * layout.
   */
  protected void initViews() {
    nickNameEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_user_et"));
    changeNameButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_change_username_tv"));
    changeNameButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitNickName();
      }
    });
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId("game_sdk_change_account"));
    setTitleText(getString(ResourceUtil.getStringId("game_sdk_change_account")));
    initViews();

  }
}
