/*
 * Checks how a Lua buy request, message 3 carrying ORDER, is routed by the server's pay state.
 * With the test server's starting state, the SDK places a unified order and starts WapPayActivity
 * on the pay page. After setPayState(1) it still places an order, but it starts no screen and
 * shows the asserted toast. When the pay-state answer is refused or has an empty body, the flow
 * stops before any order. The test finally compares the sequence of server paths hit by the four
 * requests.
 */
package com.obletec.XyGame.twgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.dalvoza.game980xsdk.ui.WapPayActivity;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.cocos2dx.platform.PlatformActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Lua 3 asks the server's pay state; 0 goes to web pay, another to Google Play, a failure ends it. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * Shared with WapPayActivityTest. The bundle value is what the logged order JSON is expected
     * to carry.
     */
    public static final String ORDER = "{\"id\":\"1\",\"title\":\"60元宝\",\"twd\":\"30\",\"bundle\":\"com.zenvodor.xym.tw.coin1\","
            + "\"role_id\":\"r1\",\"server_id\":\"s1\"}";

    @Before
    public void logIn() {
        AppHost.loggedIn();
        AppHost.idle(300);
        // Clears the activities started during login, so nextStarted below only sees the ones from
        // the buy flow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void payStateZeroOpensWebPayAnotherGooglePlayAndAFailedCheckEndsThePurchase() {
        // Only the server calls made from here on are compared at the end, through subList(before,
        // size).
        int before = SdkServer.paths().size();
        // This is the toast-count baseline; later waits and checks use it to tell whether a new
        // toast appeared.
        int toasts = ShadowToast.shownToastCount();
        PlatformActivity.sendMsgToJava(3, 3, ORDER);
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent web = AppHost.nextStarted();
        assertEquals(WapPayActivity.class.getName(), web.getComponent().getClassName());
        // The pay page URL reaches WapPayActivity in the web_url extra.
        assertEquals(SdkServer.start() + "pay/page?order=1", web.getStringExtra("web_url"));

        SdkServer.setPayState(1);
        PlatformActivity.sendMsgToJava(3, 3, ORDER);
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Null means no activity was started for this request.
        assertNull(AppHost.nextStarted());

        SdkServer.refuseNext("v1/game/get-game-pay-state", 500, "服务器繁忙");
        PlatformActivity.sendMsgToJava(3, 3, ORDER);
        // A refused check logs 1007, and the count reaching 1 ends the wait. The extra idle lets
        // any late toast or launch appear before the checks.
        AppHost.idleUntil(() -> failedChecks() == 1);
        AppHost.idle(300);
        // Exactly one toast since the baseline means only the pay-state-1 toast was shown; the
        // failed check added none.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(AppHost.nextStarted());

        // An HTTP error with no body ends it the same way.
        SdkServer.answerNext("v1/game/get-game-pay-state", 502, "");
        PlatformActivity.sendMsgToJava(3, 3, ORDER);
        AppHost.idleUntil(() -> failedChecks() == 2);
        assertEquals(2, failedChecks());
        // There are four state checks but only two unified orders, because each failed check stops
        // before ordering.
        assertEquals(Arrays.asList("v1/game/get-game-pay-state", "v1/pay/unifiedorder", "v1/game/get-game-pay-state",
                "v1/pay/unifiedorder", "v1/game/get-game-pay-state", "v1/game/get-game-pay-state"),
                SdkServer.paths().subList(before, SdkServer.paths().size()));
    }

    /** How many pay-state checks XyGame logged as failed (1007). */
    private static long failedChecks() {
        // Counts every "tag" message that contains 1007 anywhere, so each failed check must log it
        // in exactly one line for the counts 1 and 2 to hold.
        return ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.contains("1007")).count();
    }
}
