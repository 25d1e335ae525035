/*
 * Adapter base for lists whose rows use several layouts. The subclass maps each item to a view
 * type with resolveViewType and maps each type to a layout with getLayoutId. getView fetches a new
 * or recycled ViewHolder for that layout and passes it to convert.
 */
package com.dalvoza.game980xsdk.adapter2;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多种item的Adapter
 *
 * @param <T>
 */
public abstract class MultiTypeAdapter<T> extends BaseListAdapter<T> {
    public MultiTypeAdapter(Context context) {
        super(context);
    }

    public MultiTypeAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads data directly, so unlike getCount this needs a non-null list.
        return resolveViewType(position, data.get(position));
    }

    @LayoutRes
    public abstract int getLayoutId(int viewType);

    public abstract int resolveViewType(int position, T item);

    /**
     * Must return the number of distinct types, and resolveViewType must return values from 0 to
     * that count minus one, as BaseAdapter requires for view recycling.
     */
    @Override
    public abstract int getViewTypeCount();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(this.context, convertView, parent, getLayoutId(getItemViewType(position)), position);
        convert(holder, (T) getItem(position), position);
        return holder.getItemView();
    }
}
