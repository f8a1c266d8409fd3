/*
 * Loads one channel's leader page in numbered pages: the first page replaces the leader header and
 * the news list, and later pages append news. currentPage holds the next page to ask for, and
 * refresh tells a swipe reload (back to page 1) apart from a load-more that appends. requestOver
 * is false while a request is in flight, and the list's load-more listener checks it to avoid
 * overlapping requests. The channel id and name come from the arguments Bundle that newInstance
 * builds and onCreate reads.
 */
package com.calvedor.province.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.province.R;
import com.calvedor.province.adapter.LeaderAdapter;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.Leader;
import com.calvedor.province.bean.LeaderData;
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

public class LeaderFragment extends BaseFragment {
    private static final String TAG = "NewsFragment";
    public final static int SET_NEWSLIST = 0;
    String cid;
    private LeaderData data;
    LeaderAdapter adapter;
    ImageView detail_loading;
    LoadMoreListView mListView;
    /**
     * currentPage starts at 1 and grows by one after each accepted response. totalPage stays -1
     * until the first response carries the server's page count.
     */
    int currentPage = 1, totalPage = -1;
    /**
     * Starts true, so the first load made by onCreateView is handled as a reload that replaces
     * content.
     */
    private boolean refresh = true;
    private Leader leader;
    private List<NewsItem> news = new ArrayList<NewsItem>();
    private List<ChannelItem> channels = new ArrayList<ChannelItem>();
    private View rootView;
    SwipeRefreshLayout refreshLayout;
    private TextView tip;
    private String name;

    /**
     * Resets to page 1 and reloads, but leaves refresh as it was, so the result is appended or
     * replaced according to the last mode set.
     */
    PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                         View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                    header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            Toast.makeText(activity, "刷新中...", Toast.LENGTH_SHORT).show();
            currentPage = 1;
            getData();
        }

    };

    private boolean requestOver = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // cid falls back to "0" only when there are no arguments. If a Bundle is present but lacks
        // "cid", getString yields null.
        cid = args != null ? args.getString("cid") : "0";
        name = args != null ? args.getString("text") : null;
    }

    /**
     * The values are passed through setArguments, because the framework keeps fragment arguments
     * and hands them back when it recreates the fragment, unlike constructor fields.
     */
    public static LeaderFragment newInstance(String text, String cid) {
        LeaderFragment f = new LeaderFragment();

        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("cid", cid);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("test", "on activity created " + name);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.v("test", "visible " + name + " " + isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is reused without another request, so a recreated view keeps the pages
        // already loaded.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.news_channel_fragment, null);
            configRefresh(rootView);
            tip = (TextView) rootView.findViewById(R.id.tip);
            mListView = (LoadMoreListView) rootView.findViewById(R.id.mListView);
            // leader is still null here because it is only assigned in the callback. The adapter
            // receives it later through setLeader.
            adapter = new LeaderAdapter(getActivity(), leader, news, channels, cid);
            mListView.setEmptyView(tip);
            // The adapter's "more" action switches to append mode and requests without checking
            // requestOver, unlike the scroll listener below.
            adapter.setMore(new LeaderAdapter.Listener() {
                @Override
                public void more() {
                    showLoading();
                    refresh = false;
                    getData();
                }
            });
            mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    refresh = false;
                    if (requestOver) {
                        getData();
                    }
                }
            });
            mListView.setAdapter(adapter);
            // The empty tip stays hidden during the first load, so the empty message does not
            // flash before any data arrives.
            mListView.getEmptyView().setVisibility(View.GONE);
            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);
            getData();
        }
        return rootView;
    }

    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.store_house_ptr_frame); // pullrefresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reload returns to page 1 in replace mode, so the callback clears the
                // news and sets the leader again.
                refresh = true;
                currentPage = 1;
                getData();
            }
        });
    }

    private void getData() {
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
        // Set before enqueueing, so the scroll load-more listener skips new requests until a
        // callback sets it back to true.
        requestOver = false;
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity)
                .getService();
        Call<LeaderData> result = gdf.getLeader(deviceId, cid, currentPage);
        result.enqueue(callback);
    }

    private Callback callback = new Callback<LeaderData>() {

        @Override
        public void onResponse(Call<LeaderData> call, Response<LeaderData> response) {
            // The loading indicators and requestOver are reset first, before the body is checked,
            // so they are released even when the body is null.
            mListView.onLoadMoreComplete();
            LeaderFragment.this.hideLoading();
            requestOver = true;
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            LeaderData result = response.body();

            if (response.body() != null) {
                totalPage = response.body().getTotalPage();

                // Example: after page 3 is accepted, currentPage is 4. If totalPage is 3, then 3
                // <= 3 in append mode gives "no more data" and the page counter is not advanced.
                // On a refresh this check is skipped.
                if (totalPage <= (currentPage - 1)  && !refresh) {
                    Toast.makeText(activity, "无更多数据", Toast.LENGTH_SHORT).show();
                    mListView.onLoadMoreComplete();
                } else {
                    // A currentPage above 1 means append. Page 1 replaces the news, the channels
                    // and the leader, but only when the object is present.
                    if (currentPage > 1) {
                        // A later page without its object is not accepted, so it is asked for again.
                        if (result.getObject() == null) return;
                        news.addAll(result.getObject().getNews());
                    } else if (result.getObject() != null) {
                        news.clear();
                        channels.clear();
                        leader = result.getObject().getLeader();
                        adapter.setLeader(leader);
                        news.addAll(result.getObject().getNews());
                    }
                    // The counter advances here, so the next load-more asks for the following
                    // page.
                    currentPage++;
                    detail_loading.setVisibility(View.GONE);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(Call<LeaderData> call, Throwable t) {
            // A failure does not advance currentPage, so the next load-more asks for the same page
            // again.
            LeaderFragment.this.hideLoading();
            requestOver = true;
            mListView.onLoadMoreComplete();
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            t.printStackTrace();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
