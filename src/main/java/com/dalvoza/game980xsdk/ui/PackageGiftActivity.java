/*
 * Builds a two-tab gift screen. A ViewPager created in code holds the package-gift list at index 0
 * and the user's gifts at index 1, and the two tab labels switch pages by those indexes. An
 * indicator line under the tabs follows the swipe. tabOffset, half the screen width, is both the
 * line's width limit and the distance it moves per page, while onPageSelected recolors the tab
 * labels.
 */
package com.dalvoza.game980xsdk.ui;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter.FragmentListAdapter;
import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.fragment.MyGiftFragment;
import com.dalvoza.game980xsdk.fragment.PackageGiftListFragment;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageGiftActivity extends TitleBarActivity {


  private ImageView tabLine;
  private ViewPager viewPager;
  private LinearLayout pagerContainer;
  private List<Fragment> fragments;
  private FragmentListAdapter pagerAdapter;
  private TextView packageTab;
  private TextView myGiftTab;
  //偏移量
  private int tabOffset = 0;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId("game_sdk_pagegift_layout"));

    setTitle(ResourceUtil.getStringId("game_sdk_package_gift_title"));

    tabLine = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_tab_line"));

    packageTab = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_package_gift_tv"));
    myGiftTab = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_my_gift_tv"));
    packageTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        viewPager.setCurrentItem(0);
      }
    });

    myGiftTab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        viewPager.setCurrentItem(1);
      }
    });

    // Half the screen width in pixels, e.g. 540 on a 1080-pixel-wide display; it is the width of
    // each tab slot and how far the line shifts per page.
    tabOffset = getResources().getDisplayMetrics().widthPixels / 2;
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getMipmapId("game_sdk_bottom_line"));
    // The line is cut to the slot width or the image width, whichever is smaller, and 8 pixels
    // high; createBitmap throws if the image is shorter than 8 pixels.
    int lineWidth = tabOffset;
    if (lineWidth > bitmap.getWidth()) {
      lineWidth = bitmap.getWidth();
    }

    Bitmap lineBitmap = Bitmap.createBitmap(bitmap, 0, 0, lineWidth, 8);
    tabLine.setImageBitmap(lineBitmap);

    pagerContainer = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_pack_gift_layout"));

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    // A view made in code has no id until one is set; hashing a fixed string gives the same id on
    // every run.
    int viewpageId = "GIFT_VP".hashCode();

    viewPager = new ViewPager(this);
    viewPager.setId(viewpageId);
    viewPager.setLayoutParams(layoutParams);

    pagerContainer.addView(viewPager);

    // The order here must match the tab click indexes and the two cases in onPageScrolled.
    fragments = new ArrayList<Fragment>();
    PackageGiftListFragment packageFragment = new PackageGiftListFragment();
    fragments.add(packageFragment);
    MyGiftFragment myGiftFragment = new MyGiftFragment();
    fragments.add(myGiftFragment);
    pagerAdapter = new FragmentListAdapter(getFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Places the line at the current page's slot, then adds the swipe fraction of one slot,
        // e.g. with a 540 offset, halfway from page 0 to 1 gives x = 270 and page 1 at rest gives
        // 540.
        Matrix matrix = new Matrix();
        switch (position) {
          case 0:
            matrix.setTranslate(0, 0);
            break;
          case 1:
            matrix.setTranslate(tabOffset, 0);
            break;
        }
        matrix.postTranslate(tabOffset * positionOffset, 0);
        tabLine.setImageMatrix(matrix);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageSelected(int position) {
        // Only two colors are set: page 0 highlights the package tab and any other page highlights
        // the my-gift tab; until a page is selected, the layout's own colors stay.
        if (position == 0) {
          packageTab.setTextColor(getResources().getColor(
              ResourceUtil.getColorId("gift_title_selected_color")));
          myGiftTab.setTextColor(getResources().getColor(
              ResourceUtil.getColorId("gift_title_normal_color")));
        } else {
          packageTab.setTextColor(getResources().getColor(
              ResourceUtil.getColorId("gift_title_normal_color")));
          myGiftTab.setTextColor(getResources().getColor(
              ResourceUtil.getColorId("gift_title_selected_color")));
        }
      }

    });
  }
}
