/*
 * Tests the float button after login. Covered are its menu and the activities the entries start,
 * dragging and snapping to the nearer side, hiding on pause and coming back on resume, the answer
 * to overlay request 20000, and logged-out use and rotation. Setup allows overlays so login shows
 * the button directly; one test revokes this to follow the permission round trip. AppHost.advance
 * moves the clock so snap animations and delayed checks finish.
 */
package com.dalvoza.game980xsdk.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.ui.ConsumeActivity;
import com.dalvoza.game980xsdk.ui.UserActivity;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The float button after login: its menu and entries, drag and snap, pause / resume, the overlay answer, rotation. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    private XyGame game;

    @Before
    public void start() {
        SdkServer.reset();
        ShadowSettings.setCanDrawOverlays(true);
        game = AppHost.startGame();
    }

    /**
     * Class name of the next activity started; it throws if none was started.
     */
    private static String started() {
        return AppHost.nextStarted().getComponent().getClassName();
    }

    /** Presses the button's image, moves the finger to x, y on the screen and lifts it; the snap runs out. */
    private static void drag(View button, int x, int y) {
        // Press at 20, 20, move to x, y and lift there, each as a separate MotionEvent that is
        // recycled after dispatch.
        float[][] points = {{20, 20}, {x, y}, {x, y}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], points[i][0], points[i][1], 0);
            button.dispatchTouchEvent(event);
            event.recycle();
        }
        AppHost.advance(500);
    }

    @Test
    public void afterLoginTheButtonOpensItsMenuAndScreensSnapsToAnEdgeAndHidesWhilePaused() {
        AppHost.login("player01", "secret1");
        AppHost.idle(0);
        FloatView button = AppHost.floatButton();
        View menu = AppHost.find(button, "game_sdk_item_layout");
        AppHost.click(button, "game_sdk_iv_float");
        assertEquals(View.VISIBLE, menu.getVisibility());
        AppHost.click(button, "game_sdk_user_layout");
        assertEquals(UserActivity.class.getName(), started());
        AppHost.click(button, "game_sdk_consume_layout");
        assertEquals(ConsumeActivity.class.getName(), started());
        AppHost.click(button, "game_sdk_iv_float");
        assertEquals(View.GONE, menu.getVisibility());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int screenWidth = game.getResources().getDisplayMetrics().widthPixels;
        // A drop 40 px from the right side is nearer that side, so x snaps to the screen width; a
        // drop at 60 snaps to 0.
        drag(button, screenWidth - 40, 200);
        assertEquals(screenWidth, params.x);
        drag(button, 60, 100);
        assertEquals(0, params.x);
        // y follows the finger less the 20 px press point and half the button's height: for a 60
        // px button, 100 - 20 - 30 = 50.
        assertEquals(100 - 20 - button.getHeight() / 2, params.y);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing the game removes the button. Resuming shows the same FloatView instance again,
        // not a new one.
        instrumentation.callActivityOnPause(game);
        assertNull(AppHost.floatButton());
        instrumentation.callActivityOnResume(game);
        AppHost.idle(0);
        assertSame(button, AppHost.floatButton());
    }

    @Test
    public void theOverlayAnswerOfRequest20000StartsTheButtonOnlyWhenGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        AppHost.login("player01", "secret1");
        // Without overlay permission, login asks for it with startActivityForResult under request
        // code 20000 and shows no button yet.
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(20000, ask.requestCode);
        assertNull(AppHost.floatButton());

        // A cancelled answer, with permission still off, gives the not-enabled toast and no
        // button.
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        AppHost.advance(500);
        assertEquals("悬浮权限没有开启", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.floatButton());

        ShadowSettings.setCanDrawOverlays(true);
        // Only once permission is on does the answer give the enabled toast and create the button.
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_OK, null);
        AppHost.advance(500);
        assertEquals("悬浮权限已开启", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppHost.floatButton());
    }

    @Test
    public void loggedOutTheEntriesAskForALoginAndRotationSnapsTheButtonAndReLaysTheDialog() {
        AppHost.login("player01", "secret1");
        AppHost.idle(0);
        FloatView button = AppHost.floatButton();
        int portraitWidth = game.getResources().getDisplayMetrics().widthPixels;
        drag(button, portraitWidth - 40, 200);
        // Marks the account logged out while the button stays on screen.
        LoginPrefs.saveLogin(false);
        AppHost.click(button, "game_sdk_iv_float");
        AppHost.click(button, "game_sdk_consume_layout");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // No activity is started; the login dialog opens instead.
        assertNull(AppHost.nextStarted());
        assertNotNull(AppHost.loginPage(game));

        View dialogWindow = AppHost.loginPage(game).getRootView();
        // The dialog window is 80% of the screen width, cast down to int.
        assertEquals((int) (portraitWidth * 0.8), dialogWindow.getWidth());

        // Turned to landscape (XyGame keeps orientation changes itself): the button snaps to the new
        // right edge and the dialog takes 80% of the new width.
        RuntimeEnvironment.setQualifiers("+land");
        game.onConfigurationChanged(game.getResources().getConfiguration());
        AppHost.advance(500);
        int landscapeWidth = game.getResources().getDisplayMetrics().widthPixels;
        // The earlier drag left the button at the right side, so after rotation it snaps to the
        // landscape width.
        assertEquals(landscapeWidth, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        assertEquals((int) (landscapeWidth * 0.8), dialogWindow.getWidth());
    }
}
