package com.dalvoza.game980xsdk.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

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
    public void aMonthsTotalCountsAllItsRowsAndOnlyItsFirstRowShowsTheHeader() {
        List<ConsumeBean.ConsumeItemsBean> orders = new ArrayList<>();
        orders.add(order("2024-05-20", 30.5));
        orders.add(order("2024-05-03", 150));
        orders.add(order("2024-04-30", 490));
        orders.add(order("2024-05-01", 0.25)); // May again, after April
        ConsumeAdapter adapter = new ConsumeAdapter(RuntimeEnvironment.getApplication(), orders);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // May's total counts its row after April too; that row shows no header, April's first row does.
        View first = adapter.getView(0, null, parent);
        assertEquals("本月合计：180.75元", AppHost.text(first, "game_sdk_pay_month_money_tv"));
        assertEquals(View.VISIBLE, AppHost.find(adapter.getView(2, null, parent), "game_sdk_month_layout").getVisibility());
        assertEquals(View.GONE, AppHost.find(adapter.getView(3, null, parent), "game_sdk_month_layout").getVisibility());
        // A recycled row that had a header loses it on a row that has none.
        View recycled = adapter.getView(1, first, parent);
        assertEquals(View.GONE, AppHost.find(recycled, "game_sdk_month_layout").getVisibility());
    }
}
