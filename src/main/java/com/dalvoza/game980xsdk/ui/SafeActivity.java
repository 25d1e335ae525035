/*
 * Shows a fixed screen with no logic: onCreate only inflates the layout named game_sdk_pay_layout
 * and attaches no listeners or data.
 */
package com.dalvoza.game980xsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalvoza.game980xsdk.util.ResourceUtil;

/**
 * 安全中心
 */
public class SafeActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_pay_layout"));

    }
}
