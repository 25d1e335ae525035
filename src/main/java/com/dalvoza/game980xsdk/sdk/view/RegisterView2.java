/*
 * Shows a registration panel with two pages, phone and account, in a ViewPager under two tab
 * labels and a sliding underline. `initView` inflates the layout, sizes the underline, wires the
 * close and tab clicks, adds a pager it creates itself, attaches the page listener and builds both
 * fragments. `setChildFragmentManager` must come after `initView`, because it wraps the fragment
 * list built there in the adapter; until then the pager has no pages. Each fragment callback
 * closes the view, and `onRegistered` is also forwarded to the outer listener first.
 */
package com.dalvoza.game980xsdk.sdk.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter.FragmentListAdapter;
import com.dalvoza.game980xsdk.fragment.AccountRegisterFragment;
import com.dalvoza.game980xsdk.fragment.PhoneRegisterFragment;
import com.dalvoza.game980xsdk.fragment.RegisterListener;
import com.dalvoza.game980xsdk.sdk.base.BaseView;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class RegisterView2 extends BaseView {
  private ImageView closeImage;
  public RegisterListener listener;
  private ViewPager pager;
  private List<Fragment> fragments;
  private FragmentListAdapter adapter;
  private ImageView tabLine;
  private TextView phoneTab, accountTab;
  private int tabWidth;
  private FragmentManager fragmentManager;

  private AccountRegisterFragment accountFragment;
  private PhoneRegisterFragment phoneFragment;
  private ViewPager.OnPageChangeListener pageListener;
  private LinearLayout container;

  public RegisterView2(Context context) {
    super(context);
  }

  public RegisterView2(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RegisterView2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void setupPager() {
    // Keeps the underline and tab colours in step with the pager's page changes.
    pageListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The underline starts at its tab's offset (0 for page 0, `tabWidth` for page 1), then
        // shifts by the scrolled fraction. With `tabWidth` 432 and position 0 at offset 0.5, it
        // sits at 216 px.
        Matrix matrix = new Matrix();
        switch (position) {
          case 0:
            matrix.setTranslate(0, 0);
            break;
          case 1:
            matrix.setTranslate(tabWidth, 0);
            break;
        }
        matrix.postTranslate(tabWidth * positionOffset, 0);
        tabLine.setImageMatrix(matrix);
      }

      @Override
      public void onPageSelected(int position) {
        switch (position) {
          case 0:
            // The selected tab turns black and the other tab takes the normal colour. The selected
            // page's own fragment has its inputs cleared, so a page reached by swiping starts
            // empty.
            phoneTab.setTextColor(getResources().getColor(ResourceUtil.getColorId("black")));
            accountTab.setTextColor(getResources().getColor(ResourceUtil.getColorId("register_normal_color")));
            phoneFragment.clearInputs();
            break;
          case 1:
            phoneTab.setTextColor(getResources().getColor(ResourceUtil.getColorId("register_normal_color")));
            accountTab.setTextColor(getResources().getColor(ResourceUtil.getColorId("black")));
            accountFragment.clearInputs();

            break;
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    };
    pager.setOnPageChangeListener(pageListener);
  }


  private void setupFragments() {
    phoneFragment = new PhoneRegisterFragment();
    // Back, dismiss and successful registration all close this view. Only registration is passed
    // on to `listener`, and it is checked for null because `setOnRegisterEventListener` may never
    // be called.
    phoneFragment.setListener(new RegisterListener() {
      @Override
      public void onBack() {
        dismiss();
      }

      @Override
      public void onRegistered() {
        if (listener != null) {
          listener.onRegistered();
        }
        dismiss();
      }

      @Override
      public void onDismiss() {
        dismiss();
      }
    });

    accountFragment = new AccountRegisterFragment();
    accountFragment.setListener(new RegisterListener() {
      @Override
      public void onBack() {
        dismiss();
      }

      @Override
      public void onRegistered() {
        if (listener != null) {
          listener.onRegistered();
        }
        dismiss();
      }

      @Override
      public void onDismiss() {

        dismiss();
      }
    });


    // This order fixes the page indices: phone is 0 and account is 1, matching the tab handlers
    // and the switch cases above.
    fragments.add(phoneFragment);
    fragments.add(accountFragment);
  }

  @Override
  protected void initView(Context context) {
    super.initView(context);
    LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId("game_sdk_register_layout"), this);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    tabLine = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_tab_line"));
    // Each tab gets half of 80% of the screen width. A 1080 px screen gives 864 / 2 = 432 px. This
    // is capped at the bitmap's width so the crop below stays inside the source image.
    tabWidth = (int) ((metrics.widthPixels * 0.8) / 2);
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getMipmapId("game_sdk_bottom_line"));
    if (tabWidth > bitmap.getWidth()) {
      tabWidth = bitmap.getWidth();
    }
    // Uses the top-left strip, `tabWidth` by 8 pixels, of the line image as the underline.
    bitmap = Bitmap.createBitmap(bitmap, 0, 0, tabWidth, 8);
    tabLine.setImageBitmap(bitmap);
    closeImage = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_close_iv"));
    closeImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    phoneTab = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_phone_register_tv"));
    accountTab = (TextView) findViewById(ResourceUtil.getViewId("game_sdk_account_register_tv"));

    // `pager` is assigned further down; these handlers read it only when a tab is clicked, after
    // `initView` has finished.
    phoneTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pager.setCurrentItem(0);
      }
    });
    accountTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pager.setCurrentItem(1);
      }
    });

    pager = new ViewPager(this.context);
    // Gives the pager, which is built in code, a fixed id derived from the string, so the same id
    // is produced every time.
    pager.setId("REGISTER_VP".hashCode());
    // Converts 250 dp to pixels for this screen's density; at density 3 that is 750 px.
    int height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,250,getResources().getDisplayMetrics());
    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                  height);
    pager.setLayoutParams(params);
    container = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_register_layout"));
    container.addView(pager);
    // The listener is attached after `pager` exists. `setupFragments` needs the list created on
    // the next line.
    setupPager();
    fragments = new ArrayList<>();
    setupFragments();
  }

  /**
   * Returns the panel to its starting state: both forms are emptied and the phone page is shown.
   * It relies on `initView` having created the fragments and the pager.
   */
  @Override
  public void reset() {
    super.reset();
    phoneFragment.clearInputs();
    accountFragment.clearInputs();
    pager.setCurrentItem(0);
    Logger.getInstance().verbose("reset_view_test");
  }

  public void setChildFragmentManager(FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
    adapter = new FragmentListAdapter(this.fragmentManager, fragments);
    pager.setAdapter(adapter);
  }

  public void setOnRegisterEventListener(RegisterListener listener) {
    this.listener = listener;
  }
}
