/*
 * Shows the channels of one category as a grid and opens a member list when a cell is tapped.
 * onCreateView inflates once and caches the view, wires the swipe refresh, and sets up the grid
 * with an adapter over the channels list before fetching data. The callback replaces the channels
 * in place and notifies the adapter. The grid's column count and tap handling both come from
 * TitleAndColum lookups on cid. The refresh flag and currentPage are shared by the refresh
 * listeners, getData and the callback.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.province.DepartMembersActivity;
import com.calvedor.province.R;
import com.calvedor.province.adapter.GridAdapter;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.NewsAndChannelData;
import com.calvedor.province.constant.TitleAndColum;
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

/**
 * 定制表格种类的界面
 */
public class FragmentTabGrid extends BaseFragment {
    private static final String TAG = "NewsFragment";
    public static final int SET_NEWSLIST = 0;
    String cid;
    GridView mListView;
    SwipeRefreshLayout refreshLayout;
    ImageView detail_loading;
    private View rootView;//缓存Fragment view
    GridAdapter adapter;
    private TextView tip;
    private NewsAndChannelData data;
    /**
     * The same list instance is handed to GridAdapter, so the callback clears and refills it in
     * place and then notifies the adapter.
     */
    private List<ChannelItem> channels = new ArrayList<>();
    int currentPage = 1;
    /**
     * Stays -1 until a response with a body stores the server's page count, which the callback
     * compares with currentPage.
     */
    int totalPage = -1;
    private boolean refresh = true;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        // Falls back to "0" only when no argument bundle exists; a bundle that lacks the "cid" key
        // gives null.
        cid = (bd != null ? bd.getString("cid") : "0");
        name = bd.getString("text");

        Log.v("test", name + " id " + cid);
    }

    /**
     * Stores the label and category id as arguments under text and cid, which onCreate reads back
     * and the framework keeps across re-creation.
     */
    public static FragmentTabGrid newInstance(String text, String cid) {
        FragmentTabGrid f = new FragmentTabGrid();
        Bundle bd = new Bundle();
        bd.putString("text", text);
        bd.putString("cid", cid);
        f.setArguments(bd);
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

    /**
     * After the first call, the cached view is detached from any earlier parent and returned as
     * is, so the grid, listeners and request are set up only once per instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {

            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.news_channel_grid_fragment, null);
            // This must run before getData, because getData and both callbacks call
            // refreshLayout.setRefreshing.
            configRefresh(rootView);
            tip = (TextView) rootView.findViewById(R.id.tip);
            mListView = (GridView) rootView.findViewById(R.id.mListView);
            // Built over channels itself, so later in-place changes to that list show up after
            // notifyDataSetChanged.
            adapter = new GridAdapter(channels, getContext());
            // Types 0 and 1 both open DepartMembersActivity with the tapped channel's id and name
            // as cid and title; any other type returned for cid ignores the tap.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (TitleAndColum.getType(cid) == 0) {
                        Intent depar = new Intent(activity, DepartMembersActivity.class);
                        depar.putExtra("cid", channels.get(position).getId());
                        depar.putExtra("title", channels.get(position).getName());
                        activity.startActivity(depar);
                    } else if (TitleAndColum.getType(cid) == 1) {
                        Intent depar = new Intent(activity, DepartMembersActivity.class);
                        depar.putExtra("cid", channels.get(position).getId());
                        depar.putExtra("title", channels.get(position).getName());
                        activity.startActivity(depar);
                    }

                }
            });
            // The empty view is registered before the adapter so the grid can toggle tip itself;
            // setting the empty adapter would show tip at once, so it is hidden until a response
            // arrives, and an empty refill later shows it again.
            mListView.setNumColumns(TitleAndColum.getNum(cid));
            mListView.setEmptyView(tip);
            mListView.setAdapter(adapter);
            mListView.getEmptyView().setVisibility(View.GONE);
            // This loading image stays visible until a response with a body passes the
            // no-more-data check.
            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);
            getData();

        }
        return rootView;
    }

    /**
     * A pull sets refresh, resets to page 1 and reissues getData.
     */
    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh = true;
                currentPage = 1;
                getData();
            }
        });

    }


    //下拉刷新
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

    private boolean requestOver = true;

    /**
     * When offline it toasts and stops the spinner but still enqueues the request for page
     * currentPage of cid; the result arrives later in callback.
     */
    private void getData() {
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
        requestOver = false;
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Log.e("NewsFragment", cid + " cid");
        Call<NewsAndChannelData> result = gdf.getNewsChannelList(deviceId, cid, currentPage);
        result.enqueue(callback);
    }

    /**
     * Both paths hide the loading indicator, mark requestOver true and stop the spinner when
     * refresh is set.
     */
    private Callback callback = new Callback<NewsAndChannelData>() {

        @Override
        public void onResponse(Call<NewsAndChannelData> call, Response<NewsAndChannelData> response) {
            hideLoading();
            requestOver = true;
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            NewsAndChannelData result = response.body();
            if (result != null) {
                totalPage = response.body().getTotalPage();
                // Example: with refresh false, currentPage 3 and totalPage 2, 2 <= 2, so only the
                // no-more-data toast shows and the grid is left unchanged; with refresh true the
                // check is skipped and the grid is refilled.
                if (totalPage <= currentPage - 1 && !refresh) {
                    Toast.makeText(activity, "无更多数据", Toast.LENGTH_SHORT).show();
                } else {
                    // Channels are replaced only when the payload object exists, but the loading
                    // image is hidden and the adapter notified either way.
                    if (result.getObject() != null) {
                        channels.clear();
                        channels.addAll(result.getObject().getChannels());
                    }

                    detail_loading.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }


            }
        }

        // A network or conversion failure leaves channels and totalPage unchanged and only logs
        // the stack trace.
        @Override
        public void onFailure(Call<NewsAndChannelData> call, Throwable t) {
            hideLoading();
            requestOver = true;
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            t.printStackTrace();
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("test", "destroy view " + this.getClass().getName() + " " + name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
