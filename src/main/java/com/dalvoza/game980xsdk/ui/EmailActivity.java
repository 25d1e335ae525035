/*
 * Binds an email to the account or, when one is already bound, offers to open the unbind screen.
 * The 'user' extra decides which of the two layouts is shown. Binding takes two requests. The
 * first posts the address to the verify endpoint and starts a 60-second countdown on the send
 * button. The second posts the address, the code and the 'bindemail' scenario, and on success
 * stores the returned user data and closes. The countdown field and handler are shared between
 * sendSmsCode and the handler's own repeating messages, and onDestroy stops them.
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

import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.bean.VerifyBean;
import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailActivity extends TitleBarActivity implements View.OnClickListener {

  private TextView emailText;
  private LinearLayout bindLayout;
  private LinearLayout unbindLayout;
  private TextView unbindButton;

  private TextView bindButton;

  private EditText emailEdit;
  private EditText smsCodeEdit;

  private TextView sendSmsButton;
  /**
   * Seconds left before the send button works again; it counts down from 60 and is reset to 60
   * when it reaches zero.
   */
  private int countdown = 60;
  private Handler countdownHandler;
  private LoadingDialog loadingDialog;

  private UserInfo userInfo;

  private void initViews() {
    emailText = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_email_tv"));
    bindLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_bind_layout"));
    unbindLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_unbind_layout"));
    unbindButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_unbind_tv"));
    emailEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_email_et"));
    smsCodeEdit = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_sms_et"));
    sendSmsButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_sms_tv"));
    bindButton = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_bind_tv"));
    sendSmsButton.setOnClickListener(this);
    bindButton.setOnClickListener(this);
    unbindButton.setOnClickListener(this);
    loadingDialog = new LoadingDialog(this);
  }

  private void initData() {
    // When the extra is missing, neither layout is touched and the layout file's own visibility
    // applies.
    userInfo = (UserInfo) getIntent().getSerializableExtra("user");
    if (userInfo != null) {
      if (TextUtils.isEmpty(userInfo.getEmail())) {
        bindLayout.setVisibility(View.VISIBLE);
        unbindLayout.setVisibility(View.GONE);
      } else {
        emailText.setText(userInfo.getEmail());
        bindLayout.setVisibility(View.GONE);
        unbindLayout.setVisibility(View.VISIBLE);
      }
    }
    // Created here on the main thread, so each message runs there and may update the button. Each
    // message takes one second off; above zero it shows the number and posts itself again a second
    // later, so a run shows 60, 59 … 1, and at zero it restores the button and resets the counter.
    countdownHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        countdown--;
        if (countdown > 0) {
          sendSmsButton.setText("" + countdown);
          countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
          sendSmsButton.setText(getString(ResourceUtil.getStringId("game_sdk_sms_code")));
          sendSmsButton.setBackgroundResource(ResourceUtil.getMipmapId("game_sdk_button_bg"));
          sendSmsButton.setClickable(true);
          countdown = 60;
        }
      }
    };
  }

  private void sendSmsCode() {
    String emailStr = emailEdit.getText().toString();
    if (TextUtils.isEmpty(emailStr)) {
      ToastUtil.show(this, getString(ResourceUtil.getStringId("game_sdk_phone_input")));

    } else {
      loadingDialog.show();
      // Disabled before the request so a code cannot be asked for twice; it becomes clickable
      // again on any failure, or after a success only when the countdown ends.
      sendSmsButton.setClickable(false);
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("account", emailStr);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      Logger.getInstance().verbose("getSmsCode:" + jsonObject.toString());
      ApiRequests.sendRequest(this, ApiUrls.GET_VERIFY_URL, jsonObject.toString(), new ApiCallback<VerifyBean>() {
        @Override
        public void onSuccess(VerifyBean verifyBean) {
          loadingDialog.dismiss();
          if (verifyBean.getRet() == ApiUrls.SUCCESS_CODE) {
            ToastUtil.show(EmailActivity.this, getString(ResourceUtil.getStringId("game_sdk_get_success")));
            sendSmsButton.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_sms_count_bg"));
            sendSmsButton.setText("" + countdown);
            // Starts the countdown one second after showing the full value; the handler keeps it
            // going from there.
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
          } else {
            String msg = verifyBean.getMsg();
            ToastUtil.show(EmailActivity.this, "" + msg);
            sendSmsButton.setClickable(true);
          }
        }

        @Override
        public void onFailure(Exception e) {
          loadingDialog.dismiss();
          sendSmsButton.setClickable(true);
        }
      });
    }
  }

  private void bindEmail() {
    String emailStr = emailEdit.getText().toString();
    String codeStr = smsCodeEdit.getText().toString();
    if (TextUtils.isEmpty(emailStr)) {
      ToastUtil.show(this, getString(ResourceUtil.getStringId("game_sdk_phone_input")));
    } else if (TextUtils.isEmpty(codeStr)) {
      ToastUtil.show(this, getString(ResourceUtil.getStringId("game_sdk_edit_sms_code")));
    } else {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("email", emailStr);
        jsonObject.put("code", codeStr);
        jsonObject.put("scenario", "bindemail");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      ApiRequests.sendRequest(this, ApiUrls.BIND_INFO_URL, jsonObject.toString(), new ApiCallback<UserBean>() {
        @Override
        public void onSuccess(UserBean userBean) {
          // A non-success reply and a network failure both show the same bind-failed toast; only a
          // success code stores the returned user data and closes the screen.
          if (userBean.getRet() == ApiUrls.SUCCESS_CODE) {
            LoginPrefs.saveUserInfo(userBean.getData());
            showToast(getString(ResourceUtil.getStringId("game_sdk_bind_email_success")));
            finish();
          } else {
            showToast(getString(ResourceUtil.getStringId("game_sdk_bind_email_fail")));
          }
        }

        @Override
        public void onFailure(Exception e) {
          Logger.getInstance().verbose("error_bind_email");
          showToast(getString(ResourceUtil.getStringId("game_sdk_bind_email_fail")));
        }
      });
    }
  }

  private void openUnbindEmail() {
    Intent intent = new Intent();
    intent.setClass(this, UnBindEmailActivity.class);
    // Passes on the same user object received here, so the unbind screen sees the bound email.
    intent.putExtra("user", userInfo);
    startActivity(intent);
  }

  @Override
  public void onClick(View view) {
    // Ids are looked up by name at run time, so they are compared in an if chain; a Java switch
    // needs constant labels.
    int viewId = view.getId();
    if (viewId == ResourceUtil.getViewId("game_sdk_sms_tv")) {
      sendSmsCode();
    } else if (viewId == ResourceUtil.getViewId("game_sdk_bind_tv")) {
      bindEmail();
    } else if (viewId == ResourceUtil.getViewId("game_sdk_unbind_tv")) {
      openUnbindEmail();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId("game_sdk_bind_email_layout"));
    setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_phone_email")));
    initViews();
    // Must follow initViews, because it sets visibility on the layouts and the handler writes to
    // the send button found there.
    initData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops any pending countdown message so the handler does not update the button after the
    // activity is gone.
    countdownHandler.removeMessages(0);
  }
}
