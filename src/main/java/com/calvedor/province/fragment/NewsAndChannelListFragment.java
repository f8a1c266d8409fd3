/*
 * Shows a channel's news and sub-channels in a plain ListView, fetching pages from the server for
 * the cid in the fragment arguments. Unlike a scroll-driven list, it has only two triggers: the
 * adapter's "more" action loads the next page, and swipe refresh reloads from page 1. Both go
 * through getData, which enqueues one request whose callback resets requestOver and the spinner.
 * The callback then either rebuilds the news and channels lists or appends news to them, and
 * notifies the adapter that shares those lists.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.province.CityListActivity;
import com.calvedor.province.R;
import com.calvedor.province.adapter.LeaderAdapter;
import com.calvedor.province.adapter.NewsChannelAdapter;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.NewsAndChannelData;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsAndChannelListFragment extends BaseFragment {
    public static final int SET_NEWSLIST = 0;
    private static final String TAG = "NewsFragment";
    NewsChannelAdapter adapter;
    /**
     * Sent with every request. It is "0" without arguments, and otherwise is whatever "cid" holds,
     * possibly null.
     */
    String cid;
    ListView mListView;
    SwipeRefreshLayout refreshLayout;
    ImageView detail_loading;
    private TextView tip;
    private View rootView;
    /**
     * The same list instances are given to the adapter. The callback mutates them, so they must
     * not be reassigned.
     */
    private List<NewsItem> news = new ArrayList<>();
    private List<ChannelItem> channels = new ArrayList<>();
    private NewsAndChannelData data;
    /**
     * currentPage is the next page to ask for and only grows after an accepted response. totalPage
     * is -1 until the server reports a count.
     */
    int currentPage = 1;
    int totalPage = -1;
    private String name;

    public NewsAndChannelListFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Keys match those written in newInstance.
        cid = bundle != null ? bundle.getString("cid") : "0";
        name = bundle != null ? bundle.getString("text") : null;
        Log.v("test", name + " id " + cid);

    }

    public static NewsAndChannelListFragment newInstance(String text, String cid) {
        NewsAndChannelListFragment f = new NewsAndChannelListFragment();
        Bundle b = new Bundle();
        b.putString("text", text);
        b.putString("cid", cid);

        f.setArguments(b);

        return f;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view built on first creation is kept. Later calls only detach it from its previous
        // parent and return it, so no new request is made and scroll data survives.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Runs once per fragment instance and ends by requesting the first page.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.news_channel_fragment, null);
            configRefresh(rootView);
            tip = (TextView) rootView.findViewById(R.id.tip);
            mListView = (ListView) rootView.findViewById(R.id.mListView);

            adapter = new NewsChannelAdapter(getActivity(), news, channels, cid);
            mListView.setEmptyView(tip);
            // refresh = false makes the next response append to news rather than replace it.
            // requestOver keeps a second request from starting while one is pending.
            adapter.setMore(new LeaderAdapter.Listener() {
                @Override
                public void more() {
                    if (requestOver) {
                        showLoading();
                        refresh = false;
                        getData();
                    }
                }
            });
            mListView.setAdapter(adapter);
            // Hidden until the adapter next reports a data change, so the tip does not show before
            // any data arrives.
            mListView.getEmptyView().setVisibility(View.GONE);
            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);

            getData();
        }

        return rootView;
    }

    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        // Resetting to page 1 makes the response clear and refill both news and channels. While a
        // request is pending the pull is let go, so the pending page keeps its own mode and page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (requestOver) {
                    refresh = true;
                    currentPage = 1;
                    getData();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Adds a header row whose tip starts CityListActivity. mListView must already be set by
     * onCreateView.
     */
    public void initCityChannel() {
        View headview = LayoutInflater.from(activity).inflate(R.layout.city_category_list_tip, null);
        TextView chose_city_tip = (TextView) headview.findViewById(R.id.chose_city_tip);
        chose_city_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CityListActivity.class);
                startActivity(intent);
            }
        });
        mListView.addHeaderView(headview);
    }

    /**
     * refresh decides whether the callback stops the swipe spinner and skips the page-limit check.
     * requestOver is cleared in getData and set again in each callback.
     */
    private boolean refresh = true;
    private boolean requestOver = true;

    /**
     * Allows a PtrFrameLayout pull only when the content can move down. A refresh shows a
     * "refreshing" toast and reloads with refresh set, keeping currentPage.
     */
    PtrHandler ptrHandler = new PtrHandler() {

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            Toast.makeText(activity, "刷新中...", Toast.LENGTH_SHORT).show();
            refresh = true;
            getData();
        }
    };

    private void getData() {
        // With no network, a toast says so and the spinner is stopped. Execution still falls
        // through to the request.
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
        // Reset to true in both callbacks. The "more" action reads it before starting a request.
        requestOver = false;
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Log.e(TAG, cid + " cid");
        // The call is asynchronous. Retrofit's default Android callback executor is the main
        // thread, which lets the callback update views.
        Call<NewsAndChannelData> result = gdf.getNewsChannelList(deviceId, cid, currentPage);
        result.enqueue(callback);

    }

    private Callback callback = new Callback<NewsAndChannelData>() {
        @Override
        public void onResponse(Call<NewsAndChannelData> call, Response<NewsAndChannelData> response) {
            // Indicators stop and requestOver resets before the body is checked, so a null body
            // from a non-2xx response still releases the guard.
            hideLoading();
            requestOver = true;
            if (refresh)
                refreshLayout.setRefreshing(false);
            NewsAndChannelData result = response.body();
            if (result != null) {
                totalPage = response.body().getTotalPage();
                // Example: with pages 1 and 2 loaded, currentPage is 3. If the server reports
                // totalPage 2, then 2 <= 2, and a load-more only shows "no more data" and returns.
                // A refresh never takes this branch.
                if (totalPage <= currentPage - 1 && !refresh) {
                    Toast.makeText(activity, "无更多数据", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Later pages add news only. Page 1 replaces news and channels together. A
                    // null getObject() changes neither list.
                    if (currentPage > 1) {
                        if (result.getObject() != null) {
                            news.addAll(result.getObject().getNews());
                        }
                    } else {
                        if (result.getObject() != null) {
                            news.clear();
                            channels.clear();
                            news.addAll(result.getObject().getNews());
                            channels.addAll(result.getObject().getChannels());
                        }
                    }
                    // Advances whenever the limit check passes, including when getObject() was
                    // null.
                    currentPage += 1;
                    detail_loading.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();//将新闻提交修改给listview重新展示
                }

            }
        }

        @Override
        public void onFailure(Call<NewsAndChannelData> call, Throwable t) {
            hideLoading();
            requestOver = true;
            if (refresh)
                refreshLayout.setRefreshing(false);
            t.printStackTrace();
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("test", "destroy view " + getClass().getName() + " " + name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
