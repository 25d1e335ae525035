/*
 * Adapter base for lists where every row uses one layout. getView inflates or reuses the row via
 * ViewHolder and hands it, with the item, to the subclass's convert.
 */
package com.dalvoza.game980xsdk.adapter2;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单一布局的Adapter 实现
 *
 * @param <T>
 */
public abstract class SingleLayoutAdapter<T> extends BaseListAdapter<T> {
    public SingleLayoutAdapter(Context context) {
        super(context);
    }

    public SingleLayoutAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in the tag, so the layout is inflated
        // only for new rows.
        ViewHolder holder = ViewHolder.get(this.context, convertView, parent, getLayoutId(), position);
        convert(holder, (T) getItem(position), position);
        return holder.getItemView();
    }
}
