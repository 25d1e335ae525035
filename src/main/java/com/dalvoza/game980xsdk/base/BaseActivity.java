/*
 * Base activity for the SDK screens. In onCreate it builds a LoadingDialog and registers itself
 * with the application's activity list, then unregisters in onDestroy. It wraps starting and
 * finishing activities with animations looked up by name through ResourceUtil. It also offers
 * toast helpers and a full-screen mode that picks system UI flags by API level.
 */
package com.dalvoza.game980xsdk.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

public class BaseActivity extends FragmentActivity {

    private LoadingDialog loadingDialog;


    /**
     * 隐藏状态栏和底部导航栏
     */
    protected void setFullScreen() {
        // API levels 12 to 18 get only the hide-navigation and fullscreen flags; 19 and up take
        // the immersive branch; 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // The layout flags let content draw under the hidden bars, and IMMERSIVE keeps them
            // hidden during interaction until the user swipes from an edge.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            // Translucent navigation bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    protected void showToast(int resId) {
        ToastUtil.show(this, resId);
    }


    /**
     * Calls super.startActivity to bypass this class's slide, giving the new screen a fade-in and
     * no exit animation.
     */
    public void startActivityFade(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(ResourceUtil.getAnimId("start_alpha"), 0);
    }


    protected void showToast(String text) {
        ToastUtil.show(this, text);
    }

    /**
     * Calls super.finish directly, so unlike finish this closes without the slide-out animation.
     */
    public void finishActivity() {
        super.finish();
    }

    /**
     * The dialog is created in onCreate, so before that this does nothing.
     */
    protected void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish for the system to apply this
        // left-to-right slide to the exit.
        overridePendingTransition(ResourceUtil.getAnimId("in_from_left"), ResourceUtil.getAnimId("out_to_right"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        // Registration lets the application's exit and finishAll finish this activity; onDestroy
        // removes it again.
        Game980SDKApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Game980SDKApplication.getInstance().removeActivity(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // startActivity calls on this activity, including those from subclasses, slide the new
        // screen in from the right.
        overridePendingTransition(ResourceUtil.getAnimId("in_from_right"), ResourceUtil.getAnimId("out_to_left"));
    }
}
