package com.dalvoza.game980xsdk.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.ConsumeBean;
import com.zenvodor.xym.tw.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The purchase list's month rule: the first row of a month shows the month and its total over all its rows. */
@RunWith(RobolectricTestRunner.class)
public class ConsumeAdapterTest {

    private static ConsumeBean.ConsumeItemsBean order(String date, double amount) {
        ConsumeBean.ConsumeItemsBean item = new ConsumeBean.ConsumeItemsBean();
        item.setAdd_date(date + " 12:00:00");
        item.setAmount(amount);
        item.setSubject("60元宝");
        item.setPay_type("web");
        return item;
    }

    @Test
    public void theFirstRowOfEachMonthShowsItsHeaderWithTheTotalOfAllThatMonthsRows() {
        List<ConsumeBean.ConsumeItemsBean> orders = new ArrayList<>();
        orders.add(order("2024-05-20", 30.5));
        orders.add(order("2024-05-03", 150));
        orders.add(order("2024-04-30", 490));
        orders.add(order("2024-05-01", 0.25)); // May again, after April
        ConsumeAdapter adapter = new ConsumeAdapter(RuntimeEnvironment.getApplication(), orders);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        String[][] expected = {{"2024-05", "本月合计：180.75元"}, null, {"2024-04", "本月合计：490.00元"}, null};
        for (int i = 0; i < expected.length; i++) {
            View row = adapter.getView(i, null, parent);
            View header = AppHost.find(row, "game_sdk_month_layout");
            assertEquals("row " + i, expected[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
            if (expected[i] != null) {
                assertEquals(expected[i][0], AppHost.<TextView>find(row, "game_sdk_month_tv").getText().toString());
                assertEquals(expected[i][1], AppHost.<TextView>find(row, "game_sdk_pay_month_money_tv").getText().toString());
            }
        }
        // A recycled row that had a header loses it on a row that has none.
        View recycled = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals(View.GONE, AppHost.find(recycled, "game_sdk_month_layout").getVisibility());
    }
}
