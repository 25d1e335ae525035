/*
 * Host stand-in: plays the Android system around the app under Robolectric (launches the manifest's
 * launcher, answers the permission request as a user would, follows the screens the app starts and
 * waits for the SDK server's answers). Used by the host runner and the tests.
 */
package com.zenvodor.xym.tw.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.net.HttpClient;
import com.dalvoza.game980xsdk.sdk.dialog.GameSDKDialog;
import com.dalvoza.game980xsdk.sdk.widget.FloatView;
import com.dalvoza.game980xsdk.ui.UserActivity;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.obletec.XyGame.twgp.RequestActivity;
import com.obletec.XyGame.twgp.SplashActivity;
import com.obletec.XyGame.twgp.XyGame;

import org.cocos2dx.platform.PlatformActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

public final class AppHost {

    private AppHost() {
    }

    /** Runs the main looper, letting answers from other threads land, for about millis. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (answers from other threads land meanwhile), at most 5 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(20);
        }
    }

    /**
     * Waits (at most 5 s), running nothing on the main looper, until every SDK request has its answer
     * queued there: OkHttp counts a call as running until its callback has posted the answer.
     */
    public static void awaitAnswers() {
        OkHttpClient client = ReflectionHelpers.getField(HttpClient.getInstance(RuntimeEnvironment.getApplication()), "client");
        long end = System.currentTimeMillis() + 5000;
        try {
            while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Moves the main looper's clock on, running what falls due (animations, delayed posts). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity any context started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the launcher activity (the SDK server up first); it asks for its permissions. */
    public static RequestActivity launch() {
        SdkServer.start();
        return Robolectric.buildActivity(RequestActivity.class).setup().get();
    }

    /** Answers the launcher's permission request: allowed grants all; refused denies the last one. */
    public static void answerPermissions(RequestActivity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        if (!allow) {
            results[results.length - 1] = PackageManager.PERMISSION_DENIED;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                allow ? permissions : Arrays.copyOf(permissions, permissions.length - 1));
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    /** A fresh SDK server and a started game whose player logged in, with the float button allowed. */
    public static XyGame loggedIn() {
        SdkServer.reset();
        ShadowSettings.setCanDrawOverlays(true);
        XyGame game = startGame();
        login("player01", "secret1");
        return game;
    }

    /** The whole start: launcher, permissions allowed, splash until its fade ends, then the game. */
    public static XyGame startGame() {
        answerPermissions(launch(), true);
        SplashActivity splash = open(nextStarted());
        advance(5000);
        XyGame game = open(nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        idle(100);
        return game;
    }

    /** The login dialog's page now showing (GameSDKDialog shows one of its four), or null when closed. */
    public static ViewGroup loginPage(Activity activity) {
        GameSDKDialog dialog = (GameSDKDialog) activity.getFragmentManager().findFragmentByTag("");
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            return null;
        }
        ViewGroup frame = (ViewGroup) dialog.getView();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ViewGroup) frame.getChildAt(i);
            }
        }
        return null;
    }

    /** The view under root with the SDK id of that name (ResourceUtil.getViewId). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, String idName) {
        return (T) root.findViewById(ResourceUtil.getViewId(idName));
    }

    /** The text of the named view under root. */
    public static String text(View root, String idName) {
        return AppHost.<TextView>find(root, idName).getText().toString();
    }

    /** Waits (at most 5 s) for the toast with that text and checks it is the latest. */
    public static void awaitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The float button on the screen, or null when it is not shown. */
    public static FloatView floatButton() {
        for (View view : WindowInspector.getGlobalWindowViews()) {
            if (view instanceof FloatView && view.isAttachedToWindow()) {
                return (FloatView) view;
            }
        }
        return null;
    }

    /** Types text into the named field under root. */
    public static void type(View root, String idName, String text) {
        AppHost.<TextView>find(root, idName).setText(text);
    }

    /** Clicks the named view under root and runs what the click posted. */
    public static void click(View root, String idName) {
        find(root, idName).performClick();
        idle(0);
    }

    /** Clicks the named view under root and opens the screen that click started. */
    public static <T extends Activity> T openFrom(View root, String idName) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(root, idName);
        return open(nextStarted());
    }

    /** After a login: the float button's menu opened and its user entry clicked, the user centre. */
    public static UserActivity userCentre() {
        View button = floatButton();
        click(button, "game_sdk_iv_float");
        return openFrom(button, "game_sdk_user_layout");
    }

    /**
     * Runs action with System.exit refused (Game980SDKApplication.exit ends with it, which would end
     * the test JVM); returns the status exit was called with, or null when it was not called. The
     * refusal is an Error, so that, as with a real exit, no code after it runs (ApiCallback catches
     * the exceptions its onSuccess throws and would report them as a failure).
     */
    public static Integer exitStatus(Runnable action) {
        final Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new ExitRefused();
            }
        });
        try {
            action.run();
        } catch (RuntimeException | ExitRefused e) {
            if (status[0] == null) {
                throw e;
            }
            // The views' work the refusal cut short (window traversals) runs, so no later test meets it half done.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }

    private static final class ExitRefused extends Error {
    }

    /** Lua 2 as the game sends it (Lua callback 2): the login dialog opens; returns its login page. */
    public static ViewGroup openLoginDialog() {
        PlatformActivity.sendMsgToJava(2, 2, "");
        idle(0);
        return loginPage(XyGame.mXyGameActivity);
    }

    /** The login dialog opened by Lua 2, then a login through its login page; waits until the SDK has saved the login. */
    public static void login(String account, String password) {
        openLoginDialog();
        typeLogin(account, password);
    }

    /** The player types account and password into the open login page and taps login; waits for the saved login. */
    public static void typeLogin(String account, String password) {
        ViewGroup page = loginPage(XyGame.mXyGameActivity);
        type(page, "game_sdk_user_et", account);
        type(page, "game_sdk_pwd_et", password);
        click(page, "login_txt");
        idleUntil(LoginPrefs::isLoggedIn);
    }
}
