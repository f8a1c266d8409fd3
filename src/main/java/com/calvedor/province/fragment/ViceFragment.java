/*
 * Loads the vice-governor channels through the data server's getVice call and shows them in a
 * grid; a tap opens LeaderActivity with that item's id. The root view is built once and kept, so
 * later onCreateView calls detach and return it, and the first load and the list it filled survive
 * view recreation. A pull on the refresh layout calls getData again, and the shared callback
 * replaces the contents of the channels list the adapter reads.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.calvedor.province.LeaderActivity;
import com.calvedor.province.R;
import com.calvedor.province.adapter.GridAdapter;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.LeaderData;
import com.calvedor.province.constant.TitleAndColum;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 副省长: the vice governors of viceGovernorList in a grid; an entry opens LeaderActivity with
 * its cid.
 */
public class ViceFragment extends BaseFragment {
    String cid;
    GridView mListView;
    SwipeRefreshLayout refreshLayout;
    ImageView detail_loading;
    private TextView tip;
    private View rootView;
    GridAdapter adapter;
    private List<ChannelItem> channels = new ArrayList<ChannelItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments cid is "0"; newInstance always sets them.
        cid = args != null ? args.getString("cid") : "0";
    }

    public static ViceFragment newInstance(String text, String cid) {
        ViceFragment f = new ViceFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("cid", cid);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so the kept root is removed from the container it was
        // last added to before it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.news_channel_grid_fragment, null);
            // Runs before getData, whose no-network branch and callback both use refreshLayout.
            configRefresh(rootView);
            tip = (TextView) rootView.findViewById(R.id.tip);
            mListView = (GridView) rootView.findViewById(R.id.mListView);
            // The adapter shares channels, which the callback refills in place.
            adapter = new GridAdapter(channels, getContext());
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    Intent intent = new Intent(activity, LeaderActivity.class);
                    // Reads channels at tap time, so the id comes from the latest answer at that
                    // position.
                    intent.putExtra("cid", channels.get(position).getId());
                    activity.startActivity(intent);
                }
            });
            mListView.setNumColumns(TitleAndColum.getNum("4"));
            mListView.setEmptyView(tip);
            mListView.setAdapter(adapter);
            // The tip is the grid's empty view but starts hidden; the grid shows or hides it again
            // only when the adapter reports a change, so an answer with no channels shows it.
            mListView.getEmptyView().setVisibility(View.GONE);
            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);
            getData();
        }
        return rootView;
    }

    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    private void getData() {
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Call<LeaderData> result = gdf.getVice(deviceId, 1);
        result.enqueue(callback);
    }

    /**
     * One callback serves the first load and every pull; each answer or failure ends the spinner.
     */
    private Callback<LeaderData> callback = new Callback<LeaderData>() {

        @Override
        public void onResponse(Call<LeaderData> call, Response<LeaderData> response) {
            refreshLayout.setRefreshing(false);
            LeaderData result = response.body();
            // A missing body (e.g. an error status) or a missing object leaves the list, grid and
            // loading image as they were; an object without channels empties the grid.
            if (result != null && result.getObject() != null) {
                channels.clear();
                if (result.getObject().getChannels() != null) {
                    channels.addAll(result.getObject().getChannels());
                }
                // The loading image is hidden only once an answer with an object arrives, so a
                // failure keeps it on screen.
                detail_loading.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Call<LeaderData> call, Throwable t) {
            // A failed request keeps the channels already shown.
            refreshLayout.setRefreshing(false);
            t.printStackTrace();
        }
    };
}
