/*
 * Implements a floating SDK button that lives in its own window through WindowManager. Tapping the
 * icon toggles a menu with user and consume entries. Dragging moves the window, and releasing
 * snaps it to the nearer left or right edge. After 1.5 s without activity, the menu hides and the
 * icon slides half out of view. `setParams` must supply the window's layout params before any
 * touch or hide runs, because those paths write `windowParams` and pass it to `updateViewLayout`.
 * `moveAnimator` slides the icon inside the view, while `edgeAnimator` moves the whole window.
 */
package com.dalvoza.game980xsdk.sdk.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.ui.ConsumeActivity;
import com.dalvoza.game980xsdk.ui.UserActivity;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;

@SuppressWarnings({"NullableProblems", "CanBeFinal", "FieldCanBeLocal"})
public class FloatView extends FrameLayout implements View.OnClickListener {
  // Idle time, after a tap or a snap, before `hideRunnable` collapses the menu and tucks the icon
  // away.
  private static final long HIDE_DELAY_MS = 1500L;
  // Touch-down point relative to this view. It is subtracted from raw screen coordinates so the
  // window keeps the same grab offset under the finger.
  private float downX;
  private float downY;
  private ObjectAnimator moveAnimator;
  private Context context;
  private LinearLayout itemLayout, userLayout, consumeLayout;
  private Handler handler;
  private WindowManager.LayoutParams windowParams;
  private Runnable hideRunnable;
  private ImageView floatImage;
  private final WindowManager windowManager;
  private ValueAnimator edgeAnimator;

  public FloatView(Context context) {
    this(context, null);
  }

