/*
 * Shows a paged list of government information items that supports pull-to-refresh and load-more.
 * Each request fetches currentPage; when the refresh flag is set the page resets to 1 and the
 * answer replaces the list, otherwise the answer is appended, and every accepted answer advances
 * currentPage. requestOver is cleared while a request is pending, so refresh and load-more never
 * overlap. With no network the list is filled from ACache under NEWS plus cid, the key onDestroy
 * writes it back to.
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
import com.calvedor.province.adapter.GovernmentInfoAdapter;
import com.calvedor.province.bean.GovernmentInfo;
import com.calvedor.province.bean.GovernmentInfoData;
import com.calvedor.province.constant.AcacheName;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.view.LoadMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoOpenFragment extends BaseFragment {
    LoadMoreListView mListView;
    GovernmentInfoAdapter adapter;
    private View rootView;
    private static final String TAG = "InfoOpenFragment";
    String cid;
    private String name;
    ArrayList<GovernmentInfo> newsList = new ArrayList<>();
    /**
     * Next page to request; starts at 1 and is reset by each refresh.
     */
    int currentPage = 1;
    /**
     * Page count from the last answer; -1 until one arrives.
     */
    int totalPage = -1;
    ImageView detail_loading;
    /**
     * True while the pending or next request is a refresh that replaces the list; false for
     * load-more, which appends.
     */
    private boolean refresh = true;
    public final static int SET_NEWSLIST = 0;
    private TextView tip;


    SwipeRefreshLayout refreshLayout;
    PtrHandler ptrHandler = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                         View header) {
            // Pull-down is allowed only when the content is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                    header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            Toast.makeText(activity, "刷新中...", Toast.LENGTH_SHORT).show();
            refresh = true;
            getData();
        }
    };


    /**
     * The two arguments are read back under "text" and "cid" in onCreate.
     */
    public static InfoOpenFragment newInstance(String text,String cid) {
        InfoOpenFragment f = new InfoOpenFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("cid", cid);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments cid and name stay null.
        Bundle args = getArguments();
        if (args != null) {
            cid = args.getString("cid");
            name = args.getString("text");
        }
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
        Log.v("test", "create view " + this.getClass().getName() + " " + name);
        // The root view is built once and reused; a reused view is detached from its old parent,
        // since a View can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.news_fragment, null);
            configRefresh(rootView);
            tip = (TextView)rootView.findViewById(R.id.tip);
            mListView = (LoadMoreListView) rootView.findViewById(R.id.mListView);

            mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // refresh=false makes the next response append rather than replace, and
                    // requestOver keeps a second request from starting while one is pending; a
                    // pending refresh keeps its mode and the skipped load-more ends at once.
                    if (requestOver) {
                        refresh = false;
                        getData();
                    } else {
                        mListView.onLoadMoreComplete();
                    }
                }
            });
            adapter = new GovernmentInfoAdapter(getActivity(), newsList);
            mListView.setEmptyView(tip);
            mListView.setAdapter(adapter);
            // The empty tip is hidden at first so it does not show while the first page loads.
            mListView.getEmptyView().setVisibility(View.GONE);
            detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);
            // Offline, the list is filled from the cache; the notify is posted so it runs after
            // the list view is laid out.
            if (!NetUtils.isConnected(getActivity()) ) {
                List<GovernmentInfo> toadd = (List<GovernmentInfo>) ACache.get(getActivity()).getAsObject(AcacheName.NEWS + cid);
                if(toadd!=null) {
                    newsList.addAll(toadd);
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();

                        }
                    });
                }
            }
            else{
                // Online, the cache is not read: the first request is a refresh, since refresh
                // starts true.
                getData() ;
            }


        }

        return rootView;
    }


    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.store_house_ptr_frame);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts from page 1 and replaces the list when the response
                // arrives. While a request is pending the pull is let go, so the pending page
                // keeps its own mode and page.
                if (requestOver) {
                    refresh = true ;
                    getData();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        }) ;
    }


    /**
     * Adds a header row whose tip opens CityListActivity; the list must already be built by
     * onCreateView.
     */
    public void initCityChannel(){
        View headview =LayoutInflater.from(activity).inflate(R.layout.city_category_list_tip,null) ;
        TextView chose_city_tip =(TextView)headview.findViewById(R.id.chose_city_tip) ;
        chose_city_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        CityListActivity.class);
                startActivity(intent);

            }
        });
        mListView.addHeaderView(headview) ;
    }

    /**
     * False from the moment getData sends a request until either callback answers.
     */
    private boolean requestOver = true;
    private Callback callback = new Callback<GovernmentInfoData>() {

        @Override
        public void onResponse(Call<GovernmentInfoData> call,
                               Response<GovernmentInfoData> response) {
            // Cleared first so a new request is allowed even if the rest of the handler returns
            // early.
            requestOver = true;

            if (refresh) {
                refreshLayout.setRefreshing(false);
                // A reply without a body leaves the list as it was.
                if (response.body() != null)
                    newsList.clear();
            } else {
                mListView.onLoadMoreComplete();
            }
            detail_loading.setVisibility(View.GONE);
            if (response.body() != null) {
                totalPage = response.body().getTotalPage();
                // Rejects a load-more past the end: after page 1, currentPage is 2; if the answer
                // says totalPage is 1, then 1 <= 2 - 1, so nothing is added and currentPage stays
                // 2.
                if (totalPage <= currentPage - 1 && !refresh) {
                    Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();

                    mListView.onLoadMoreComplete();
                }
                else {
                    // Each accepted answer moves to the next page, so a refresh leaves currentPage
                    // at 2 for the next load-more.
                    currentPage++;
                    if (response.body().getObject() != null)
                        newsList.addAll(response.body().getObject());
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }

            }
        }

        @Override
        public void onFailure(Call<GovernmentInfoData> call,
                              Throwable t) {
            // The list is left unchanged; the active indicator and the loading image are stopped and
            // requests are allowed again.
            requestOver = true;
            if (refresh) {
                refreshLayout.setRefreshing(false);
            } else {
                mListView.onLoadMoreComplete();
            }
            detail_loading.setVisibility(View.GONE);

            t.printStackTrace();
        }

    };

    private void getData() {
        // Offline, no request is sent and requestOver stays as it was.
        if(!NetUtils.isConnected(getActivity())){
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
        else {
            // Blocks further pull or load-more requests until a callback answers.
            requestOver = false;
            if (refresh) {
                currentPage = 1;
            }
            GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity)
                    .getService();
            Log.e(TAG, cid + " cid");
            // The answer goes to callback, which reads refresh to decide whether to replace the
            // list or append to it.
            Call<GovernmentInfoData> newslist = gdf.getGovernmentInfo(deviceId, currentPage);
            newslist.enqueue(callback);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("test", "destroy view " + this.getClass().getName() + " " + name);
    }

    @Override
    public void onDestroy() {
        // The list is saved under the same key that the offline path in onCreateView reads.
        ACache.get(getActivity()).put(AcacheName.NEWS + cid, newsList);
        super.onDestroy();
    }


}
