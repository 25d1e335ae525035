/*
 * Tests the purchase history screen against the SdkServer's orders, which come in pages of
 * PAGE_SIZE. The list first shows one page, with a month header on its first row only. It loads
 * another page each time its last row is selected, until a short page arrives, and a pull to
 * refresh restarts from page one. A failed refresh must stop the spinner, and an empty answer must
 * leave an empty list with the empty view shown. pagesAsked counts order requests, which is how
 * the tests tell a page load from none.
 */
package com.dalvoza.game980xsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvoza.game980xsdk.adapter2.LoginPrefs;
import com.obletec.XyGame.twgp.XyGame;
import com.zenvodor.xym.tw.host.AppHost;
import com.zenvodor.xym.tw.host.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.util.Collections;

/** Purchase history from the user centre: pages of 20 with month headers, refresh, more on scroll, empty view. */
@RunWith(RobolectricTestRunner.class)
public class ConsumeActivityTest {

    @Before
    public void start() {
        // Reset so that the request log counted by pagesAsked starts empty in each test.
        SdkServer.reset();
        ShadowSettings.setCanDrawOverlays(true);
        AppHost.startGame();
    }

    private static int pagesAsked() {
        // Each page load is one v1/order/index request, so counting that path in the log gives the
        // number of pages asked for.
        return Collections.frequency(SdkServer.paths(), "v1/order/index");
    }

    /** Scrolls to the last row and waits for the rows there should be after. */
    private static void scrollToEnd(ListView list, int rows) {
        // Selecting the last row is what makes the list ask for the next page. The advances let
        // the scroll and its callbacks run on the main looper.
        list.setSelection(list.getCount() - 1);
        AppHost.advance(20);
        AppHost.idleUntil(() -> list.getCount() == rows);
        AppHost.advance(20);
        assertEquals(rows, list.getCount());
    }

    /**
     * Pulls the list down with a finger on the refresh layout. Robolectric draws no frames, so the
     * spinner's animation, whose end starts the refresh, is ended here as the last frame would.
     */
    private static void pullDown(ViewGroup refresh) throws Exception {
        // Each pair is an action and a y coordinate at x 100. The finger goes down at 50, drags
        // down to 300 (250 pixels in all) and lifts there.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}};
        for (int[] move : moves) {
            MotionEvent event = MotionEvent.obtain(0, 0, move[0], 100, move[1], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is whichever of the first two children is not the ListView, so the code does
        // not depend on their order.
        end.invoke(refresh.getChildAt(refresh.getChildAt(0) instanceof ListView ? 1 : 0)); // the spinner
    }

    @Test
    public void pagesOfTwentyWithMonthHeadersMoreOnScrollAndPullToRefresh() throws Exception {
        AppHost.login("player01", "secret1");
        View root = AppHost.openFrom(AppHost.userCentre().getWindow().getDecorView(), "game_sdk_consume_layout")
                .getWindow().getDecorView();
        ListView list = AppHost.find(root, "game_sdk_consume_lv");
        AppHost.idleUntil(() -> list.getCount() == SdkServer.PAGE_SIZE);
        AppHost.advance(20);
        assertEquals(View.GONE, AppHost.find(root, "game_sdk_empty_view").getVisibility());
        assertEquals(View.VISIBLE, AppHost.find(root, "game_sdk_consume_refresh").getVisibility());
        View first = list.getChildAt(0);
        assertEquals("2024-05", AppHost.text(first, "game_sdk_month_tv"));
        // The first row carries the header for 2024-05 with that month's total. The second row, in
        // the same month, has its header hidden.
        assertEquals("本月合计：3350.00元", AppHost.text(first, "game_sdk_pay_month_money_tv"));
        assertEquals("60元宝", AppHost.text(first, "game_sdk_pay_title_tv"));
        assertEquals("30.00元", AppHost.text(first, "game_sdk_pay_money_tv"));
        assertEquals(View.GONE, AppHost.find(list.getChildAt(1), "game_sdk_month_layout").getVisibility());

        // Each scroll to the end adds one page: 20 rows become 40, then ORDER_COUNT.
        scrollToEnd(list, 40);
        scrollToEnd(list, SdkServer.ORDER_COUNT);
        scrollToEnd(list, SdkServer.ORDER_COUNT); // the last page was short: no more asked
        // Three requests: the first page, then one from each of the first two scrolls.
        assertEquals(3, pagesAsked());

        list.setSelection(0);
        AppHost.advance(20);
        pullDown(AppHost.find(root, "game_sdk_consume_refresh"));
        AppHost.idleUntil(() -> list.getCount() == SdkServer.PAGE_SIZE);
        // A refresh asks for page one again, the fourth request, and brings the list back to a
        // single page.
        assertEquals(4, pagesAsked());
        scrollToEnd(list, 40);

        // A refresh that fails stops the spinner; one that finds no orders empties the list.
        SwipeRefreshLayout refresh = AppHost.find(root, "game_sdk_consume_refresh");
        // The next answer is an HTTP 500 with an empty body. The scroll just before brought the
        // count to five, so this failing refresh is the sixth request.
        SdkServer.answerNext("v1/order/index", 500, "");
        list.setSelection(0);
        AppHost.advance(20);
        pullDown(refresh);
        AppHost.idleUntil(() -> pagesAsked() == 6 && !refresh.isRefreshing());
        assertEquals(6, pagesAsked());
        assertFalse(refresh.isRefreshing());
        // A successful answer with count 0 and no items; the refresh then clears the list instead
        // of keeping the old rows.
        SdkServer.answerNext("v1/order/index", 200, "{\"ret\":200,\"msg\":\"ok\",\"data\":{\"count\":0,\"items\":[]}}");
        pullDown(refresh);
        AppHost.idleUntil(() -> list.getCount() == 0);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, AppHost.find(root, "game_sdk_empty_view").getVisibility());
    }

    @Test
    public void aMemberWithoutOrdersSeesTheEmptyView() {
        // One-key register in the login dialog: a new member, who has no orders.
        AppHost.click(AppHost.openLoginDialog(), "game_sdk_one_register_tv");
        AppHost.type(AppHost.loginPage(XyGame.mXyGameActivity), "game_sdk_pwd_et", "secret1");
        AppHost.click(AppHost.loginPage(XyGame.mXyGameActivity), "game_sdk_register_txt");
        AppHost.idleUntil(LoginPrefs::isLoggedIn);
        View root = AppHost.openFrom(AppHost.userCentre().getWindow().getDecorView(), "game_sdk_consume_layout")
                .getWindow().getDecorView();
        // The screen asks for one page on opening. The idle after it lets that answer be applied
        // before the views are checked.
        AppHost.idleUntil(() -> pagesAsked() == 1);
        AppHost.idle(200);
        assertEquals(View.VISIBLE, AppHost.find(root, "game_sdk_empty_view").getVisibility());
        // With no orders, the refresh layout itself is hidden, not just left empty.
        assertEquals(View.GONE, AppHost.find(root, "game_sdk_consume_refresh").getVisibility());
    }
}
