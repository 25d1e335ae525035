/*
 * Holds the item list and Context shared by the list adapters here; subclasses build rows in
 * getView and fill them through the abstract convert hook. A null list counts as empty.
 */
package com.dalvoza.game980xsdk.adapter2;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseListAdapter 提供一些通用的方法
 *
 * @param <T>
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> data;
    protected Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public BaseListAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }


    /**
     * Replacing the list calls notifyDataSetChanged, so attached list views re-query getCount and
     * redraw.
     */
    protected void setData(List<T> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With the one-argument constructor the list stays null, so the adapter reports zero rows
        // until setData supplies one.
        return data == null ? 0 : data.size();
    }


    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow rows rather than items when the list
        // changes.
        return position;
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
