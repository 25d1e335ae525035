/*
 * Shows a fixed layout under the password-change title. It wires no views, handlers or requests,
 * so everything on screen comes from the layout itself.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.util.ResourceUtil;

public class UpdatePwdSteupTwoAct extends TitleBarActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_update_pwd")));

        setContentView(ResourceUtil.getLayoutId("game_sdk_update_pwd_steup_two_layout"));
    }

}
