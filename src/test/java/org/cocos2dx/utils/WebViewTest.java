/*
 * Checks PSWebView, which places a WebView in a layer added over the activity's content view. The
 * first test follows one page through init, loading, visibility, detaching and re-adding, moving,
 * and destroy, after which loads are ignored. The second test shows that pages of one activity
 * share the layer, and that a new activity gets its own layer while the earlier one is emptied.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Lua's in-game web page over the game view. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** The shared layer PSWebView lays over the activity's content. */
    private static ViewGroup layer(Activity activity) {
        // The layer is taken to be the last child of android.R.id.content, the view added most
        // recently over the game.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private static void assertFrame(View view, int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Comparing one string that holds margins, size and gravity shows every mismatched field
        // in a single failure message.
        assertEquals(x + "," + y + " " + width + "x" + height + " " + (Gravity.TOP | Gravity.LEFT),
                params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height + " " + params.gravity);
    }

    @Test
    public void aPageIsPlacedLoadedShownMovedRemovedAndDestroyed() {
        XyGame game = AppHost.startGame();
        PSWebView page = new PSWebView(game);
        page.init(20, 40, 300, 200);
        page.loadUrl("https://example.com/notice");
        // After init, the page's WebView is the layer's first child.
        WebView web = (WebView) layer(game).getChildAt(0);
        assertFrame(web, 20, 40, 300, 200);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getWebViewClient());
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());

        page.setVisible(false);
        assertEquals(View.INVISIBLE, web.getVisibility());
        page.setVisible(true);
        assertEquals(View.VISIBLE, web.getVisibility());
        page.addToView(false);
        // Removing the view twice must not fail; the view is just left without a parent.
        page.addToView(false);
        assertNull(web.getParent());
        page.addToView(true);
        page.addToView(true);
        // Adding twice still leaves a single child, so re-adding doesn't duplicate the view.
        assertEquals(1, layer(game).getChildCount());
        page.setFrame(0, 10, 100, 50);
        // setFrame rewrites the same params: the left and top margins, the width and the height.
        assertFrame(web, 0, 10, 100, 50);

        page.destroy();
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        // After destroy the page ignores loads, so the last loaded URL is still the first one.
        page.loadUrl("https://example.com/other");
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pagesOfOneActivityShareOneLayerAndANewActivityGetsItsOwn() {
        XyGame game = AppHost.startGame();
        new PSWebView(game).init(0, 0, 10, 10);
        new PSWebView(game).init(10, 0, 10, 10);
        assertEquals(2, layer(game).getChildCount());

        XyGame again = Robolectric.buildActivity(XyGame.class).setup().get();
        new PSWebView(again).init(0, 0, 10, 10);
        // Starting a page in a new activity empties the first activity's layer.
        assertEquals(0, layer(game).getChildCount());
        assertEquals(1, layer(again).getChildCount());
        assertTrue(layer(again).getChildAt(0) instanceof WebView);
    }
}
