/*
 * Lists the user's own gift packs in the same row fields as the claim list, but with a different
 * layout. Its button sends no request and changes no state: a tap opens a PackGiftDialog for that
 * pack. The icon loads through Universal Image Loader and falls back to a bundled icon if loading
 * fails.
 */
package com.dalvoza.game980xsdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.SingleLayoutAdapter;
import com.dalvoza.game980xsdk.adapter2.ViewHolder;
import com.dalvoza.game980xsdk.bean.PackGiftBean;
import com.dalvoza.game980xsdk.sdk.dialog.PackGiftDialog;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PackItemAdapter extends SingleLayoutAdapter<PackGiftBean.ItemsBean> {
    public PackItemAdapter(Context context, List<PackGiftBean.ItemsBean> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("game_sdk_my_package_item");
    }

    @Override
    public void convert(ViewHolder holder, final PackGiftBean.ItemsBean item, final int position) {
        TextView tvGetGiftBtn = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_get_package_gift_btn"));
        TextView tvPackTitle = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_pack_title_tv"));
        TextView tvPackDetail = (TextView) holder.findView(ResourceUtil.getViewId("game_sdk_pack_detail_tv"));
        final ImageView iconIv = (ImageView) holder.findView(ResourceUtil.getViewId("game_sdk_pack_game_iv"));

        if (item != null) {
            tvPackTitle.setText(item.getTitle());
            tvPackDetail.setText(item.getDesc());

            // Each tap builds a fresh dialog and must hand it the item through setItem before
            // show, so the dialog has the tapped pack and not one from another row. A new listener
            // replaces the old one on each bind.
            tvGetGiftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackGiftDialog dialog = new PackGiftDialog(context);
                    dialog.setItem(item);
                    dialog.show();
                }
            });

            String iconUrl = item.getIcon();
            // The fallback icon is set only in onLoadingFailed; an empty or null URL depends on
            // Universal Image Loader's own handling.
            ImageLoader.getInstance().displayImage(iconUrl, iconIv, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					iconIv.setImageResource(ResourceUtil.getMipmapId("game_sdk_package_gift_icon"));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

			});
        }
    }
}
