/*
 * Tests binding and unbinding a phone or email from the user centre, against the test SdkServer.
 * Each test starts logged in. openCentre can strip the phone and email from both the saved user
 * and the next get-user-info answer; the centre's entries then open bind forms. Leaving them set
 * opens screens that show the bound value and lead on to unbinding. The shared flows live in
 * sendCodeAndBind, unbindWithTheSentCode and assertBackToUserCentre. The screen field always holds
 * the activity opened last, and the finishing checks read it.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.google.gson.Gson;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bind / unbind phone and email, from the user centre's phone and email entries. */
@RunWith(RobolectricTestRunner.class)
public class BindActivitiesTest {

    /**
     * Decor view of the user centre, used as the root from which each form is opened.
     */
    private View centre;
    /**
     * The activity most recently opened by openFrom. The bind helper and the refusal tests check
     * whether it is finishing.
     */
    private Activity screen;

    @Before
    public void logIn() {
        AppHost.loggedIn();
    }

    /** Opens the user centre; without, the saved user and the server's copy have no phone and no email. */
    private void openCentre(boolean without) {
        if (without) {
            // The same stripped user is also queued as the next get-user-info answer, so the
            // server's copy agrees with the saved one.
            UserInfo saved = LoginPrefs.getUserInfo();
            saved.setTel(null);
            saved.setEmail(null);
            LoginPrefs.saveUserInfo(saved);
            SdkServer.answerNext("v1/member/get-user-info", 200, "{\"ret\":200,\"msg\":\"ok\",\"data\":" + new Gson().toJson(saved) + "}");
        }
        centre = AppHost.userCentre().getWindow().getDecorView();
    }

    /**
     * Opens the screen behind the view with that id name under root, records it in screen, and
     * returns its decor view for finding fields.
     */
    private View openFrom(View root, String idName) {
        screen = AppHost.openFrom(root, idName);
        return screen.getWindow().getDecorView();
    }

