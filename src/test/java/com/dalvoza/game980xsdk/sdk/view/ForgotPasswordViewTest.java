/*
 * Tests the forgot-password page reached from the login dialog, against the fake SdkServer. One
 * test requests a code and resets the password; the other checks that each bad field is refused on
 * the device before any request is sent. Setup resets the server, so paths() lists only the
 * requests made in the test.
 */
package com.dalvoza.game980xsdk.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Forgot password sends a code, then resets the password and returns to the login page. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordViewTest {

    private XyGame game;
    private ViewGroup page;

    @Before
    public void openForgotPassword() {
        SdkServer.reset();
        game = AppHost.startGame();
        AppHost.click(AppHost.openLoginDialog(), "game_sdk_forgot_tv");
        // loginPage gives the page the dialog now shows, here the forgot-password page.
        page = AppHost.loginPage(game);
    }

    @Test
    public void aCodeIsSentThenTheNewPasswordIsSetAndTheLoginPageReturns() {
        AppHost.type(page, "game_sdk_user_et", "0987654321");
        AppHost.click(page, "game_sdk_sms_tv");
        AppHost.awaitToast("获取验证码成功");
        // After a sent code, the button shows a countdown that starts at 60.
        assertEquals("60", AppHost.text(page, "game_sdk_sms_tv"));

        AppHost.type(page, "game_sdk_sms_et", "1234");
        AppHost.type(page, "game_sdk_pwd_et", "newpass1");
        AppHost.click(page, "game_sdk_submit_txt");
        AppHost.awaitToast("密码重置成功");

        assertNotNull(AppHost.find(AppHost.loginPage(game), "login_txt"));
        // Exactly two requests, in this order: the code, then the reset.
        assertEquals(Arrays.asList("v1/public/get-verify", "v1/public/forgot-password"), SdkServer.paths());
    }

    @Test
    public void eachFieldIsCheckedBeforeAnyRequest() {
        // The fields are checked in a fixed order: account first, then password, then code, then
        // the code's length, then the password's length.
        AppHost.click(page, "game_sdk_sms_tv");
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        AppHost.click(page, "game_sdk_submit_txt");
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        AppHost.type(page, "game_sdk_user_et", "0987654321");
        AppHost.click(page, "game_sdk_submit_txt");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        AppHost.type(page, "game_sdk_pwd_et", "newpass1");
        AppHost.click(page, "game_sdk_submit_txt");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        AppHost.type(page, "game_sdk_sms_et", "123");
        AppHost.click(page, "game_sdk_submit_txt");
        // A three-digit code is refused on the device and clears the password field.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppHost.text(page, "game_sdk_pwd_et"));
        AppHost.type(page, "game_sdk_sms_et", "1234");
        AppHost.type(page, "game_sdk_pwd_et", "12345");
        AppHost.click(page, "game_sdk_submit_txt");
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        // The idle gives any posted request time to reach the server; an empty path list proves
        // none was sent.
        AppHost.idle(200);
        assertEquals(Collections.emptyList(), SdkServer.paths());
    }
}
