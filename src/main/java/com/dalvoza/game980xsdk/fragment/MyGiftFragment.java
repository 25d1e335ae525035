/*
 * Lists the gifts returned by the my-pack endpoint in a pull-to-refresh ListView. lazyLoad, the
 * LazyFragment hook, runs the same loadGifts request that a swipe does. The gifts list is shared
 * by reference with the PackItemAdapter built in onStart. Results are therefore copied into it in
 * place and the adapter is notified, rather than the list being replaced. Every response path
 * stops the refresh spinner.
 */
package com.dalvoza.game980xsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvoza.game980xsdk.adapter.PackItemAdapter;
import com.dalvoza.game980xsdk.base.LazyFragment;
import com.dalvoza.game980xsdk.bean.PackGiftBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyGiftFragment extends LazyFragment {
    private ListView giftListView;
    /**
     * This is the same list instance the adapter reads, so it is changed in place and never
     * reassigned while the adapter uses it.
     */
    private List<PackGiftBean.ItemsBean> gifts;
    private PackItemAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        Logger.getInstance().verbose("MyGiftFragment_onInvisible");
    }

    @Override
    protected void lazyLoad() {
        loadGifts();
        Logger.getInstance().verbose("MyGiftFragment_lazyLoad");
    }

    /**
     * Both lazyLoad and a swipe call this, so every load fetches the whole list again.
     */
    private void loadGifts() {
        ApiRequests.sendRequest(activity, ApiUrls.MY_PACK_URL, new ApiCallback<PackGiftBean>() {
            @Override
            public void onSuccess(PackGiftBean response) {
                handleSuccess(response);
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                refreshLayout.setRefreshing(false);
            }

            public void handleSuccess(PackGiftBean response) {
                // A non-success ret keeps the list as it is and only logs.
                if (response.getRet() == ApiUrls.SUCCESS_CODE) {
                    List<PackGiftBean.ItemsBean> items = response.getData().getItems();
                    // Clearing first makes each load replace the earlier contents; a response with
                    // zero items leaves the list empty after the notify.
                    gifts.clear();
                    if (items.size() > 0) {
                        gifts.addAll(items);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Logger.getInstance().verbose("package_gift_fail");
                }
                // Runs after both branches, as onFailure also does, so the spinner stops whatever
                // the server returned.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId("game_sdk_gift_list_layout"), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.getInstance().verbose("MyGiftFragment_start");
        giftListView = getView().findViewById(ResourceUtil.getViewId("game_sdk_package_gift_lv"));
        refreshLayout = getView().findViewById(ResourceUtil.getViewId("game_sdk_gift_refresh"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGifts();
            }
        });
        // A new list and adapter are built each time onStart runs, so earlier results are dropped
        // until the next load fills them.
        gifts = new ArrayList<>();
        adapter = new PackItemAdapter(getActivity(), gifts);
        giftListView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.getInstance().verbose("MyGiftFragment_start_getUserVisibleHint:" + getUserVisibleHint());
    }
}
