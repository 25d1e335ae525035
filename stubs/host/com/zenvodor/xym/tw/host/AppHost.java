/*
 * Host stand-in: plays the Android system around the app under Robolectric (launches the manifest's
 * launcher, answers the permission request as a user would, follows the screens the app starts and
 * waits for the SDK server's answers). Used by the host runner and the tests.
 */
package com.zenvodor.xym.tw.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obletec.XyGame.twgp.RequestActivity;
import com.obletec.XyGame.twgp.SplashActivity;
import com.obletec.XyGame.twgp.XyGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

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

    /** Launches the launcher activity; it asks for its permissions. */
    public static RequestActivity launch() {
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
}
