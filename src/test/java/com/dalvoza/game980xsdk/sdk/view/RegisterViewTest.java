/*
 * Tests the one-key register page of the login dialog. The page shows a generated account name of
 * 980x_ followed by nine digits. Registering it with a password logs that account in and answers
 * Lua on 2. An empty or short password is refused before any request is sent.
 */
package com.dalvoza.game980xsdk.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The login dialog's one-key register makes a 980x_ account and logs it in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterViewTest {

    private XyGame game;
    private ViewGroup page;

    @Before
    public void openOneKeyRegister() {
        SdkServer.reset();
        Cocos2dxLuaJavaBridge.calls.clear();
        game = AppHost.startGame();
        AppHost.click(AppHost.openLoginDialog(), "game_sdk_one_register_tv");
        page = AppHost.loginPage(game);
    }

    @Test
    public void aGeneratedAccountAndAPasswordRegisterAndLogIn() {
        String account = AppHost.text(page, "game_sdk_user_tv");
        // The account is the assertion's message, so a name that does not match shows up in the
        // failure.
        assertTrue(account, account.matches("980x_\\d{9}"));
        AppHost.type(page, "game_sdk_pwd_et", "secret1");
        AppHost.click(page, "game_sdk_register_txt");
        AppHost.idleUntil(() -> !Cocos2dxLuaJavaBridge.calls.isEmpty());

        assertNull(AppHost.loginPage(game));
        assertTrue(LoginPrefs.isLoggedIn());
        assertEquals(account, LoginPrefs.getUsername());
        assertEquals("secret1", LoginPrefs.getPassword());
        // The fake server gives the new member the uid after SAMPLE_MEMBER; the session is the
        // access token just saved.
        assertEquals(Collections.singletonList("2: {\"uid\":" + (SdkServer.SAMPLE_MEMBER + 1) + ",\"session\":\""
                + LoginPrefs.getAccessToken() + "\"}"), Cocos2dxLuaJavaBridge.calls);
        // The login log is pushed after Lua is answered, so the test waits for it. Register is
        // still the first request made.
        AppHost.idleUntil(() -> SdkServer.paths().contains("v1/member/push-login-log"));
        assertEquals("v1/public/register", SdkServer.paths().get(0));
    }

    @Test
    public void anEmptyOrShortPasswordIsRefused() {
        // Password checks run in order: empty first, then shorter than six characters.
        AppHost.click(page, "game_sdk_register_txt");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        AppHost.type(page, "game_sdk_pwd_et", "12345");
        AppHost.click(page, "game_sdk_register_txt");
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        AppHost.idle(200);
        assertEquals(Collections.emptyList(), SdkServer.paths());
    }
}
