package com.dalvoza.game980xsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.callback.PayResultListener;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import java.util.List;

public class AlipayWebActivity extends Activity {


  /**
   * Static, so it is shared by all instances and reached from the WebViewClient; when it is null,
   * the notify navigation is swallowed and the screen stays open.
   */
  private static PayResultListener payResultListener;

  public static void setPayResultListener(PayResultListener payResultListener) {
    AlipayWebActivity.payResultListener = payResultListener;
  }


  private WebView webView;
  /**
   * Holds HTML markup, not an address: onCreate passes it to loadDataWithBaseURL as the page body.
   */
  private String webUrl = "";

  /**
   * Scans every installed package for an exact package-name match and stops at the first hit;
   * returns false when the package manager gives null.
   */
  public static boolean isAlipayInstalled(Context context) {
    boolean isInstalled = false;
    List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
    if (packageInfos != null) {
      for (int i = 0; i < packageInfos.size(); i++) {
        String pName = packageInfos.get(i).packageName;
        if (pName.equals("com.eg.android.AlipayGphone")) {
          isInstalled = true;
          break;
        }
      }
    }
    return isInstalled;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId("game_sdk_alipay_web_layout"));
    webView = (WebView) findViewById(ResourceUtil.getViewId("webview"));
    webUrl = getIntent().getStringExtra("web_str");
    // 设置web不打开系统浏览器
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the navigation was dealt with here, so scheme and
        // notify links never load in the page; if the app is missing, the scheme link is simply
        // dropped.
        boolean handle = true;
        Logger.getInstance().verbose("alipays_url:" + url);
        if (url.startsWith("alipays://")) {
          Logger.getInstance().verbose("alipays:" + url);
          if (isAlipayInstalled(AlipayWebActivity.this)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
          }
        } else if (url.startsWith("http://api.sdkserver.example/pay-notify/ali-pay-app")) {
          if (payResultListener != null) {
            // Strips the address and its '?' so only the query string is passed on, e.g.
            // '...ali-pay-app?a=1&b=2' gives 'a=1&b=2'; a link without '?' is passed on unchanged.
            String data = url.replace("http://api.sdkserver.example/pay-notify/ali-pay-app?", "");
            Json json = new Json();
            json.setRet(Json.PAY_SUCCESS);
            json.setData(data);
            json.setMsg(getString(ResourceUtil.getStringId("game_sdk_pay_success")));
            payResultListener.onSuccess(json.toString());
            finish();
          }
        } else {
          // Loads the link in this WebView rather than an outside browser, then returns whatever
          // the base client returns.
          view.loadUrl(url);
          handle = super.shouldOverrideUrlLoading(view, url);
        }
        return handle;
      }
    });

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

    WebSettings webSettings = webView.getSettings();
    //支持javascript
    webSettings.setJavaScriptEnabled(true);
    webSettings.setAllowFileAccess(false);
    // 开启 database storage API 功能
    webSettings.setDatabaseEnabled(true);
    // 开启 DOM storage API 功能
    webSettings.setDomStorageEnabled(true);
    webSettings.setSaveFormData(false);
    // 开启 Application Caches 功能
    webSettings.setAppCacheEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webSettings.setLoadWithOverviewMode(false);
    webSettings.setSupportMultipleWindows(true);
    webSettings.setBlockNetworkImage(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
    // Renders the extra as a text/html document in UTF-8; links the user follows from it pass
    // through shouldOverrideUrlLoading above.
    webView.loadDataWithBaseURL(null, webUrl, "text/html", "utf-8", null);
  }
}
