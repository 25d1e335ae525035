/*
 * Tests the change password screen opened from the user centre. Fields are checked locally: old,
 * new, repeat, match, then length. Each failure has its own toast and sends no request. An
 * accepted change toasts, finishes both this screen and the centre, and ends the app with status
 * 0. A server refusal toasts its message and leaves the screen open. exitStatus runs a block and
 * yields the status of an exit made inside it, or null when none was made.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password, from the user centre; accepted, the app ends. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {

    /**
     * The user centre is kept so the test can check that it finishes along with this screen on
     * success.
     */
    private Activity centre;
    private Activity screen;
    private View form;

    @Before
    public void open() {
        AppHost.loggedIn();
        centre = AppHost.userCentre();
        screen = AppHost.openFrom(centre.getWindow().getDecorView(), "game_sdk_update_layout");
        form = screen.getWindow().getDecorView();
    }

    /**
     * All three fields are always filled, so an empty string in a case is what leaves that field
     * empty.
     */
    private void submit(String old, String password, String again) {
        AppHost.type(form, "game_sdk_opwd_et", old);
        AppHost.type(form, "game_sdk_pwd_et", password);
        AppHost.type(form, "game_sdk_rpwd_et", again);
        AppHost.click(form, "game_sdk_update_pwd_tv");
    }

    @Test
    public void anAcceptedChangeToastsClosesTheSdkScreensAndEndsTheApp() {
        Integer status = AppHost.exitStatus(() -> {
            submit("secret1", "secret2", "secret2");
            AppHost.idleUntil(screen::isFinishing);
        });
        assertEquals(Integer.valueOf(0), status);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void emptyShortUnequalOrRefusedPasswordsAreRefused() {
        // Each case spoils one thing and names the toast it should get. In the last case both new
        // passwords have five characters, one short of six.
        String[][] cases = {{"", "secret2", "secret2", "请输入旧密码"}, {"secret1", "", "secret2", "请输入新密码"},
                {"secret1", "secret2", "", "请再次输入新密码"}, {"secret1", "secret2", "secret3", "两次输入的密码不一致"},
                {"secret1", "12345", "12345", "密码长度不能少于6位"}};
        for (String[] c : cases) {
            submit(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("", AppHost.text(form, "game_sdk_opwd_et")); // short: all cleared
        // The idle lets any request go out before the test checks that none went to
        // change-password.
        AppHost.idle(200);
        assertFalse(SdkServer.paths().contains("v1/member/change-password"));

        SdkServer.refuseNext("v1/member/change-password", 10040, "旧密码错误");
        // A refusal makes no exit, so the block's status is null.
        assertNull(AppHost.exitStatus(() -> {
            submit("secret1", "secret2", "secret2");
            AppHost.awaitToast("旧密码错误");
        }));
        assertFalse(screen.isFinishing());
    }
}
