package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoza.game980xsdk.sdk.dialog.CancelDialog;
import com.dalvoza.game980xsdk.util.Logger;
import com.obletec.XyGame.twgp.BuyTest;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.cocos2dx.platform.PlatformActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Web pay, from Lua 3 (pay_state 0) to the pay page's result or the player giving up. */
@RunWith(RobolectricTestRunner.class)
public class WapPayActivityTest {

    @Before
    public void logIn() {
        AppHost.loggedIn();
        AppHost.idle(300);
        // Clearing the started-activity queue drops the activities launched by login, so
        // openPayScreen's wait ends only when the pay screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The flag is static, so quiet() resets it after each test to keep it from carrying over
        // into other tests.
        Logger.verboseEnabled = true;
    }

    @After
    public void quiet() {
        Logger.verboseEnabled = false;
    }

    private static WapPayActivity openPayScreen() {
        // Sends the same order as BuyTest. The screen is started asynchronously, so the test waits
        // until an activity is queued and then creates it from that intent.
        PlatformActivity.sendMsgToJava(3, 3, BuyTest.ORDER);
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppHost.open(AppHost.nextStarted());
    }

    /** The JSON after prefix in the latest log of the tag. */
    private static JSONObject lastLog(String tag, String prefix) throws Exception {
        // Scans every entry so the last match wins; after two pay_fail_ lines, for example, the
        // second line's JSON is returned.
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg.substring(prefix.length());
            }
        }
        return new JSONObject(found);
    }

    @Test
    public void theOrderOpensItsPayPageWhoseResultLinksAreReported() throws Exception {
        WapPayActivity pay = openPayScreen();
        JSONObject order = lastLog("980xsdk_log", "coin_json:");
        assertTrue(order.has("channel_sn"));
        // out_trade_no changes with every order, so only its length of fifteen characters is
        // checked.
        assertEquals(15, order.getString("out_trade_no").length());
        assertEquals("com.zenvodor.xym.tw.coin1", order.getString("bundle"));
        WebView web = AppHost.find(pay.getWindow().getDecorView(), "game_sdk_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // The page comes from the local test server, with the order id in the query string.
        assertEquals(SdkServer.start() + "pay/page?order=1", url);
        // The web view stays hidden until the page reports that it has finished loading.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // The test plays the page: it loads, then the player follows its links.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView renders nothing, so the test calls the client's callback itself.
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        String page;
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream as a single token.
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        Matcher links = Pattern.compile("href=\"(nexwebpay://[^\"]+)\"").matcher(page);
        assertTrue(links.find());
        // Returning true means the client handled the link itself instead of letting the WebView
        // navigate to it.
        assertTrue(client.shouldOverrideUrlLoading(web, links.group(1)));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());

        // A second order opens a new screen whose client must be fetched again, because the old
        // client belongs to the finishing activity.
        pay = openPayScreen();
        web = AppHost.find(pay.getWindow().getDecorView(), "game_sdk_webview");
        assertTrue(links.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.group(1)));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // This link's failure is logged as a pay_fail_ line with ret 1005.
        assertEquals(1005, lastLog("tag", "pay_fail_").getInt("ret"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backAsksFirstAndConfirmingReportsTheFailureAndClosesThePayScreen() throws Exception {
        WapPayActivity pay = openPayScreen();
        pay.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CancelDialog && ask.isShowing());
        // Cancel only dismisses the dialog and leaves the pay screen open.
        AppHost.click(ask.getWindow().getDecorView(), "game_sdk_cancel_tv");
        assertFalse(ask.isShowing());
        assertFalse(pay.isFinishing());

        // The back icon leads to the same dialog as the back key.
        AppHost.click(pay.getWindow().getDecorView(), "game_sdk_back_iv");
        ask = ShadowDialog.getLatestDialog();
        AppHost.click(ask.getWindow().getDecorView(), "game_sdk_confirm_tv");
        assertFalse(ask.isShowing());
        assertTrue(pay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        JSONObject failure = lastLog("tag", "pay_fail_");
        // Confirming reports the same code, 1005, as a failing pay link.
        assertEquals(1005, failure.getInt("ret"));
        assertEquals("支付失败", failure.getString("msg"));
    }
}
