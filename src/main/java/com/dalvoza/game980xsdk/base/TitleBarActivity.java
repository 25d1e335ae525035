/*
 * Activity base that places every screen inside a shared title layout. onCreate installs the
 * frame, finds the title, back button, divider, service entry and back-to-game entry by name
 * through ResourceUtil, and wires their clicks. The overridden setContentView then inflates the
 * subclass layout into the content frame instead of replacing the window. Subclasses must call
 * super.onCreate before setContentView, because the frame field is set there.
 */
package com.dalvoza.game980xsdk.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.ui.ServiceActivity;
import com.dalvoza.game980xsdk.util.ResourceUtil;

public class TitleBarActivity extends BaseActivity {

    private ImageView mBackButton;
    private TextView mTitle;
    private LinearLayout mServiceLayout;
    private FrameLayout mContentLayout;
    private LinearLayout mBackGameLayout;

    private View lineView;


    /**
     * 设置分割线是否显示
     *
     * @param visibility
     */
    protected void setLineVisibility(int visibility) {
        this.lineView.setVisibility(visibility);
    }

    /**
     * 设置界面的title
     *
     * @param title
     */
    protected void setTitleText(String title) {
        this.mTitle.setText(title);
    }

    /**
     * 返回函数
     */
    protected void goBack() {
        finish();
    }

    /**
     * 显示底部的布局
     */
    protected void showBottomLayout() {
        // Makes the back-to-game and service entries visible; nothing in this class hides them
        // again.
        mBackGameLayout.setVisibility(View.VISIBLE);
        mServiceLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses super.setContentView because this class's own version only adds into the content
        // frame, which does not exist yet.
        super.setContentView(ResourceUtil.getLayoutId("game_sdk_title_layout"));
        this.lineView = findViewById(ResourceUtil.getViewId("game_sdk_line_view"));
        this.mContentLayout = (FrameLayout) this.findViewById(ResourceUtil.getViewId("game_sdk_content_layout"));
        this.mBackButton = (ImageView) this.findViewById(ResourceUtil.getViewId("game_sdk_back_iv"));
        // The back button calls goBack, which subclasses can override; the title and back-to-game
        // clicks call finish directly.
        this.mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        this.mTitle = (TextView) this.findViewById(ResourceUtil.getViewId("game_sdk_title_tv"));
        this.mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.mServiceLayout = (LinearLayout) this.findViewById(ResourceUtil.getViewId("game_sdk_service_layout"));
        this.mServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TitleBarActivity.this, ServiceActivity.class);
                // This goes through BaseActivity's startActivity, so the service screen slides in
                // from the right.
                startActivity(intent);
            }
        });

        this.mBackGameLayout = (LinearLayout) this.findViewById(ResourceUtil.getViewId("game_sdk_back_game_layout"));
        this.mBackGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with a null root drops the layout's root layout parameters, and addView gives
        // the child default frame parameters; each call appends another child rather than
        // replacing the content.
        View child = LayoutInflater.from(this).inflate(layoutResID, null);
        this.mContentLayout.addView(child);
    }

    @Override
    public void setTitle(int titleId) {
        // Only the resource-id overload is redirected to the custom title; setTitle with text
        // keeps the framework behaviour.
        this.mTitle.setText(getString(titleId));
    }
}
