/*
 * Wraps an Android WebView so that game code running off the UI thread can place, show, load and
 * tear down an embedded web page over a Cocos2dx activity. Every method posts its work with
 * runOnUiThread, so the calls take effect in the order they are made. All instances share one
 * static FrameLayout laid over the activity's content, and each instance holds at most one WebView
 * inside it. Construct the object first, then call init; until init has run, the other methods
 * find no WebView and do nothing.
 */
package org.cocos2dx.utils;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PSWebView {
    private Cocos2dxActivity mContext;
    private WebView mWebView;
    /**
     * Static, so every instance adds its view to the same overlay; it lasts across instances until
     * the constructor sees a different activity and replaces it.
     */
    private static FrameLayout frameLayout;
    public PSWebView(final Cocos2dxActivity context){
        mContext = context;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The shared layout belongs to an older activity; drop it and build a new one
                if(frameLayout != null && frameLayout.getContext()!=context){
                    frameLayout.removeAllViews();
                    frameLayout.destroyDrawingCache();
                    frameLayout = null;
                }
                if(frameLayout == null){
                    frameLayout = new FrameLayout(context);
                    ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    // addContentView stacks the layout above the activity's existing content and
                    // makes it fill the window.
                    context.addContentView(frameLayout, framelayout_params);
                }
            }
        });
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    public void init(final int x, final int y, final int width, final int height){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = new WebView(mContext);
                mWebView.getSettings().setJavaScriptEnabled(true);
                // Links open inside this view, not in a browser.
                mWebView.setWebViewClient(new WebViewClient());
                frameLayout.addView(mWebView);
                // setFrame posts a second runnable, which runs after this one and so finds
                // mWebView already set.
                setFrame(x, y, width, height);
            }
        });
    }
    
    public void addToView(final boolean add){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView != null){
                    if(add){
                        // Adding a view that already has a parent throws IllegalStateException, so
                        // the parent is checked first.
                        if(mWebView.getParent()==null){
                            frameLayout.addView(mWebView);
                        }
                    }else{
                        if(mWebView.getParent()!=null){
                            frameLayout.removeView(mWebView);
                        }
                    }
                }
            }
        });
    }
    
    public void setVisible(final boolean visible){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView != null){
                    // INVISIBLE keeps the view attached and still taking up its space in the
                    // layout.
                    mWebView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
                }
            }
        });
    }
    
    public void setFrame(final int x,final int y,final int width,final int height){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView != null){
                    // Sizes are in pixels; for example, setFrame(10, 20, 300, 200) places a
                    // 300x200 view 10 px from the overlay's left edge and 20 px from its top.
                    FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(width, height);
                    layoutparams.leftMargin = x;
                    layoutparams.topMargin = y;
                    // Gravity pins the view to the top-left corner, so the margins measure from
                    // that corner.
                    layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
                    mWebView.setLayoutParams(layoutparams);
                }
            }
        });
    }

    public void destroy(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView != null){
                    // The removal is skipped when addToView(false) has already detached the view.
                    if(mWebView.getParent()!=null){
                        frameLayout.removeView(mWebView);
                    }
                    mWebView.stopLoading();
                    mWebView.removeAllViews();
                    mWebView.destroy();
                    // Clearing the field turns later calls into no-ops until init runs again.
                    mWebView = null;
                }   
            }
        });
    }
    
    public void loadUrl(final String url){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView != null){
                    // The URL is dropped without notice if there is no WebView.
                    mWebView.loadUrl(url);
                }  
            }
        });
    }
}
