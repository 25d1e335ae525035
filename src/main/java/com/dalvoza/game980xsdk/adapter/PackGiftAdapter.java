/*
 * Shows claimable gift packs and lets the user claim one. Tapping the button of an unclaimed pack
 * posts its id to GET_PACK_URL. On the success code the item's is_receive flag is set to 1 and the
 * list is redrawn, so the button switches to its received look. convert reads the same flag both
 * when it draws the button and when a tap occurs. Icons load through Universal Image Loader, with
 * a bundled icon if loading fails.
 */
package com.dalvoza.game980xsdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.adapter2.SingleLayoutAdapter;
import com.dalvoza.game980xsdk.adapter2.ViewHolder;
import com.dalvoza.game980xsdk.bean.Json;
import com.dalvoza.game980xsdk.bean.PackGiftBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.ResourceUtil;
import com.dalvoza.game980xsdk.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包列表适配器
 */
public class PackGiftAdapter extends SingleLayoutAdapter<PackGiftBean.ItemsBean> {

    public PackGiftAdapter(Context context, List<PackGiftBean.ItemsBean> datas) {
        super(context, datas);
    }

    /**
     * Sends {"pack_id": id} with the id turned into a string by concatenation. A JSONException
     * while building the body is printed and nothing is sent.
     */
    private void claimGift(final PackGiftBean.ItemsBean item) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pack_id", item.getId() + "");

            ApiRequests.sendRequest(context, ApiUrls.GET_PACK_URL, jsonObject.toString(), new ApiCallback<Json>() {

                @Override
                public void onSuccess(Json result) {
                    // Only the success code changes the item; any other ret shows the server's msg
                    // as a toast and leaves the pack claimable.
                    if (result.getRet() == ApiUrls.SUCCESS_CODE) {
                        item.setIs_receive(1); //领取成功
                        notifyDataSetChanged();
                        ToastUtil.show(context, context.getString(ResourceUtil
                                .getStringId("game_sdk_package_get_success")));
                    } else {
                        ToastUtil.show(context, result.getMsg());
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    exception.printStackTrace();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceUtil.getLayoutId("game_sdk_package_gift_item_layout");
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

            // A new listener replaces the old one on every bind. The flag is checked at tap time,
            // so taps after a successful claim send nothing. If is_receive is neither 0 nor 1, the
            // button is drawn as claimable but taps are ignored.
            tvGetGiftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getIs_receive() == 0) { //未领取则请求
                        claimGift(item);
                    }
                }
            });

            String iconUrl = item.getIcon();
            // Only a failed load swaps in the fallback icon; the started, complete and cancelled
            // callbacks do nothing.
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

            // Text and background are both set in each branch, so a reused row view never mixes
            // the two states.
            if (item.getIs_receive() == 1) { //已领取
                tvGetGiftBtn.setText(context.getString(ResourceUtil.getStringId("game_sdk_pack_had_got")));
                tvGetGiftBtn.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_package_gift_had_get_bg"));
            } else {
                tvGetGiftBtn.setText(context.getString(ResourceUtil.getStringId("game_sdk_pack_get")));
                tvGetGiftBtn.setBackgroundResource(ResourceUtil.getDrawableId("game_sdk_package_gift_get_bg"));
            }
        }
    }
}
