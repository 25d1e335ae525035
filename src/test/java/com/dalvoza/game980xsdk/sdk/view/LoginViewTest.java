/*
 * Tests the login page of the dialog Lua opens. Each test starts with a cleared server, no
 * recorded Lua bridge calls and no product ids in the payment manager, then sends Lua message 6
 * and opens the dialog. An accepted login closes the dialog, saves the account and answers Lua on
 * 2 with uid and session. A refused login is reported to Lua on 6, and empty or short fields are
 * refused before any request.
 */
package com.dalvoza.game980xsdk.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.ViewGroup;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.pay.GooglePayManager;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Lua 2 opens the login dialog; its login page logs in through the server and answers Lua. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    private XyGame game;

    @Before
    public void start() {
        SdkServer.reset();
        Cocos2dxLuaJavaBridge.calls.clear();
        // With no ids set, the wait in the first test only ends once login has loaded them again.
        GooglePayManager.getInstance().setProductIds(null);
        game = AppHost.startGame();
        PlatformActivity.sendMsgToJava(6, 6, "");
        AppHost.openLoginDialog();
    }

    @Test
    public void anAcceptedLoginClosesTheDialogAndGivesLuaTheUidAndSession() {
        ViewGroup page = AppHost.loginPage(game);
        AppHost.type(page, "game_sdk_user_et", "player01");
        AppHost.type(page, "game_sdk_pwd_et", "secret1");
        AppHost.click(page, "login_txt");
        // Product ids are the last thing this login fetches, so the other checks run after it has
        // finished.
        AppHost.idleUntil(() -> GooglePayManager.getInstance().getProductIds() != null);

        assertNull(AppHost.loginPage(game));
        assertEquals("player01", LoginPrefs.getUsername());
        assertTrue(LoginPrefs.isLoggedIn());
        String token = LoginPrefs.getAccessToken();
        // Exactly one Lua call: 2 with the sample member's uid and the saved access token as
        // session.
        assertEquals(Collections.singletonList("2: {\"uid\":" + SdkServer.SAMPLE_MEMBER + ",\"session\":\"" + token + "\"}"),
                Cocos2dxLuaJavaBridge.calls);
        assertTrue(SdkServer.paths().contains("v1/member/push-login-log"));
        // No overlay permission here: the float button asks for it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, AppHost.nextStarted().getAction());
        assertEquals(Arrays.asList("com.zenvodor.xym.tw.coin1", "com.zenvodor.xym.tw.coin2", "com.zenvodor.xym.tw.coin3"),
                GooglePayManager.getInstance().getProductIds());
    }

    @Test
    public void aRefusedLoginToastsTheServersMessageAndTellsLuasLogoutCallback() {
        // The next login is refused with code 10002, and the toast shows the server's message as
        // given.
        SdkServer.refuseNext(ApiUrls.LOGIN_URL, 10002, "账号已被冻结");
        ViewGroup page = AppHost.loginPage(game);
        AppHost.type(page, "game_sdk_user_et", "player01");
        AppHost.type(page, "game_sdk_pwd_et", "secret1");
        AppHost.click(page, "login_txt");
        AppHost.idleUntil(() -> !Cocos2dxLuaJavaBridge.calls.isEmpty());

        assertEquals("账号已被冻结", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("6: "), Cocos2dxLuaJavaBridge.calls);
        assertFalse(LoginPrefs.isLoggedIn());
        assertNotNull(AppHost.loginPage(game));
        // The password field is cleared after a refusal, while the dialog stays open.
        assertEquals("", AppHost.text(page, "game_sdk_pwd_et"));
    }

    @Test
    public void emptyOrShortFieldsAreRefusedBeforeAnyRequest() {
        ViewGroup page = AppHost.loginPage(game);
        AppHost.click(page, "login_txt");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        AppHost.type(page, "game_sdk_user_et", "player01");
        AppHost.click(page, "login_txt");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        AppHost.type(page, "game_sdk_pwd_et", "12345");
        AppHost.click(page, "login_txt");
        // A five-character password gets the same message as a wrong login and clears the field,
        // with no request sent.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppHost.text(page, "game_sdk_pwd_et"));

        AppHost.idle(200);
        assertEquals(Collections.emptyList(), SdkServer.paths());
    }
}
