/*
 * Shows the device's favourites as a paged list with pull-to-refresh and load-more, and lets a
 * long press cancel a favourite. getData sends page 1 for a refresh or currentPage otherwise,
 * keeps the call in lastCall and enqueues callback. The callback drops other calls, empties the
 * list on a refresh, appends the page and advances currentPage. NewsAdapterLong reuses the base
 * news row, hides its like and fav buttons, and routes a long press to createDialog; a confirmed
 * dialog sends cancelFav and removes the row at once. The activity and the adapter share the list
 * items, so each change is followed by notifyDataSetChanged.
 */
package com.calvedor.province;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvedor.province.adapter.NewsAdapterOther;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.bean.NewsListEntity;
import com.calvedor.province.bean.Result;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FavListActivity extends TitleActivity {
    private final String title = "收藏列表";
    SwipeRefreshLayout refreshLayout;
    private LoadMoreListView loadMoreListView;
    private View tip;
    private NewsAdapterLong adapter;
    /**
     * totalPage comes from the last answer; currentPage is the next page to request and starts at
     * 1.
     */
    private int totalPage, currentPage = 1;
    /**
     * True while the latest request is a pull-to-refresh, false for the first load and for
     * load-more.
     */
    private boolean refresh = false;
    private List<NewsItem> items = new ArrayList<>();
    /**
     * Set by load-more and cleared only when the end of the list is reported.
     */
    private boolean loadMore = false;
    /** The latest request: an answer to an earlier one, overtaken by another, is dropped. */
    private Call<NewsListEntity> lastCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favlist);
        initView();
        setTitleBar(title);
        setNeedBackGesture(false);
    }

    private void initView() {
        loadMoreListView = (LoadMoreListView) findViewById(R.id.mListView);
        tip = findViewById(R.id.tip);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_house_ptr_frame);
        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refresh = false;
                loadMore = true;
                getData();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh = true;
                // getData() asks for page 1; currentPage is reset by the answer, so a failed
                // refresh loses no place.
                getData();
            }
        });
        loadMoreListView.setEmptyView(tip);
        adapter = new NewsAdapterLong(this, items);
        loadMoreListView.setAdapter(adapter);
        // Hidden at start so the empty tip does not show before the first page arrives.
        loadMoreListView.getEmptyView().setVisibility(View.GONE);
        getData();
    }

    private void getData() {
        // Without a network only a toast is shown; the request is still sent, and both callback
        // paths stop the spinners.
        if (!NetUtils.isConnected(this))
            Toast.makeText(this, "连接不到网络", Toast.LENGTH_LONG).show();
        showTip();
        lastCall = GetDataFromServer.getInstance(this).getService().favList(deviceId, refresh ? 1 : currentPage);
        lastCall.enqueue(callback);
    }

    private void cancel(String nid) {
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(this).getService();
        // Sent without waiting for a reply; the dialog removes the row right away.
        Call<Result> call = gdf.cancelFav(nid, deviceId);
        call.enqueue(cancelcallback);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // 删除收藏dialog
    private void createDialog(final String id, final int position) {


        new AlertDialog.Builder(this)
                .setTitle("取消收藏")
                .setMessage("取消收藏")
                .setNegativeButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }

                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                cancel(id);
                                // position is the index at the time the row was bound. The row is
                                // removed locally whatever the server answers, since
                                // cancelcallback does not restore it.
                                items.remove(position);
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }

                        }).create().show();

    }

    /**
     * Variant of the base news row adapter for this list: its buttons are hidden and a long press
     * opens the cancel dialog.
     */
    class NewsAdapterLong extends NewsAdapterOther {
        public NewsAdapterLong() {
            super();
        }

        public NewsAdapterLong(Activity activity, List<NewsItem> items) {
            super(activity, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base class builds or recycles the row; the settings below are applied on every
            // call, so a recycled row never keeps an earlier listener.
            View v = super.getView(position, convertView, parent);
            v.findViewById(R.id.like).setVisibility(View.GONE);
            v.findViewById(R.id.fav).setVisibility(View.GONE);
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Reads the activity's items, the same list handed to the adapter, at this
                    // call's position.
                    createDialog(FavListActivity.this.items.get(position).getId(), position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }

            });
            return v;
        }
    }

    private retrofit2.Callback callback = new retrofit2.Callback<NewsListEntity>() {

        @Override
        public void onResponse(Call<NewsListEntity> call, Response<NewsListEntity> response) {
            if (call != lastCall)
                return;

            hideTip();
            refreshLayout.setRefreshing(false);
            loadMoreListView.onLoadMoreComplete();
            if (response.body() != null) {
                totalPage = response.body().getTotalPage();
                // After a refresh currentPage is set to 1 and then advanced to 2 below, so the
                // next load-more asks for page 2.
                if (refresh) {
                    currentPage = 1;
                    items.clear();
                }

                if (response.body().getObject() != null)
                    items.addAll(response.body().getObject());
                adapter.notifyDataSetChanged();
                // After pages 1 and 2, currentPage is 3 and load-more asks for page 3. If
                // totalPage is 2, then 2 <= 2 holds and a toast says there is no more. Any rows in
                // that answer are still appended above, and currentPage still advances to 4.
                if (loadMore && totalPage <= currentPage - 1 && !refresh) {
                    loadMore = false;
                    Toast.makeText(FavListActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
                    loadMoreListView.onLoadMoreComplete();
                }
                currentPage++;
            }
        }

        @Override
        public void onFailure(Call<NewsListEntity> call, Throwable t) {
            if (call != lastCall)
                return;

            hideTip();
            refreshLayout.setRefreshing(false);
            // currentPage is not advanced, so the next load-more asks for the same page again.
            loadMoreListView.onLoadMoreComplete();
            Log.v("test", "response fail");

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private retrofit2.Callback cancelcallback = new retrofit2.Callback<Result>() {

        // A successful cancel needs no action, since the row was already removed.
        @Override
        public void onResponse(Call<Result> call, Response<Result> response) {

        }

        @Override
        public void onFailure(Call<Result> call, Throwable t) {

            // Failure is only logged; the removed row stays removed.
            Log.v("test", "fail");
            t.printStackTrace();
        }
    };
}
