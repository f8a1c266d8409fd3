/*
 * Shows one channel's news list and its sub-channels, loaded page by page from the server for the
 * cid stored in the fragment arguments. onCreateView builds the view once, wires three triggers
 * (the adapter's "more" action, scrolling to the list end, and swipe refresh) and makes the first
 * getData call. Each trigger sets the refresh flag, and the swipe refresh also resets currentPage,
 * before getData enqueues one request. The shared callback sets requestOver back to true, stops
 * the loading indicators and either replaces or appends to the news and channels lists that the
 * adapter reads.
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
import com.calvedor.province.view.LoadMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsAndChannelFragment extends BaseFragment {
    public static final int SET_NEWSLIST = 0;
    private static final String TAG = "NewsFragment";
    NewsChannelAdapter adapter;
    /**
     * Channel id sent with every request: "0" when there are no arguments, otherwise whatever
     * "cid" holds, which may be null.
     */
    String cid;
    LoadMoreListView mListView;
    SwipeRefreshLayout refreshLayout;
    ImageView detail_loading;
    private TextView tip;
    private View rootView;
    /**
     * The adapter is built with these same list objects, so the callback changes them in place and
     * then calls notifyDataSetChanged.
     */
    private List<NewsItem> news = new ArrayList<>();
    private List<ChannelItem> channels = new ArrayList<>();
    private NewsAndChannelData data;
    /**
     * Number of the next page to request, starting at 1. totalPage holds the count from the latest
     * response, or -1 before any response.
     */
    int currentPage = 1;
    int totalPage = -1;
    private String name;

    public NewsAndChannelFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads back the keys written by newInstance, so the two must stay in step.
        cid = bundle != null ? bundle.getString("cid") : "0";
        name = bundle != null ? bundle.getString("text") : null;
        Log.v("test", name + " id " + cid);

    }

    public static NewsAndChannelFragment newInstance(String text, String cid) {
        NewsAndChannelFragment f = new NewsAndChannelFragment();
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
        // rootView outlives the fragment's view. On reuse it is detached from its old parent,
        // because a View can have only one parent, and returned as is, so no request is made and
        // the loaded lists remain.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation only: inflate, wire the triggers and request page currentPage, which
            // is 1 at this point.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.news_channel_fragment, null);


            configRefresh(rootView);
            tip = (TextView) rootView.findViewById(R.id.tip);
            mListView = (LoadMoreListView) rootView.findViewById(R.id.mListView);

            adapter = new NewsChannelAdapter(getActivity(), news, channels, cid);
            mListView.setEmptyView(tip);
            adapter.setMore(new LeaderAdapter.Listener() {
                @Override
                public void more() {
                    // The "more" action also calls showLoading; both callbacks call hideLoading.
                    if (requestOver) {
                        showLoading();
                        refresh = false;
                        getData();
                    }
                }
            });
            // requestOver keeps the "more" action and scroll-triggered load-more from starting a
            // second request while one is in flight, and a pending refresh keeps its mode.
            mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (requestOver) {
                        refresh = false;
                        getData();
                    }
                }
            });
            mListView.setAdapter(adapter);
            // The tip stays hidden until the adapter next reports a data change, so it does not
            // flash before the first response.
            mListView.getEmptyView().setVisibility(View.GONE);
            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);

            getData();
        }

        return rootView;
    }

    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        // Swipe refresh restarts at page 1, so the response replaces both lists. While a request is
        // pending the pull is let go, so the pending page keeps its own mode and page.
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
     * Adds a header row whose tip opens CityListActivity. It needs mListView, so it must run after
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
     * refresh picks the response mode. When true, the page-limit check is skipped and the swipe
     * spinner is stopped. When false, the request is a load-more. requestOver is false from
     * getData until either callback runs.
     */
    private boolean refresh = true;
    private boolean requestOver = true;

    /**
     * Lets a PtrFrameLayout pull only when the content can be pulled down. Starting a refresh
     * shows a "refreshing" toast, sets refresh and requests with currentPage as it stands.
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
        // When offline, a toast says the network can't be reached and the spinner stops. The
        // request below is still enqueued.
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
        requestOver = false;
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Log.e(TAG, cid + " cid");
        // enqueue runs the call asynchronously. Retrofit delivers the callback on the main thread
        // by default on Android, so the callback may touch views.
        Call<NewsAndChannelData> result = gdf.getNewsChannelList(deviceId, cid, currentPage);
        result.enqueue(callback);

    }

    private Callback callback = new Callback<NewsAndChannelData>() {
        @Override
        public void onResponse(Call<NewsAndChannelData> call, Response<NewsAndChannelData> response) {
            // Cleanup happens before the body is read, so indicators stop and requestOver resets
            // even when body() is null, as Retrofit returns for a non-2xx response.
            hideLoading();
            mListView.onLoadMoreComplete();
            requestOver = true;
            if (refresh)
                refreshLayout.setRefreshing(false);
            NewsAndChannelData result = response.body();
            if (result != null) {
                totalPage = response.body().getTotalPage();
                // Example: after pages 1 to 3 load, currentPage is 4. If totalPage is 3, then 3 <=
                // 3, and in load-more mode a "no more data" toast shows and neither list nor
                // currentPage changes.
                if (totalPage <= currentPage - 1 && !refresh) {
                    Toast.makeText(activity, "无更多数据", Toast.LENGTH_SHORT).show();
                    mListView.onLoadMoreComplete();
                    return;
                } else {
                    // A page above 1 only appends news, since channels come from page 1 alone.
                    // Page 1 clears and refills both lists.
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
                    // This advances even when getObject() was null and nothing was added.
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

            mListView.onLoadMoreComplete();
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
