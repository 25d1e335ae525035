/*
 * Tests the nickname screen opened from the user centre's edit icon. An accepted name finishes the
 * screen, toasts success and stores the user the server returns. Empty or too-short names are
 * refused locally with no request sent. A server refusal is toasted and the screen stays open.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change nickname, opened from the user centre's edit icon. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNickNameActivityTest {

    private Activity screen;
    private View root;

    @Before
    public void open() {
        AppHost.loggedIn();
        // Each test starts logged in with this screen open; root is its decor view, used for
        // typing and clicking.
        screen = AppHost.openFrom(AppHost.userCentre().getWindow().getDecorView(), "game_sdk_change_iv");
        root = screen.getWindow().getDecorView();
    }

    @Test
    public void anAcceptedNameIsSavedToastedAndTheScreenCloses() {
        UserInfo saved = LoginPrefs.getUserInfo();
        // The saved username is cleared first, so a username found afterwards can only come from
        // saving the change's answer.
        saved.setUsername(null);
        LoginPrefs.saveUserInfo(saved);
        AppHost.type(root, "game_sdk_user_et", "player02");
        AppHost.click(root, "game_sdk_change_username_tv");
        AppHost.idleUntil(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // What is saved is the server's answer (this server can't see the new name).
        assertEquals("xym_player", LoginPrefs.getUserInfo().getUsername());
    }

    @Test
    public void emptyShortOrRefusedNamesKeepTheScreenOpen() {
        AppHost.click(root, "game_sdk_change_username_tv");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // Five characters, one under the six-character minimum named in the toast.
        AppHost.type(root, "game_sdk_user_et", "abc12");
        AppHost.click(root, "game_sdk_change_username_tv");
        assertEquals("用户名长度不能少于6位", ShadowToast.getTextOfLatestToast());
        // The idle gives any request time to go out before the test checks that change-username
        // was never called.
        AppHost.idle(200);
        assertFalse(SdkServer.paths().contains("v1/member/change-username"));

        // Only the next change-username call is refused, and its message is toasted unchanged.
        SdkServer.refuseNext("v1/member/change-username", 10010, "用户名已存在");
        AppHost.type(root, "game_sdk_user_et", "player02");
        AppHost.click(root, "game_sdk_change_username_tv");
        AppHost.awaitToast("用户名已存在");
        assertFalse(screen.isFinishing());
    }
}
