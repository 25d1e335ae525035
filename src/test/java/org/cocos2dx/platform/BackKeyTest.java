/*
 * Checks the game view's back-key handling. The first press shows a toast, and a second press
 * within two seconds opens ExitDialog; a second press after 2.1 s only shows the toast again. The
 * exit button is clicked inside AppHost.exitStatus, which returns the status the exit ended with,
 * here 0. Exiting must also finish an SDK screen that was open beside the game.
 */
package org.cocos2dx.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.dalvoza.game980xsdk.sdk.dialog.ExitDialog;
import com.dalvoza.game980xsdk.ui.NameVerifiedActivity;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.zenvodor.xym.tw.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Back twice within 2 s in the game view opens the SDK's exit dialog; its exit button ends the app. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    private static void pressBack(View view) {
        // onKeyDown must return true, meaning the game view consumes the back key instead of
        // leaving it to the activity.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void backTwiceOpensTheExitDialogWhoseExitButtonClosesTheSdkScreensAndEndsTheApp() {
        View gameView = AppHost.startGame().getGLSurfaceView();
        // This SDK screen is opened beside the game to check that exiting finishes it too.
        Activity sdkScreen = Robolectric.buildActivity(NameVerifiedActivity.class).setup().get();

        pressBack(gameView);
        assertEquals("再按一次返回键离开游戏", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // 1500 ms is inside the two-second window, so the next press counts as the second press.
        AppHost.advance(1500);
        pressBack(gameView);
        final Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());

        // Game980SDKApplication.exit() ends with System.exit(0): refused here so the test JVM lives.
        assertEquals(Integer.valueOf(0), AppHost.exitStatus(new Runnable() {
            @Override
            public void run() {
                exit.findViewById(ResourceUtil.getViewId("game_sdk_exit_tv")).performClick();
            }
        }));
        assertFalse(exit.isShowing());
        assertTrue(sdkScreen.isFinishing());
    }

    @Test
    public void aSecondPressAfterTwoSecondsOnlyToastsAgain() {
        View gameView = AppHost.startGame().getGLSurfaceView();
        int toasts = ShadowToast.shownToastCount();

        pressBack(gameView);
        // 2100 ms is past the window, so the next press starts over: two toasts are shown and no
        // dialog opens.
        AppHost.advance(2100);
        pressBack(gameView);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