    private static void assertBackToUserCentre() {
        // The return must be a started intent for UserActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        // Masking the flags tests that bit alone, so other flags may also be set.
        Intent back = AppHost.nextStarted();
        assertEquals(UserActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Sends a code for the typed account, then binds it with the code. */
    private void sendCodeAndBind(View form, String accountField, String account) {
        AppHost.type(form, accountField, account);
        AppHost.click(form, "game_sdk_sms_tv");
        AppHost.awaitToast("获取验证码成功");
        // After a successful send, the code button shows "60", the start of its countdown.
        assertEquals("60", AppHost.text(form, "game_sdk_sms_tv"));
        AppHost.type(form, "game_sdk_sms_et", "1234");
        AppHost.click(form, "game_sdk_bind_tv");
        // The bind answer is awaited by idling until the screen starts finishing; only then is
        // that asserted.
        AppHost.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /** The code sent on opening is toasted and shown as the tip; unbinding with it returns to the user centre. */
    private static void unbindWithTheSentCode(View form, String tip) {
        // Unbind forms ask for a code as they open, with no click. The tip then says where the
        // code went: masked for a phone (091****678), in full for an email.
        AppHost.awaitToast(tip);
        assertEquals(View.VISIBLE, AppHost.find(form, "game_sdk_sms_tip_tv").getVisibility());
        assertEquals(tip, AppHost.text(form, "game_sdk_sms_tip_tv"));
        assertEquals("60", AppHost.text(form, "game_sdk_sms_tv"));
        AppHost.type(form, "game_sdk_sms_et", "1234");
        AppHost.click(form, "game_sdk_unbind_tv");
        AppHost.awaitToast("解绑成功");
        assertBackToUserCentre();
    }

    @Test
    public void job23BindPhoneSendsACodeBindsAndSavesTheUser() {
        openCentre(true);
        View form = openFrom(centre, "game_sdk_phone_layout");
        assertEquals(View.VISIBLE, AppHost.find(form, "game_sdk_bind_layout").getVisibility());
        sendCodeAndBind(form, "game_sdk_phone_et", "0987654321");
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0912345678", LoginPrefs.getUserInfo().getTel()); // the server's copy
    }

    @Test
    public void job24UnbindPhoneAsksForACodeOnOpeningAndReturnsToTheUserCentre() {
        openCentre(false);
        View phone = openFrom(centre, "game_sdk_phone_layout");
        assertEquals("0912345678", AppHost.text(phone, "game_sdk_phone_tv"));
        // The unbind form is opened from the bound-phone screen's own unbind button, so openFrom
        // is called a second time on the new root.
        unbindWithTheSentCode(openFrom(phone, "game_sdk_unbind_tv"), "验证码已发送至手机091****678");
    }

    @Test
    public void job25BindEmailSendsACodeBindsAndSavesTheUser() {
        openCentre(true);
        View form = openFrom(centre, "game_sdk_safe_layout");
        assertEquals(View.VISIBLE, AppHost.find(form, "game_sdk_bind_layout").getVisibility());
        sendCodeAndBind(form, "game_sdk_email_et", "new@example.com");
        assertEquals("绑定邮箱成功", ShadowToast.getTextOfLatestToast());
        assertEquals("player@example.com", LoginPrefs.getUserInfo().getEmail()); // the server's copy
    }

    @Test
    public void job26UnbindEmailAsksForACodeOnOpeningShowsTheTipAndReturnsToTheUserCentre() {
        openCentre(false);
        View email = openFrom(centre, "game_sdk_safe_layout");
        assertEquals("player@example.com", AppHost.text(email, "game_sdk_email_tv"));
        unbindWithTheSentCode(openFrom(email, "game_sdk_unbind_tv"), "验证码已发送至邮箱player@example.com");
    }

    @Test
    public void theBindFormsRefuseEmptyFieldsAndToastTheServersRefusals() {
        openCentre(true);
        View phone = openFrom(centre, "game_sdk_phone_layout");
        AppHost.click(phone, "game_sdk_sms_tv");
        // With nothing typed, both the send button and the bind button check the account field
        // first and give the same prompt. With an account typed but no code, the bind button asks
        // for the code.
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        AppHost.click(phone, "game_sdk_bind_tv");
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        AppHost.type(phone, "game_sdk_phone_et", "0987654321");
        AppHost.click(phone, "game_sdk_bind_tv");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A refused code request toasts the server's message and leaves the send button clickable,
        // since no countdown starts.
        SdkServer.refuseNext("v1/public/get-verify", 10020, "发送太频繁");
        AppHost.click(phone, "game_sdk_sms_tv");
        AppHost.awaitToast("发送太频繁");
        assertTrue(AppHost.find(phone, "game_sdk_sms_tv").isClickable());
        // A refused bind toasts the form's own failure text rather than the server's message, and
        // the screen stays open.
        SdkServer.refuseNext("v1/member/bind-info", 10030, "验证码错误");
        AppHost.type(phone, "game_sdk_sms_et", "1234");
        AppHost.click(phone, "game_sdk_bind_tv");
        AppHost.awaitToast("绑定手机失败");
        assertFalse(screen.isFinishing());

        View email = openFrom(centre, "game_sdk_safe_layout");
        AppHost.click(email, "game_sdk_sms_tv");
        assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
        AppHost.type(email, "game_sdk_email_et", "new@example.com");
        AppHost.click(email, "game_sdk_bind_tv");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        SdkServer.refuseNext("v1/member/bind-info", 10030, "验证码错误");
        AppHost.type(email, "game_sdk_sms_et", "1234");
        AppHost.click(email, "game_sdk_bind_tv");
        AppHost.awaitToast("绑定邮箱失败");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theUnbindFormsRefuseAnEmptyCodeAndToastTheServersRefusals() {
        openCentre(false);
        // This is queued before opening, so the request made on opening is the one refused. The
        // tip line then stays GONE.
        SdkServer.refuseNext("v1/public/get-verify", 10020, "发送太频繁");
        View phone = openFrom(openFrom(centre, "game_sdk_phone_layout"), "game_sdk_unbind_tv");
        AppHost.awaitToast("发送太频繁");
        assertEquals(View.GONE, AppHost.find(phone, "game_sdk_sms_tip_tv").getVisibility());
        assertTrue(AppHost.find(phone, "game_sdk_sms_tv").isClickable());
        AppHost.click(phone, "game_sdk_unbind_tv");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        SdkServer.refuseNext("v1/member/un-bind-info", 10030, "验证码错误");
        AppHost.type(phone, "game_sdk_sms_et", "1234");
        AppHost.click(phone, "game_sdk_unbind_tv");
        AppHost.awaitToast("解绑失败");

        View email = openFrom(openFrom(centre, "game_sdk_safe_layout"), "game_sdk_unbind_tv");
        // Nothing is queued for the email unbind form, so its opening request succeeds. The
        // empty-code check still refuses the click.
        AppHost.awaitToast("验证码已发送至邮箱player@example.com");
        AppHost.click(email, "game_sdk_unbind_tv");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        SdkServer.refuseNext("v1/member/un-bind-info", 10030, "验证码错误");
        AppHost.type(email, "game_sdk_sms_et", "1234");
        AppHost.click(email, "game_sdk_unbind_tv");
        AppHost.awaitToast("解绑失败");
        // None of the failed unbinds started an intent, so nothing went back to the user centre.
        assertNull(AppHost.nextStarted());
    }
}
