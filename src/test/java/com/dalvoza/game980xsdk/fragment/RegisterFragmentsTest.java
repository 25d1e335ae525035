/*
 * Opens the register page from the login dialog of a freshly reset game, then works each register
 * tab's form by typing and clicking. It checks the toasts, the server paths requested and the
 * login page that follows. The validation tests prove nothing reaches the server until every check
 * passes; the last test closes the pages while answers are still pending.
 */
package com.dalvoza.game980xsdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalvoza.game980xsdk.adapter.FragmentListAdapter;
import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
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

/** The register page's phone / email tab and account tab register, then back to login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentsTest {

    private XyGame game;
    private ViewGroup page;

    @Before
    public void openRegister() {
        // Resets the fake server, so its recorded paths start empty for the assertions on which
        // requests were made.
        SdkServer.reset();
        game = AppHost.startGame();
        AppHost.click(AppHost.openLoginDialog(), "game_sdk_register_layout");
        page = AppHost.loginPage(game);
    }

    /** The form of the register page's tab (0 phone / email, 1 account), shown by a click on its tab. */
    private View tab(int index) {
        AppHost.click(page, index == 0 ? "game_sdk_phone_register_tv" : "game_sdk_account_register_tv");
        // The pager is found by the id "REGISTER_VP".hashCode(), so this test depends on the page
        // giving its ViewPager that same id.
        ViewPager pager = (ViewPager) page.findViewById("REGISTER_VP".hashCode());
        assertEquals(index, pager.getCurrentItem());
        // Returns the root view of the tab's fragment as held by the pager's adapter.
        return ((FragmentListAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The player closes the register page, then the login dialog, before anything the server answered is run. */
    private void leave() {
        AppHost.find(page, "game_sdk_close_iv").performClick();
        AppHost.find(AppHost.loginPage(game), "game_sdk_close_iv").performClick();
        // Runs the queued fragment transactions now, so the pages are really gone before any
        // pending answer is handled.
        game.getFragmentManager().executePendingTransactions();
    }

    private void assertBackOnLoginWith(String account, String password) {
        ViewGroup login = AppHost.loginPage(game);
        assertEquals(account, AppHost.text(login, "game_sdk_user_et"));
        assertEquals(password, AppHost.text(login, "game_sdk_pwd_et"));
        // Registering fills the login form but must not log the player in.
        assertFalse(LoginPrefs.isLoggedIn());
    }

    @Test
    public void aPhoneGetsACodeAndRegisters() {
        View form = tab(0);
        AppHost.type(form, "game_sdk_user_et", "0987654321");
        AppHost.click(form, "game_sdk_sms_tv");
        AppHost.awaitToast("验证码已发送，请注意查收");
        // After a sent code, the code button shows a countdown starting at 60.
        assertEquals("60", AppHost.text(form, "game_sdk_sms_tv"));

        AppHost.type(form, "game_sdk_sms_et", "1234");
        AppHost.type(form, "game_sdk_pwd_et", "secret1");
        AppHost.click(form, "game_sdk_register_txt");
        AppHost.awaitToast("注册成功");

        assertBackOnLoginWith("0987654321", "secret1");
        // Exactly two requests, in this order: the code request, then the register.
        assertEquals(Arrays.asList("v1/public/get-verify", "v1/public/register"), SdkServer.paths());
    }

    @Test
    public void thePhoneFormChecksEachFieldAndTakesAShortEmail() {
        View form = tab(0);
        // Checks run in a fixed order: empty account, empty password, empty code, password under
        // 6, wrong code, then phone format. Each step fixes only the field just rejected, so each
        // new toast proves the check before it passed.
        AppHost.click(form, "game_sdk_sms_tv");
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, "game_sdk_user_et", "0987654");
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, "game_sdk_pwd_et", "secret1");
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, "game_sdk_sms_et", "1234");
        AppHost.type(form, "game_sdk_pwd_et", "12345");
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        // "123" is rejected as a wrong code with no request sent, while "1234" passes.
        AppHost.type(form, "game_sdk_sms_et", "123");
        AppHost.type(form, "game_sdk_pwd_et", "secret1");
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, "game_sdk_sms_et", "1234");
        AppHost.type(form, "game_sdk_pwd_et", "secret1");
        AppHost.click(form, "game_sdk_register_txt");
        // 0987654 has seven digits and fails the phone format, while 0987654321 passed in the
        // first test.
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        AppHost.idle(200);
        // The idle gives any stray request time to arrive; none did.
        assertEquals(Collections.emptyList(), SdkServer.paths());

        // An email is no phone number: no 8-digit rule.
        AppHost.type(form, "game_sdk_user_et", "a@b.cn");
        AppHost.click(form, "game_sdk_register_txt");
        AppHost.awaitToast("注册成功");
        assertBackOnLoginWith("a@b.cn", "secret1");
    }

    @Test
    public void anAccountWithARepeatedPasswordRegisters() {
        View form = tab(1);
        AppHost.type(form, "game_sdk_user_et", "player02");
        AppHost.type(form, "game_sdk_pwd_et", "secret2");
        AppHost.type(form, "game_sdk_repwd_et", "secret2");
        AppHost.click(form, "game_sdk_register_txt");
        AppHost.awaitToast("注册成功");

        assertBackOnLoginWith("player02", "secret2");
        // The account tab has no code field, so only the register request is made.
        assertEquals(Collections.singletonList("v1/public/register"), SdkServer.paths());
    }

    @Test
    public void theAccountFormChecksEachField() {
        View form = tab(1);
        // Account form order: empty name, empty password, name under 6 (play2 has 5 characters),
        // password under 6, then a repeat that does not match.
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, "game_sdk_user_et", "play2");
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, "game_sdk_pwd_et", "secret2");
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("用户名长度不能少于6位", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, "game_sdk_user_et", "player02");
        AppHost.type(form, "game_sdk_pwd_et", "12345");
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
        AppHost.type(form, "game_sdk_pwd_et", "secret2");
        AppHost.type(form, "game_sdk_repwd_et", "secret3");
        AppHost.click(form, "game_sdk_register_txt");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        AppHost.idle(200);
        assertTrue(SdkServer.paths().isEmpty());
    }

    @Test
    public void answersThatArriveAfterThePlayerLeftAreNoCrash() {
        // The code is sent and its answer is on its way when the player leaves.
        View form = tab(0);
        AppHost.type(form, "game_sdk_user_et", "0987654321");
        AppHost.find(form, "game_sdk_sms_tv").performClick();
        // Waits until the code request's answer is on its way, so it lands after the pages are
        // closed.
        AppHost.awaitAnswers();
        leave();
        // The toast still appears, though the form is gone.
        AppHost.awaitToast("验证码已发送，请注意查收");

        // The account register fails after the player left.
        AppHost.click(AppHost.openLoginDialog(), "game_sdk_register_layout");
        page = AppHost.loginPage(game);
        form = tab(1);
        AppHost.type(form, "game_sdk_user_et", "player02");
        AppHost.type(form, "game_sdk_pwd_et", "secret2");
        AppHost.type(form, "game_sdk_repwd_et", "secret2");
        // The next register request gets a 500 with an empty body, which gives the failure toast
        // after the pages close.
        SdkServer.answerNext("v1/public/register", 500, "");
        AppHost.find(form, "game_sdk_register_txt").performClick();
        leave();
        AppHost.awaitToast("注册失败，请检查网络");
        assertFalse(LoginPrefs.isLoggedIn());
    }
}
