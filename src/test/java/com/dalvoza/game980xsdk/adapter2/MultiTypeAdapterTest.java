/*
 * Checks that a MultiTypeAdapter subclass inflates the layout getLayoutId picks for each row's
 * view type, and that it calls convert on every getView, including when a view is recycled.
 */
package com.dalvoza.game980xsdk.adapter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvodor.xym.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MultiTypeAdapter inflates each row's own layout by its view type. */
@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    @Test
    public void eachRowInflatesTheLayoutOfItsViewType() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> converted = new ArrayList<String>();
        MultiTypeAdapter<String> adapter = new MultiTypeAdapter<String>(context, Arrays.asList("gift", "order", "gift")) {
            @Override
            public int getLayoutId(int viewType) {
                // Type 0 ("order") maps to the consume-row layout and type 1 ("gift") to the
                // package-row layout; below, each layout is recognised by a view id found in it.
                return viewType == 0 ? R.layout.game_sdk_consume_item_layout : R.layout.game_sdk_my_package_item;
            }

            @Override
            public int resolveViewType(int position, String item) {
                return item.equals("order") ? 0 : 1;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public void convert(ViewHolder holder, String item, int position) {
                converted.add(position + " " + item);
            }
        };
        FrameLayout list = new FrameLayout(context);

        View gift = adapter.getView(0, null, list);
        assertNotNull(gift.findViewById(R.id.game_sdk_pack_title_tv));
        assertNotNull(adapter.getView(1, null, list).findViewById(R.id.game_sdk_month_tv));
        assertNotNull(adapter.getView(2, null, list).findViewById(R.id.game_sdk_pack_title_tv));
        // Passing the gift row back as convertView for another gift row returns that same view, so
        // a row of the same type is reused and not inflated again.
        assertSame(gift, adapter.getView(2, gift, list));
        // Four converts in call order: positions 0, 1 and 2, then 2 again for the recycled call.
        assertEquals(Arrays.asList("0 gift", "1 order", "2 gift", "2 gift"), converted);
    }
}
