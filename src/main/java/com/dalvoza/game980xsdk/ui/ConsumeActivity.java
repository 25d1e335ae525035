/*
 * Lists the user's orders in pages fetched from the order index endpoint. Pull-to-refresh reloads
 * from page one, and scrolling to the end fetches the next page. Fetched items are appended to one
 * list shared with the adapter. The loading, hasMore and nextPage fields decide whether a scroll
 * may start another request, and both callbacks clear the refresh spinner, the loading dialog and
 * the loading flag.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvoza.game980xsdk.adapter.ConsumeAdapter;
import com.dalvoza.game980xsdk.base.TitleBarActivity;
import com.dalvoza.game980xsdk.bean.ConsumeBean;
import com.dalvoza.game980xsdk.net.ApiCallback;
import com.dalvoza.game980xsdk.net.ApiRequests;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.util.Logger;
import com.dalvoza.game980xsdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class ConsumeActivity extends TitleBarActivity {
  private static final int FIRST_PAGE = 1;
  private ListView listView;
  private View emptyView;
  private SwipeRefreshLayout refreshLayout;

  private boolean loading = false;
  /**
   * Set from the last page's size: a full page of 20 means more may follow and a shorter page ends
   * paging; an empty or missing item list leaves it unchanged.
   */
  private boolean hasMore = true;
  private int nextPage = FIRST_PAGE;
  private ConsumeAdapter consumeAdapter;
  private List<ConsumeBean.ConsumeItemsBean> consumeItems;

  private synchronized void loadPage(final int page) {
    // Only the first page shows the blocking loading dialog; later pages load quietly while the
    // user scrolls.
    if (page == FIRST_PAGE) {
      showLoading();
    }
    HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.ORDER_INDEX_URL).newBuilder();
    builder.addQueryParameter("page", "" + page);
    ApiRequests.sendRequest(this, builder.build(), new ApiCallback<ConsumeBean>() {
      @Override
      public void onSuccess(ConsumeBean consumeBean) {
        if (consumeBean.getRet() == ApiUrls.SUCCESS_CODE) {
          // A successful first page resets everything: the list is emptied, the empty view shown
          // and nextPage rewound to 1, so a refresh never mixes old and new orders; failed or
          // non-success replies keep the old list.
          if (page == FIRST_PAGE) {
            consumeItems.clear();
            consumeAdapter.notifyDataSetChanged();
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            nextPage = FIRST_PAGE;
          }
          ConsumeBean.DataBean dataBean = consumeBean.getData();
          List<ConsumeBean.ConsumeItemsBean> list = dataBean.getItems();
          if (list != null) {
            int size = list.size();
            if (size > 0) {
              for (ConsumeBean.ConsumeItemsBean item : list) {
                consumeItems.add(item);
              }
              refreshLayout.setVisibility(View.VISIBLE);
              emptyView.setVisibility(View.GONE);
              consumeAdapter.notifyDataSetChanged();
              // Assumes a page size of 20, e.g. page 1 with 20 items moves nextPage to 2, and a
              // page 2 with 7 items sets hasMore false so scrolling stops requesting.
              if (size == 20) {
                nextPage += 1;
                hasMore = true;
              } else {
                hasMore = false;
              }
            }
          }
        }
        refreshLayout.setRefreshing(false);
        hideLoading();
        loading = false;
      }

      @Override
      public void onFailure(Exception e) {
        e.printStackTrace();
        refreshLayout.setRefreshing(false);
        hideLoading();
        loading = false;
      }
    });
  }


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId("game_sdk_consume_layout"));
    setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_consume_txt")));
    listView = (ListView) findViewById(ResourceUtil.getViewId("game_sdk_consume_lv"));
    emptyView = findViewById(ResourceUtil.getViewId("game_sdk_empty_view"));
    refreshLayout = (SwipeRefreshLayout) findViewById(ResourceUtil.getViewId("game_sdk_consume_refresh"));
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        loadPage(FIRST_PAGE);
      }
    });
    consumeItems = new ArrayList<>();
    consumeAdapter = new ConsumeAdapter(this, consumeItems);
    listView.setAdapter(consumeAdapter);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
        Logger.getInstance().verbose("consumeview_firstVisibleItem:" + firstVisibleItem);
        Logger.getInstance().verbose("consumeview_visibleItemCount:" + visibleItemCount);
        Logger.getInstance().verbose("consumeview_totalItemCount:" + totalItemCount);

        // Fires when the last row is on screen, e.g. first visible 12 plus 8 visible reaches a
        // total of 20; the zero checks skip callbacks while the list is still empty.
        if (visibleItemCount != 0 && totalItemCount != 0 &&
            (firstVisibleItem + visibleItemCount >= totalItemCount)) {
          if (!loading) {
            if (hasMore) {
              loadPage(nextPage);
            }
          }
          // Raised after the check so repeated scroll callbacks at the end do not send a second
          // request; a finished request clears it again.
          loading = true;
        }
      }
    });
    loadPage(FIRST_PAGE);

  }
}
