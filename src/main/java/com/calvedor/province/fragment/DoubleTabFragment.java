/*
 * Hosts a two-page tabbed pager of grid fragments and also fetches a news-and-channel list for its
 * category id. onCreate reads the text and cid arguments that newInstance stores. onCreateView
 * inflates the layout once and caches it in rootView, then builds the pager with two
 * FragmentTabGrid pages and starts an asynchronous request. The request's callback refills the
 * news and channels lists from the response body. The refresh flag and currentPage are shared by
 * the refresh listeners, getData and the callback.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.calvedor.province.adapter.NewsChannelAdapter;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.NewsAndChannelData;
import com.calvedor.province.bean.NewsItem;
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
 * 包含两个表格标签页的界面
 */
public class DoubleTabFragment extends BaseFragment {
    private static final String TAG = "NewsFragment";
    public static final int SET_NEWSLIST = 0;
    private ViewPager viewpager;
    String cid;
    ListView mListView;
    SwipeRefreshLayout refreshLayout;
    ImageView detail_loading;
    private View rootView;//缓存Fragment view
    NewsChannelAdapter adapter;
    private TextView tip;
    private NewsAndChannelData data;
    /**
     * Filled only by the callback, which clears it and adds the response's news, so it holds one
     * response's items at a time.
     */
    private List<NewsItem> news = new ArrayList();
    private List<ChannelItem> channels = new ArrayList<>();
    /**
     * The page number sent to the server; it starts at 1 and the swipe listener resets it to 1
     * before re-requesting.
     */
    int currentPage = 1;
    /**
     * Stays -1 until the first response that has a body stores the server's page count.
     */
    int totalPage = -1;
    /**
     * Starts true, so the first load is treated like a refresh; both refresh listeners set it to
     * true again before calling getData.
     */
    private boolean refresh = true;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        // Falls back to "0" only when no argument bundle exists; a bundle that lacks the "cid" key
        // gives null instead.
        cid = (bd != null ? bd.getString("cid") : "0");
        name = bd.getString("text");

        Log.v("test", name + " id " + cid);
    }

    /**
     * Packs the label and category id into the argument bundle that onCreate reads back under the
     * keys text and cid; because they are set as arguments, the framework restores them when it
     * re-creates the fragment.
     */
    public static DoubleTabFragment newInstance(String text, String cid) {
        DoubleTabFragment f = new DoubleTabFragment();
        Bundle bd = new Bundle();
        bd.putString("text", text);
        bd.putString("cid", cid);
        f.setArguments(bd);
        return f;
    }

    /**
     * Assigned in onCreateView and linked to viewpager by initTabPager, so its tabs mirror the
     * pager's pages.
     */
    private TabLayout tabs;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * After the first call, the same cached view is returned each time; if it is still attached to
     * an earlier parent it is removed first, because a view can have only one parent and adding it
     * again would throw.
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

            // Inflated with a null root, so no layout params come from container; viewpager and
            // tabs must be found before initTabPager runs, and getData runs only on this first
            // inflation, not when the cached view is reused.
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.tab_fragment, null);
            viewpager= (ViewPager) rootView.findViewById(R.id.viewpager);
            tabs= (TabLayout) rootView.findViewById(R.id.tabs);
            initTabPager();
            getData();

        }
        return rootView;
    }
    /**
     * Wires the swipe layout found in view: a pull sets refresh, goes back to page 1 and reissues
     * getData.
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
    /**
     * Adds a header row to mListView whose tip text opens CityListActivity; mListView must be
     * assigned first, and each call adds another header.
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

    /**
     * Set to false while a request is in flight and back to true by either callback method.
     */
    private boolean requestOver = true;

    /**
     * When offline it only shows a toast and still enqueues the request; it asks for page
     * currentPage of category cid with deviceId and returns at once, and the result arrives later
     * in callback.
     */
    private void getData() {
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
        }
        requestOver = false;
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
        Log.e("NewsFragment", cid + " cid");
        Call<NewsAndChannelData> result = gdf.getNewsChannelList(deviceId, cid, currentPage);
        result.enqueue(callback);
    }

    /**
     * Both paths hide the loading indicator and mark requestOver true before doing anything else.
     */
    private Callback callback = new Callback<NewsAndChannelData>(){

        @Override
        public void onResponse(Call<NewsAndChannelData> call, Response<NewsAndChannelData> response) {
            hideLoading();
            requestOver = true;
            if(refresh){
            }
            // A null body, as Retrofit gives for a non-2xx status, leaves totalPage and both lists
            // unchanged; with a body, totalPage is updated, and the lists are replaced, not
            // appended to, only when the payload object is present.
            NewsAndChannelData result = response.body();
            if(result != null){
                totalPage = response.body().getTotalPage();
                if (result.getObject() != null) {
                    news.clear();
                    channels.clear();
                    news.addAll(result.getObject().getNews());
                    channels.addAll(result.getObject().getChannels());
                }


            }
        }

        @Override
        public void onFailure(Call<NewsAndChannelData> call, Throwable t) {
            hideLoading();
            requestOver = true;
            // 刷新控件仅在调用 configRefresh 后存在
            if(refresh && refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
            t.printStackTrace();
        }

    };
    /**
     * Pager pages; initTabPager adds two, and it runs only once per instance because the view is
     * cached.
     */
    private List<Fragment>fragments=new ArrayList<>();
    /**
     * Both pages get this fragment's name as their label but fixed ids 9110000 and 9100000, so cid
     * only feeds the logged titles; the tab titles use the same two ids in that order, so position
     * 0 must stay the 9110000 page, and setupWithViewPager runs after setAdapter so the tabs are
     * built from the adapter's titles.
     */
    private void initTabPager(){
        String title= TitleAndColum.getTitle(cid);
        String channelTitle=TitleAndColum.getChannelTitle(cid);
        Log.e("test","name "+title+channelTitle+"  "+cid);
        fragments.add(FragmentTabGrid.newInstance(name,"9110000"));
        fragments.add(FragmentTabGrid.newInstance(name,"9100000"));
        // The child fragment manager nests the pages under this fragment instead of under the
        // activity.
        viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
            @Override
            public String getPageTitle(int position) {
               // Any position other than 0 gets the 9100000 title.
               return position==0?TitleAndColum.getChannelTitle("9110000"):TitleAndColum.getChannelTitle("9100000");
            }
        });
        tabs.setupWithViewPager(viewpager);
    }
    /**
     * rootView is kept here, so the next onCreateView reuses it instead of inflating again.
     */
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
