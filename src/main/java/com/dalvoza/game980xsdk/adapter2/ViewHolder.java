/*
 * Row holder that inflates a layout once and stores itself in the row view's tag, so later getView
 * calls can recover it from convertView. It also caches child views by id so that repeated lookups
 * skip findViewById.
 */
package com.dalvoza.game980xsdk.adapter2;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private int                     layoutId;
	private       View              itemView;

	private ViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId, int position) {
		this.layoutId = layoutId;
		this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get reads this tag back for reused rows; without it a recycled convertView would yield
		// no holder.
		itemView.setTag(this);
	}

	/**
	 * 工厂方法，get itemViewHolder
	 *
	 * @param context
	 * @param convertView
	 * @param parent
	 * @param layoutId
	 * @param position
	 * @return
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, @LayoutRes int layoutId, int position) {
		if (null == convertView) {
			return new ViewHolder(context, parent, layoutId, position);
		} else {
			// The holder comes from the tag whatever layoutId was requested, so a convertView must
			// come from the same layout; for MultiTypeAdapter the view-type mechanism keeps
			// recycled rows within one type.
			return (ViewHolder) convertView.getTag();
		}
	}

	public View getItemView() {
		return itemView;
	}

	/**
	 * 获取ItemView中的View
	 *
	 * @param <T>
	 * @param viewId
	 * @return
	 */
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		// An id missing from the layout stores null, which reads the same as no entry, so that id
		// is searched again on every call.
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;

	}

	public int getLayoutId() {
		return layoutId;
	}
}
