/*
 * Follows app start under Robolectric: RequestActivity asks for permissions, and AppHost answers
 * the request. If the permissions are granted, it finishes and starts SplashActivity, which later
 * finishes and starts XyGame. XyGame registers itself in XyGame.mXyGameActivity, and ApiUrls then
 * hold the app id and package, with no one logged in. If the permissions are refused, a toast and
 * the app's settings page follow. Once the permissions are granted, a later launch asks nothing
 * and goes straight to the splash.
 */
package com.obletec.XyGame.twgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.zenvodor.xym.tw.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher asks for its permissions, then the splash leads to the game. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void allowedPermissionsLeadThroughSplashToTheGameWithTheSdkSetUp() {
        RequestActivity request = AppHost.launch();
        // All three permissions are asked for in a single request.
        assertEquals(3, shadowOf(request).getLastRequestedPermission().requestedPermissions.length);
        AppHost.answerPermissions(request, true);
        assertTrue(request.isFinishing());

        Intent splash = AppHost.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity splashActivity = AppHost.open(splash);
        // The splash moves on only as the simulated clock advances, and 5000 ms is enough for it
        // here.
        AppHost.advance(5000);
        assertTrue(splashActivity.isFinishing());

        Intent game = AppHost.nextStarted();
        assertEquals(XyGame.class.getName(), game.getComponent().getClassName());
        XyGame xyGame = AppHost.open(game);
        assertEquals(xyGame, XyGame.mXyGameActivity);
        assertEquals("100980", ApiUrls.APP_ID);
        assertEquals("com.zenvodor.xym.tw", ApiUrls.USER_ID);
        assertFalse(LoginPrefs.isLoggedIn());
    }

    @Test
    public void aRefusedPermissionOpensTheSettingsPageAndEnds() {
        RequestActivity request = AppHost.launch();
        AppHost.answerPermissions(request, false);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        Intent settings = AppHost.nextStarted();
        // The settings intent points at this package's details page through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenvodor.xym.tw", settings.getDataString());
        assertTrue(request.isFinishing());
    }

    @Test
    public void grantedPermissionsStartTheGameWithoutAsking() {
        // The first launch is granted, and the splash intent it starts is discarded.
        AppHost.answerPermissions(AppHost.launch(), true);
        AppHost.nextStarted();
        RequestActivity again = AppHost.launch();
        // The grant persists within the test, so the second launch makes no permission request.
        assertEquals(null, shadowOf(again).getLastRequestedPermission());
        assertEquals(SplashActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
