/*
 * Shows a paged server list for the cid passed in the starting intent, with pull-to-refresh,
 * load-more at the list end, and a tap that opens DetailsActivity for the item. Both gestures set
 * the refresh flag and call getData, which sends the request for currentPage and records it in
 * newslist. The shared callback ignores any call but that one, then replaces or extends items and
 * moves currentPage on. The flags refresh and requestOver and the counter currentPage are shared
 * between the listeners and the callback.
 */
package com.calvedor.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvedor.province.adapter.DogListAdapter;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.bean.NewsListEntity;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DogListActivity extends TitleActivity {
    public static final int SET_NEWSLIST = 0;
    /**
     * Starts true, so the first load from initView is treated as a refresh.
     */
    private boolean refresh = true;
    /**
     * Holds this activity so the anonymous listeners can use it as a Context.
     */
    Activity activity;
    SwipeRefreshLayout refreshLayout;
    DogListAdapter adapter;
    LoadMoreListView mListView;
    String cid;
    List<NewsItem> items = new ArrayList<>();
    /**
     * Next page to ask for; starts at 1 and is advanced only by a successful answer.
     */
    int currentPage = 1;
    /**
     * Page count from the last answer; it is -1 until one arrives.
     */
    int totalPage = -1;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        activity = this;
        // Read before initView, because initView ends with a getData call that sends cid.
        cid = getIntent().getStringExtra("cid");
        // The layout must be set before initView looks its views up by id.
        setContentView(R.layout.dog_list_activity);
        initView();
        setTitleBar(getIntent().getStringExtra("name") + "领导列表");
    }

    private void configRefresh() {


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_house_ptr_frame);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refresh = true;
                getData();

            }
        });


    }

    private void initView() {
        configRefresh();
        mListView = (LoadMoreListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, DetailsActivity.class);
                // position indexes items directly, the same list the adapter shows.
                intent.putExtra("url", items.get(position).getUrl());
                intent.putExtra("title", items.get(position).getTitle());
                intent.putExtra("id", items.get(position).getId());
                intent.putExtra("name", "领导介绍");
                startActivity(intent);
            }
        });
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more only fires when no request is outstanding, so the same page is not
                // asked for twice and a refresh on its way stays a refresh. Pull-to-refresh does
                // not check this flag.
                if (requestOver) {
                    refresh = false;
                    getData();
                } else {
                    mListView.onLoadMoreComplete();
                }
            }
        });
        adapter = new DogListAdapter(activity, items);
        mListView.setAdapter(adapter);
        // Hidden by the first answer that gets through, not by a failure.
        detail_loading = (ImageView) findViewById(R.id.detail_loading);
        getData();

    }

    ImageView detail_loading;
    private boolean requestOver = true;
    /** The latest request: an answer to an earlier one, overtaken by a refresh, is dropped. */
    private Call<NewsListEntity> newslist;


    private void getData() {
        if (!NetUtils.isConnected(activity)) {
            Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        } else {
            // requestOver goes false here and back to true only in the callback of the latest
            // call.
            showTip();
            requestOver = false;
            if (refresh) {
                // A refresh always restarts at page 1; a load-more keeps currentPage, which the
                // last success has already advanced.
                currentPage = 1;
            }
            GetDataFromServerInterface gdf = GetDataFromServer.getInstance(this).getService();
            newslist = gdf.getNewsListByPage(deviceId, cid, "3", currentPage);
            newslist.enqueue(callback);
        }
    }


    private retrofit2.Callback callback = new retrofit2.Callback<NewsListEntity>() {


        @Override
        public void onResponse(Call<NewsListEntity> call, Response<NewsListEntity> response) {

            if (call != newslist)
                return;

            hideTip();
            detail_loading.setVisibility(View.GONE);
            mListView.onLoadMoreComplete();
            refreshLayout.setRefreshing(false);
            requestOver = true;
            if (response.body() != null) {
                totalPage = response.body().getTotalPage();
                // With currentPage 4 after pages 1 to 3, a load-more asks for page 4. If totalPage
                // is 3, then 3 <= 3 holds, a toast says there is no more, and the method returns
                // before currentPage moves or items change. A refresh never takes this branch.
                if (totalPage <= currentPage - 1 && !refresh) {
                    Toast.makeText(activity, "无更多数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Advanced before the items are added, so the next load-more asks for the
                // following page.
                currentPage++;
                if (refresh) {
                    refreshLayout.setRefreshing(false);
                    // A refresh replaces the list: page 1 goes into an emptied list instead of
                    // after the old rows.
                    items.clear();
                }
                if (response.body().getObject() != null)
                    items.addAll(response.body().getObject());
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Call<NewsListEntity> call, Throwable t) {

            if (call != newslist)
                return;
            hideTip();
            requestOver = true;
            // Only the gesture that started this request is reset; currentPage is untouched, so
            // the same page is asked for again next time.
            if (refresh)
                refreshLayout.setRefreshing(false);
            else
                mListView.onLoadMoreComplete();

            t.printStackTrace();
        }
    };

}
