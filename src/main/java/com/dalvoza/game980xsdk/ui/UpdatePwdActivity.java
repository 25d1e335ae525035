/*
 * Lets the user change their password. A tap on the update button runs changePassword, which
 * checks the three inputs in a fixed order and shows one toast for the first check that fails. If
 * every check passes, it sends the old, new and repeated password as JSON to the change-password
 * endpoint. A success reply calls the application's exit and the controller's logout, and any
 * other reply shows the server's own message.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.UserBean;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 修改密码界面
 */

public class UpdatePwdActivity extends TitleBarActivity implements View.OnClickListener{
    /**
     * These fields are filled by initViews, which onCreate calls after setContentView, and they
     * stay null until then.
     */
    private EditText oldPwdInput,newPwdInput,rePwdInput;
    private TextView updateBtn;

    /**
     * Views are looked up by resource name through ResourceUtil, so each name must exist in the
     * layout set in onCreate. The activity itself is the button's click listener.
     */
    private void initViews() {
        oldPwdInput = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_opwd_et"));
        newPwdInput = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_pwd_et"));
        rePwdInput = (EditText) findViewById(ResourceUtil.getViewId("game_sdk_rpwd_et"));
        updateBtn = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_update_pwd_tv"));
        updateBtn.setOnClickListener(this);
    }

    private void changePassword() {
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String verifyPwd = rePwdInput.getText().toString();

       // The checks run in this order and stop at the first failure: empty fields, then length,
       // then match. With old = "abc" and the new field empty, the user sees the new-password
       // prompt, not the length error.
       if(TextUtils.isEmpty(oldPwd)){
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_opwd")));
        }else if(TextUtils.isEmpty(newPwd)){
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_npwd")));
        }else if(TextUtils.isEmpty(verifyPwd)){
            showToast(getString(ResourceUtil.getStringId("game_sdk_edit_vpwd")));
        }else if(oldPwd.length()<6 ||newPwd.length()<6 || verifyPwd.length()<6){
            oldPwdInput.setText("");
            newPwdInput.setText("");
            rePwdInput.setText("");
            showToast(getString(ResourceUtil.getStringId("game_sdk_pwd_length_error")));
        } else if (!newPwd.equals(verifyPwd)) {
           showToast(getString(ResourceUtil.getStringId("game_sdk_pwd_no_same")));
        } else {
            // The keys are non-null literals and the values are strings, so put is not expected to
            // throw here.
            JSONObject data = new JSONObject();
           try {
               data.put("oldpassword", oldPwd);
               data.put("newpassword", newPwd);
               data.put("repassword", verifyPwd);
           } catch (JSONException e) {
               e.printStackTrace();
           }

           // The loading indicator is shown before the request and hidden on both the success and
           // the failure path.
           showLoading();
           ApiRequests.sendRequest(this, ApiUrls.CHANGE_PASSWORD_URL, data.toString(), new ApiCallback<UserBean>() {

               @Override
               public void onSuccess(UserBean object) {
                   handleResponse(object);
               }

               public void handleResponse(final UserBean object) {
                   hideLoading();
                   // Only the success code counts. Any other ret shows the message text from the
                   // reply.
                   if (object.getRet() == ApiUrls.SUCCESS_CODE) {
                       showToast(getString(ResourceUtil.getStringId("game_sdk_update_pwd_success")));
                       // The success toast is queued before the application's exit and the
                       // controller's logout run.
                       Game980SDKApplication.getInstance().exit();
                       GameSDKController.logout();
                   } else {
                       showToast(object.getMsg());
                   }
               }

               @Override
               public void onFailure(Exception exp) {
                   hideLoading();
                   // Transport failures carry no server message, so a fixed busy message is shown
                   // instead.
                   showToast(getString(ResourceUtil.getStringId("game_sdk_network_busy_error")));
               }
           });
        }
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name and compared. Only the update button registers this listener,
        // in initViews.
        if(v.getId()==ResourceUtil.getViewId("game_sdk_update_pwd_tv")){
            changePassword();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view.
        setContentView(ResourceUtil.getLayoutId("game_sdk_update_pwd"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_update_pwd")));
        initViews();
    }
}
