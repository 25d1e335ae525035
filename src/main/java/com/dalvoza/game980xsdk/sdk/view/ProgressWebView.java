/*
 * WebView that adds a thin progress bar as a child view and drives it from page-load progress.
 * Every constructor leads to the three-argument one, which builds the bar and installs a
 * WebChromeClient that updates it.
 */
package com.dalvoza.game980xsdk.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 自定义WebView，具有显示加载进度的顶部进度条
 * 设置：
 * 1、progressBar的颜色
 * 2、progressBar的高度
 */
public class ProgressWebView extends WebView {
    private Context context;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initProgressBar();
    }

    private ProgressView progressBar;

    /**
     * Converts dp to whole pixels, rounding half up. For example, 1.5dp at density 2.0 gives 3.0 +
     * 0.5 = 3.5, truncated to 3 px; at density 3.0 it gives 5 px.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public WebChromeClient chromeClient;

    /**
     * 初始化progressbar
     */
    private void initProgressBar() {
        progressBar = new ProgressView(context);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 1.5f)));
        progressBar.setColor(Color.parseColor("#73b4f4"));
        addView(progressBar);
        // Calls the superclass setter directly to register the client that feeds the bar.
        super.setWebChromeClient(new ProgressChromeClient());
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is filled and then hidden. Any lower value shows it again, so a new
            // page load brings it back.
            if (newProgress == 100) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