  public FloatView(Context context,
                   AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    handler = new Handler();
    windowManager =
            (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("game_sdk_float_layout"), this);
    floatImage = (ImageView) findViewById(ResourceUtil.getViewId("game_sdk_iv_float"));
    itemLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_item_layout"));
    // Either branch removes the pending hide before posting it again, so only one hide is queued
    // and it fires 1.5 s after the latest tap. Opening also sets the icon's x back to 0, so an
    // icon that was tucked half away is fully visible.
    floatImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (moveAnimator != null) {
          moveAnimator.cancel();
        }
        if (itemLayout.getVisibility() == VISIBLE) {
          Logger.getInstance().verbose("sdk_view：gone");
          itemLayout.setVisibility(GONE);
          handler.removeCallbacks(hideRunnable);
          handler.postDelayed(hideRunnable, HIDE_DELAY_MS);

        } else {
          Logger.getInstance().verbose("sdk_view：visiable");
          itemLayout.setVisibility(VISIBLE);
          handler.removeCallbacks(hideRunnable);
          handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
          floatImage.setX(0);
        }
      }
    });
    userLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_user_layout"));
    // Hides the menu, then slides the icon over 1000 ms toward the side the window is on. On a
    // 1080 px screen, a window x of 1000 is past 540, so the icon moves to +width/2 and half of it
    // leaves the view on the right; otherwise it moves to -width/2 on the left.
    hideRunnable = new Runnable() {
      @Override
      public void run() {
        itemLayout.setVisibility(GONE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels;
        if (windowParams.x
              > screenWidth / 2) {
          Logger.getInstance()
                .verbose("mFloatImageView.getX():" + floatImage.getX());
          Logger.getInstance()
                .verbose("mFloatImageView.getWidth():" + floatImage.getWidth());
          moveAnimator = ObjectAnimator.ofFloat(floatImage, "x", floatImage
                      .getX(),
                                                floatImage.getWidth() / 2);

          moveAnimator.setInterpolator(new DecelerateInterpolator());
          moveAnimator.setDuration(1000);
          moveAnimator.start();
        } else {
          Logger.getInstance()
                .verbose("mFloatImageView.getX2():" + floatImage.getX());
          Logger.getInstance()
                .verbose("mFloatImageView.getWidth2():" + floatImage.getWidth());
          moveAnimator = ObjectAnimator.ofFloat(floatImage, "x", floatImage
                                                  .getX(),
                                                -floatImage.getWidth() / 2);

          moveAnimator.setInterpolator(new DecelerateInterpolator());
          moveAnimator.setDuration(1000);
          moveAnimator.start();
          Logger.getInstance()
                .verbose("mFloatImageView.getX3():" + floatImage.getX());
          Logger.getInstance()
                .verbose("mFloatImageView.getWidth3():" + floatImage.getWidth());
        }
      }
    };
    consumeLayout = (LinearLayout) findViewById(ResourceUtil.getViewId("game_sdk_consume_layout"));
    userLayout.setOnClickListener(this);
    consumeLayout.setOnClickListener(this);
  }

  private void animateToEdge() {
    DisplayMetrics metric = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metric);
    int screenWidth = metric.widthPixels;
    // Compares the view's centre with the screen's centre. With a 100 px view on a 1080 px screen,
    // x 480 gives 530 and snaps to 0, while x 500 gives 550 and animates toward 1080.
    if (getWidth() / 2 + windowParams.x > screenWidth / 2) {
      // This animator has no target object; each animated value is copied into `windowParams.x` by
      // the update listener below.
      edgeAnimator = ObjectAnimator.ofInt(windowParams.x, screenWidth);
      Logger.getInstance().verbose("w_screenWidth:" + screenWidth);
      Logger.getInstance().verbose("w_getWidth:" + getWidth());
      Logger.getInstance().verbose("w_getX:" + getX());
    } else {
      edgeAnimator = ObjectAnimator.ofInt(windowParams.x, 0);
    }
    edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Exceptions thrown while updating the window layout, such as when the view is no longer
        // attached, are printed and skipped, so the animation keeps going.
        try {
          int x = (Integer) animation.getAnimatedValue();
          windowParams.x = x;
          windowManager.updateViewLayout(FloatView.this, windowParams);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    });
    edgeAnimator.start();
    // After a snap, the hide is scheduled again from this moment.
    handler.removeCallbacks(hideRunnable);
    handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
  }

  private void cancelEdgeAnimation() {
    if (edgeAnimator != null && edgeAnimator.isRunning()) {
      edgeAnimator.cancel();
    }
  }

  private Activity getActivity() {
    return (Activity) context;
  }

  // Stops any icon slide and snaps the window back to an edge, which also restarts the hide timer.
  // It does not reset the icon's own x.
  public void restorePosition() {
    if (moveAnimator != null) {
      moveAnimator.cancel();
    }
    animateToEdge();
  }

  // Handles the user and consume menu entries. When logged in, the matching activity is opened.
  // Otherwise a toast asks the user to log in and login starts through `getActivity`, which needs
  // the view's context to be an Activity.
  @Override
  public void onClick(View view) {
    cancelEdgeAnimation();
    if (LoginPrefs.isLoggedIn()) {
      Intent intent = new Intent();
      if (view == userLayout) {
        intent.setClass(context, UserActivity.class);
      } else if (view == consumeLayout) {
        intent.setClass(context, ConsumeActivity.class);
      }
      context.startActivity(intent);
    } else {
      ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_please_login")));
      GameSDKController.login(getActivity());
    }
  }

  // Watches touches on their way to the children without consuming them; it returns the superclass
  // result so taps still reach the icon and the menu entries.
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    int rawX = (int) event.getRawX();
    int rawY = (int) event.getRawY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getY();
        Logger.getInstance().verbose("sdk_view_ACTION_DOWN");
        break;
      case MotionEvent.ACTION_MOVE:
        // Any movement stops both animations and the pending hide. The hide is not queued again
        // until `ACTION_UP` runs `animateToEdge`.
        if (moveAnimator != null) {
          moveAnimator.cancel();
        }
        cancelEdgeAnimation();
        handler.removeCallbacks(hideRunnable);
        float curX = event.getX();
        float curY = event.getY();
        // A drag starts only when the finger has moved more than 5 px on both axes. A 20 px
        // horizontal move with 2 px of vertical movement leaves the window where it is.
        if (Math.abs(downX - curX) > 5 && Math.abs(downY - curY) > 5) {
          Logger.getInstance().verbose("sdk_view_ACTION_MOVE");
          Logger.getInstance()
                .verbose("get_width_move:" + floatImage.getWidth());
          Logger.getInstance()
                .verbose("get_width_move:" + floatImage.getX());
          floatImage.setX(0);
          // Puts the window so the grab point stays under the finger: rawX 600 with downX 40 gives
          // window x 560. The y value is also raised by half the view's height.
          windowParams.x = (int) (rawX - downX);
          windowParams.y = (int) (rawY - downY)-this.getHeight()/2;
          windowManager.updateViewLayout(this, windowParams);
          if (itemLayout.getVisibility() == VISIBLE) {
            itemLayout.setVisibility(GONE);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        Logger.getInstance().verbose("sdk_view_ACTION_UP");
        animateToEdge();
    }
    return super.onInterceptTouchEvent(event);
  }


  public void setParams(WindowManager.LayoutParams params) {
    this.windowParams = params;
  }

}
