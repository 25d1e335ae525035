/*
 * Binds consumption records to list rows and groups them by month, where a record's month key is
 * the first seven characters of its add_date. convert uses indexOfMonth to decide whether the row
 * is the first of its month, and only that row shows a header with the month key and the total
 * from sumMonthAmount. Both helpers scan the adapter's whole data list on each call. If a month's
 * records are not adjacent, the header appears only above the first one, but its total still
 * counts them all.
 */
package com.dalvoza.game980xsdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.SingleLayoutAdapter;
import com.dalvoza.game980xsdk.adapter2.ViewHolder;
import com.dalvoza.game980xsdk.bean.ConsumeBean;
import com.dalvoza.game980xsdk.util.DateUtil;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import java.util.List;

public class ConsumeAdapter extends SingleLayoutAdapter<ConsumeBean.ConsumeItemsBean> {

    public ConsumeAdapter(Context context, List<ConsumeBean.ConsumeItemsBean> datas) {
        super(context, datas);
    }

    /**
     * 计算整月的总金额
     */
    private double sumMonthAmount(String dateStr) {
        double amount = 0;
        for (int i = 0; i < getCount(); i++) {
            //将月份相同的金额叠加
            if (dateStr.equals(data.get(i).getAdd_date().substring(0, 7)))
                amount += data.get(i).getAmount();
        }
        // Rounds the sum to two decimals to hide binary float noise, e.g. 10.1 + 20.2 =
        // 30.299999999999997, times 100 is 3029.9999999999995, which rounds to 3030 and gives
        // 30.3.
        amount = Math.round(amount * 100) / 100.0;
        return amount;
    }

    /**
     * Needs add_date to have at least seven characters, or substring throws
     * StringIndexOutOfBoundsException; inside convert that is caught and printed.
     */
    private String getMonthKey(int position) {
        return data.get(position).getAdd_date().substring(0, 7);
    }

    /**
     * Returns the first index whose month key equals date, or -1 if none. When called from convert
     * with the row's own key it always finds a match at or before position.
     */
    private int indexOfMonth(String date) {
        for (int i = 0; i < getCount(); i++) {
            //第一个符合条件的item
            if (date.equals(data.get(i).getAdd_date().substring(0, 7)))
                return i;
        }
        return -1;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("game_sdk_consume_item_layout");
    }

    @Override
    public void convert(ViewHolder holder, ConsumeBean.ConsumeItemsBean item, int position) {
        // Any exception while binding, such as a short add_date or a format mismatch, is printed
        // and leaves the row partly filled.
        try {
            TextView tvTitle = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_pay_title_tv"));
            TextView tvPayType = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_pay_type"));
            TextView tvPayTime = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_pay_time_tv"));
            TextView tvPayMoney = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_pay_money_tv"));
            RelativeLayout llPayMonth = (RelativeLayout) holder.findView(ResourceUtil.getViewId("game_sdk_month_layout"));
            TextView tvPayMonthMoney = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_pay_month_money_tv"));
            TextView tvMonth = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_month_tv"));

            if (item != null) {
                tvTitle.setText(item.getSubject());
                tvPayType.setText(String.format(context.getString(ResourceUtil.getStringId("game_sdk_pay_type")), item.getPay_type()));
                tvPayTime.setText(DateUtil.formatSeconds(item.getPay_time()));
                tvPayMoney.setText(String.format(context.getString(ResourceUtil.getStringId("game_sdk_h_line")), item.getAmount()));

                // True only for a month's first row. With keys A, A, B, rows 0 and 2 show the
                // header and row 1 hides it. Setting GONE as well keeps a reused row view from
                // keeping a header from an earlier binding.
                if (position == indexOfMonth(getMonthKey(position))) {
                    llPayMonth.setVisibility(View.VISIBLE);
                    // Each header row rescans the full list, so binding all headers costs one pass
                    // per month.
                    double amount = sumMonthAmount(getMonthKey(position));
                    tvPayMonthMoney.setText(String.format(context.getString(ResourceUtil.getStringId("game_sdk_pay_money_month")), amount));
                    tvMonth.setText(getMonthKey(position));
                } else {
                    llPayMonth.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
