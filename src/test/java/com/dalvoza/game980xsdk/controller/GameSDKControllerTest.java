/*
 * Starts each test from a logged-in game, then drives logout through Lua message 4 and through the
 * user centre's switch-account view, and sends role data through Lua message 5. Logout is checked
 * by the Lua reply recorded on the bridge, the float button being gone and the splash activity
 * started in a new task. Role sync is checked by the server path, the saved role id and the
 * verbose log line that holds the request body.
 */
package com.dalvoza.game980xsdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.dalvoza.game980xsdk.ui.UserActivity;
import com.dalvoza.game980xsdk.util.Logger;
import com.obletec.XyGame.twgp.SplashActivity;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** Logout (Lua 4 or the user centre) and the role data Lua 5 sends, after a login. */
@RunWith(RobolectricTestRunner.class)
public class GameSDKControllerTest {

    private XyGame game;

    @Before
    public void logIn() {
        game = AppHost.loggedIn();
        AppHost.idle(300);
        // Clearing the bridge's recorded calls and draining the started-activity queue after login
        // lets each test see only what it causes itself.
        Cocos2dxLuaJavaBridge.calls.clear();
        AppHost.nextStarted();
    }

    @After
    public void quiet() {
        // The role test turns verbose logging on to read the synced body; resetting it here keeps
        // it from leaking into other tests.
        Logger.verboseEnabled = false;
    }

    private static void assertGameRestarts() {
        Intent splash = AppHost.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void luaLogoutRemovesTheFloatButtonAnswersLuaAndRestartsTheGame() {
        assertNotNull(AppHost.floatButton());
        PlatformActivity.sendMsgToJava(6, 6, "");
        AppHost.idle(0);
        // Message 6 on its own answers nothing to Lua, so the reply checked next comes from
        // message 4 alone.
        assertEquals(Collections.emptyList(), Cocos2dxLuaJavaBridge.calls);

        PlatformActivity.sendMsgToJava(4, 4, "");
        AppHost.idle(0);
        assertEquals(Collections.singletonList("4: "), Cocos2dxLuaJavaBridge.calls);
        assertNull(AppHost.floatButton());
        assertGameRestarts();
    }

    @Test
    public void switchAccountInTheUserCentreLogsOut() {
        PlatformActivity.sendMsgToJava(6, 6, "");
        UserActivity user = AppHost.open(new Intent(game, UserActivity.class));
        AppHost.click(user.getWindow().getDecorView(), "game_sdk_switch_account_tv");
        assertTrue(user.isFinishing());
        // After message 6, the switch-account click answers Lua as "6: ", where Lua logout answers
        // "4: ".
        assertEquals(Collections.singletonList("6: "), Cocos2dxLuaJavaBridge.calls);
        assertNull(AppHost.floatButton());
        assertGameRestarts();
    }

    @Test
    public void roleDataIsSavedAndSyncedWithTheMemberAndChannel() throws Exception {
        Logger.verboseEnabled = true;
        PlatformActivity.sendMsgToJava(5, 0, "{\"role_id\":\"r100\",\"role_name\":\"悟空\",\"server_id\":\"s1\"}");
        AppHost.idleUntil(() -> SdkServer.paths().contains("v1/game-role/sync-info"));
        assertEquals("r100", LoginPrefs.getRoleId());
        JSONObject sent = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("980xsdk_log")) {
            // Keeps the last verbose line with the syncUserData: prefix and parses the rest as the
            // JSON body that was sent.
            if (item.type == Log.VERBOSE && item.msg.startsWith("syncUserData:")) {
                sent = new JSONObject(item.msg.substring("syncUserData:".length()));
            }
        }
        assertEquals("" + SdkServer.SAMPLE_MEMBER, sent.get("member_id"));
        assertEquals("s1", sent.getString("server_id"));
        assertTrue(sent.has("channel_sn"));

        // Bad JSON is only logged: nothing saved, nothing sent.
        int requests = SdkServer.paths().size();
        PlatformActivity.sendMsgToJava(5, 0, "{\"role_id\":\"r200\"");
        AppHost.idle(300);
        assertEquals("r100", LoginPrefs.getRoleId());
        assertEquals(requests, SdkServer.paths().size());
    }
}
