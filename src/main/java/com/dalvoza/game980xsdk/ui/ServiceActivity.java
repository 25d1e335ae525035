/*
 * Shows customer-service contact details and opens a dialer or a chat app from them. onCreate
 * builds the views and immediately requests the contact info; a success reply fills in the work
 * hours and the phone number, and keeps the chat account id in qqNumber. Tapping the phone text
 * opens the dialer with whatever text that view holds at the time. Tapping the chat row opens a
 * chat deep link when the chat app's package is installed, and otherwise shows a toast saying it
 * is missing.
 */
package com.dalvoza.game980xsdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.ServiceInfoBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import java.util.List;

/**
 * 客服
 */
public class ServiceActivity extends TitleBarActivity implements View.OnClickListener {
    private TextView phoneText;
    private LinearLayout chatLayout;
    private TextView serviceTimeText;
    //客服QQ号
    private String qqNumber;
    /**
     * 是否安装qq
     */
    public static boolean isQqInstalled(Context context) {
        // Scans every installed package for an exact name match. Flag 0 requests no extra package
        // details, and an empty list returns false.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        phoneText =(TextView)findViewById(ResourceUtil.getViewId("game_sdk_call_phone"));
        phoneText.setOnClickListener(this);
        chatLayout =(LinearLayout)findViewById(ResourceUtil.getViewId("game_sdk_chat_service_layout"));
        chatLayout.setOnClickListener(this);
        serviceTimeText =(TextView)findViewById(ResourceUtil.getViewId("game_sdk_service_time_tv"));
    }

    /**
     * 加载客服信息
     */
    private void loadServiceInfo() {
        showLoading();
        ApiRequests.sendRequest(this, ApiUrls.CONTACT_INFO_URL, new ApiCallback<ServiceInfoBean>() {
            @Override
            public void onSuccess(ServiceInfoBean service) {
                handleServiceInfo(service);
            }

            @Override
            public void onFailure(Exception e) {
                hideLoading();
            }
        });
    }

    /**
     * 处理服务信息
     */
    private void handleServiceInfo(ServiceInfoBean serviceInfo) {
        // On a non-success ret the views keep their layout defaults; the loading indicator is
        // hidden in both cases.
        if (serviceInfo.getRet() == ApiUrls.SUCCESS_CODE) {
            serviceTimeText.setText(serviceInfo.getData().getWorktime());
            // qqNumber is set only here, so it stays null until a success reply arrives.
            qqNumber = serviceInfo.getData().getQq();
            phoneText.setText(serviceInfo.getData().getTel().getChina());
        }
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getViewId("game_sdk_call_phone")) {//拨打电话
            try {
                // Dials the number as currently displayed, so before the reply arrives it uses the
                // layout's own text. ACTION_DIAL only pre-fills the dialer and places no call, so
                // no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneText.getText().toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id == ResourceUtil.getViewId("game_sdk_chat_service_layout")) {//QQ在线客服
            try {
                // Any exception, including no app accepting the link, shows the same not-installed
                // toast as the failed package check.
                if (isQqInstalled(this)) {
                    Logger.getInstance().verbose("QQStr:" + qqNumber);
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    showToast(getString(ResourceUtil.getStringId("game_sdk_qq_no_install")));
                }
            } catch (Exception e) {
                showToast(getString(ResourceUtil.getStringId("game_sdk_qq_no_install")));
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_service_layout"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_service_txt")));
        initViews();
        loadServiceInfo();
    }
}
