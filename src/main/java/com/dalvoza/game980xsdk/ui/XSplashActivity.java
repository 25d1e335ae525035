/*
 * Abstract splash screen. Subclasses supply the background colour and what happens when the splash
 * ends. onCreate fades the background view with the "alpha" animation. When the animation ends,
 * onSplashStop is posted to the main thread's queue, and back presses are ignored for as long as
 * the activity is shown.
 */
package com.dalvoza.game980xsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalvoza.game980xsdk.util.ResourceUtil;

/**
 * 功能描述: 模拟闪屏Activity
 */
public abstract class XSplashActivity extends Activity {

    /**
     * The colour is applied to the background view before the animation starts.
     */
    public abstract int getBackgroundColor();

    /**
     * Called on the UI thread once the animation ends. Nothing in this class finishes the
     * activity, so moving on is left to this method.
     */
    public abstract void onSplashStop();

    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("game_sdk_splash_layout"));

        // The Handler is created in onCreate on the main thread, so its posts run on the main
        // looper.
        mHandler = new Handler();

        View bg_view=findViewById(ResourceUtil.getViewId("game_sdk_splash_view"));
        bg_view.setBackgroundColor(getBackgroundColor());
        ImageView img = (ImageView)findViewById(ResourceUtil.getViewId("game_sdk_splash_img"));
        Animation alpha = AnimationUtils.loadAnimation(this,ResourceUtil.getAnimId("alpha"));
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting, rather than calling directly, makes onSplashStop run after the
                // animation callback has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSplashStop();
                    }
                });
            }
        });

        // The animation runs on the background view, not on the image.
        bg_view.startAnimation(alpha);
    }

    /**
     * The body is empty and super is not called, so the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
        // 闪屏期间屏蔽返回键
    }
}
