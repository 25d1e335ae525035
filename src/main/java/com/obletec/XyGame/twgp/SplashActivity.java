/*
 * Splash screen on a black background; when the splash stops, it opens the XyGame activity and
 * finishes itself, so Back does not return here.
 */
package com.obletec.XyGame.twgp;

import android.content.Intent;
import android.graphics.Color;

import com.dalvoza.game980xsdk.ui.XSplashActivity;

/**
 * 闪屏页：动画结束后进入游戏
 */
public class SplashActivity extends XSplashActivity {

    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public void onSplashStop() {
        startActivity(new Intent(this, XyGame.class));
        finish();
    }
}
