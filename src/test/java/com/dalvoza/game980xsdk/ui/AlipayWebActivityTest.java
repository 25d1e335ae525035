/*
 * Checks the payment web screen under Robolectric. A static result listener is installed first,
 * then the screen is opened with HTML in the "web_str" extra, and the WebView shadow confirms that
 * HTML was loaded as data. The test then calls the WebView's client directly. An ordinary cashier
 * URL is loaded in place and leaves the screen open. The notify URL is intercepted, reported to
 * the listener as JSON, and finishes the screen.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.zenvodor.xym.tw.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Alipay page shows the HTML it is given; its notify URL reports the payment and closes it. */
@RunWith(RobolectricTestRunner.class)
public class AlipayWebActivityTest {

    @Test
    public void theGivenPageIsShownAndTheNotifyUrlReportsPaidAndCloses() throws Exception {
        // A one-element array lets the anonymous listener write back the string it receives, which
        // a plain local variable could not.
        String[] reported = new String[1];
        // The listener is set through a static setter before the screen exists, so it is already
        // in place when the notify URL is handled.
        AlipayWebActivity.setPayResultListener(new PayResultListener() {
            @Override
            public void onFailed(String str) {
                reported[0] = "failed " + str;
            }

            @Override
            public void onSuccess(String str) {
                reported[0] = str;
            }
        });
        String html = "<html><body><form action=\"https://openapi.alipay.com/gateway.do\"></form></body></html>";
        AlipayWebActivity page = AppHost.open(new Intent(AppHost.startGame(), AlipayWebActivity.class).putExtra("web_str", html));
        WebView web = AppHost.find(page.getWindow().getDecorView(), "webview");
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL that is not the notify URL is loaded in the same WebView, where it becomes the
        // last loaded URL, and the screen stays open.
        client.shouldOverrideUrlLoading(web, "https://mclient.alipay.com/cashier");
        assertEquals("https://mclient.alipay.com/cashier", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        String paid = "out_trade_no=031514253012345&trade_status=TRADE_SUCCESS";
        // True means the client handled the URL itself. The query after '?' is what ends up in the
        // result's data field.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://api.sdkserver.example/pay-notify/ali-pay-app?" + paid));
        // The success callback receives JSON text: ret is 1004, data is the raw query string and
        // msg is the success message.
        JSONObject result = new JSONObject(reported[0]);
        assertEquals(1004, result.getInt("ret"));
        assertEquals(paid, result.getString("data"));
        assertEquals("支付成功", result.getString("msg"));
        assertTrue(page.isFinishing());
    }
}
