/*
 * Runs a payment page in a WebView and reports the outcome to a static PayResultListener. onCreate
 * loads the URL from the "web_url" extra. The view stays hidden until a page finishes, with a
 * loading indicator shown in between. shouldOverrideUrlLoading watches two custom schemes: one
 * hands the link to an external payment app, and the other carries the result, calls onSuccess or
 * onFailed and ends the screen. Back and goBack ask for confirmation through CancelDialog, and
 * confirming reports a failure.
 */
package com.dalvoza.game980xsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.sdk.dialog.CancelDialog;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import java.util.List;

public class WapPayActivity extends TitleBarActivity {
    private WebView webView;
    private String webUrl;

    /**
     * The listener is static, so one listener serves every instance and stays referenced after the
     * activity is gone, until it is replaced.
     */
    private static PayResultListener payResultListener;

    public static void setPayResultListener(PayResultListener payResultListener) {
        WapPayActivity.payResultListener = payResultListener;
    }

    /**
     * Scans every installed package for an exact match on the fixed package name, and a null list
     * counts as not installed.
     */
    public static boolean isAlipayInstalled(Context context) {
        List<PackageInfo> infoList = context.getPackageManager().getInstalledPackages(0);
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).packageName.equals("com.eg.android.AlipayGphone")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void goBack() {
        // Replaces the base class's goBack with a confirmation dialog. Only the confirm action
        // reports a result.
        CancelDialog cancelDialog = new CancelDialog(this);
        cancelDialog.setOnConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The failure payload uses PAY_FAIL with the same failure text in both data and
                // msg, and is passed as a string through toString.
                Json<Object> json = new Json<Object>();
                json.setRet(Json.PAY_FAIL);
                json.setData(getString(ResourceUtil.getStringId("game_sdk_pay_fail")));
                json.setMsg(getString(ResourceUtil.getStringId("game_sdk_pay_fail")));
                payResultListener.onFailed(json.toString());
            }
        });
        cancelDialog.show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only opens the same confirmation and never finishes
        // the activity directly.
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("game_sdk_webview_layout"));

        setTitleText(getString(ResourceUtil.getStringId("game_sdk_pay_title")));
        setLineVisibility(View.VISIBLE);
        webView = (WebView) findViewById(ResourceUtil.getViewId("game_sdk_webview"));
        // The view stays hidden until onPageFinished, so a page still loading is not shown beneath
        // the loading indicator.
        webView.setVisibility(View.GONE);

        webUrl = getIntent().getStringExtra("web_url");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The null check covers callbacks that arrive after onDestroy has cleared the
                // field.
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    // For three fixed page addresses, matched by substring, the indicator is
                    // hidden as loading starts. Every other page start shows it.
                    if(url.contains("http://test.mycard520.com.tw/MyCardPay/ListData")
                            || url.contains("http://test.mycard520.com.tw/MyCardPay/MemberCost")
                            || url.contains("http://test.mycard520.com.tw/MyCardPay/Billing")){
                        hideLoading();
                    }
                    else {
                        showLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This is the older error callback. It logs the failing URL and drops the
                // indicator.
                Logger.getInstance().verbose("fail_url:" + failingUrl);
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request-based error callbacks also hide the indicator. They can fire for
                // subresources, not only the main page.
                super.onReceivedError(view, request, error);
                hideLoading();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                hideLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.getInstance().verbose("fail_url2:" + error.getUrl());
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Calling super keeps the default handling, which cancels the load on an SSL
                // error.
                super.onReceivedSslError(view, handler, error);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Returning true stops the WebView from loading the URL itself.
                boolean isOverride = true;
                Logger.getInstance().verbose("web_url:" + url);
                // 支付宝支付
                if (url.startsWith("alipays://")) {
                    // The link goes to the external app through ACTION_VIEW only if that app is
                    // installed. Otherwise nothing opens, true is still returned, and the page
                    // stays as it is.
                    if (isAlipayInstalled(WapPayActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } else if (url.startsWith("nexwebpay://")) {
                    // Only result=1 counts as success. A missing parameter or any other value, for
                    // example result=0, reports failure.
                    String result = Uri.parse(url).getQueryParameter("result");
                    Json<Object> json = new Json<Object>();
                    if ("1".equals(result)) {
                        // 支付成功
                        json.setRet(Json.PAY_SUCCESS);
                        json.setData(getString(ResourceUtil.getStringId("game_sdk_pay_success")));
                        json.setMsg(getString(ResourceUtil.getStringId("game_sdk_pay_success")));
                        payResultListener.onSuccess(json.toString());
                    } else {
                        // 支付失败
                        json.setRet(Json.PAY_FAIL);
                        json.setData(getString(ResourceUtil.getStringId("game_sdk_pay_fail")));
                        json.setMsg(getString(ResourceUtil.getStringId("game_sdk_pay_fail")));
                        payResultListener.onFailed(json.toString());
                    }
                    // finish runs after the listener in both branches.
                    finish();
                } else {
                    // Any other URL gets the default handling, which lets the WebView load it.
                    isOverride = super.shouldOverrideUrlLoading(webview, url);
                }
                return isOverride;
            }
        });
        // Each override only calls super, so alerts, prompts and progress behave as in the default
        // client.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and the database are enabled for the payment page.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true); // 是否开启内置数据库
        settings.setDomStorageEnabled(true); // 是否开启DOM
        settings.setSaveFormData(true); // 是否保存表单数据
        settings.setAppCacheEnabled(true);// 是否开启缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(false);// 是否加载目标URL的网页页面的原始大小。
        settings.setSupportMultipleWindows(true);

        // The mixed-content setting exists only from Lollipop on, where mixed content is blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.loadUrl(webUrl);
    }

    @Override
    protected void onDestroy() {
        // After super, the WebView is stopped, emptied and destroyed. The field is then nulled, so
        // any late callback sees null.
        super.onDestroy();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
