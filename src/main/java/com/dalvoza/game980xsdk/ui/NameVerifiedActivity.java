/*
 * Only inflates the name verification layout and sets its title through the title-bar base class;
 * no listeners or requests are attached here.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.util.ResourceUtil;

public class NameVerifiedActivity extends TitleBarActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId("game_sdk_name_verified_layout"));
    setTitleText(getString(ResourceUtil.getStringId("game_sdk_name_auth")));
  }
}
