/*
 * Hosts a ViewPager with two child pages built for the same name and cid: a LeaderFragment and a
 * ViceFragment. Their tab titles come from TitleAndColum for the key "4". When the view is first
 * built it also requests a news-and-channel list for cid, and each response whose object is
 * present replaces the news and channels lists. The root view is inflated once and cached, so the
 * pager and the child fragments are set up only once per instance. Fragment arguments set by
 * newInstance supply cid and name in onCreate.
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

public class LeaderTabFragment extends BaseFragment {
    private static final String TAG = "NewsFragment";
    public final static int SET_NEWSLIST = 0;
    String cid;
    private NewsAndChannelData data;
    NewsChannelAdapter adapter;
    ImageView detail_loading;
    ListView mListView;
    private List<NewsItem> news = new ArrayList<NewsItem>();
    private List<ChannelItem> channels = new ArrayList<ChannelItem>();
    private View rootView;
    SwipeRefreshLayout refreshLayout;
    private TextView tip;
    private ViewPager pager;
    private TabLayout tabs;
    private String name;

    /**
     * Used for paging the news-and-channel request: currentPage is sent with every call, and
     * totalPage is overwritten by each non-null response.
     */
    int currentPage = 1, totalPage = -1;
    private boolean refresh = true;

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
            refresh = true;
            getData();
        }

    };

    private boolean requestOver = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // cid falls back to "0" only when no arguments Bundle exists. A Bundle without "cid"
        // yields null.
        cid = args != null ? args.getString("cid") : "0";
        name = args != null ? args.getString("text") : null;
        Log.v("test", name + " id " + cid);
    }

    public static LeaderTabFragment newInstance(String text, String cid) {
        LeaderTabFragment f = new LeaderTabFragment();

        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("cid", cid);
        f.setArguments(args);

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the cached view keeps the pager and its child fragments, and initTabPager is not
        // run again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.tab_fragment, null);
            pager = (ViewPager) rootView.findViewById(R.id.viewpager);
            tabs = (TabLayout) rootView.findViewById(R.id.tabs);
            // The tab pager is set up before the request is sent. The request result feeds only
            // the news and channels lists, not the pager.
            initTabPager();
            getData();
        }
        return rootView;
    }

    /**
     * Ties a swipe to a page 1 reload in replace mode. The view passed in must contain the swipe
     * layout, or refreshLayout stays null.
     */
    private void configRefresh(View view) {
        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.store_house_ptr_frame); // pullrefresh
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
     * Adds a header row whose tip opens CityListActivity. mListView must already be set, and the
     * header has to be added before the list has content for older ListView versions.
     */
    public void initCityChannel() {
        View headview = LayoutInflater.from(activity).inflate(R.layout.city_category_list_tip, null);
        TextView chose_city_tip = (TextView) headview
                .findViewById(R.id.chose_city_tip);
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
     * Offline it shows a toast but still enqueues. requestOver is false until a callback runs.
     */
    private void getData() {
        if (!NetUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
        }
        requestOver = false;
        GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity)
                .getService();
        Log.e(TAG, cid + " cid");
        Call<NewsAndChannelData> result = gdf.getNewsChannelList(deviceId, cid, currentPage);
        result.enqueue(callback);
    }

    private Callback callback = new Callback<NewsAndChannelData>() {

        @Override
        public void onResponse(Call<NewsAndChannelData> call, Response<NewsAndChannelData> response) {
            LeaderTabFragment.this.hideLoading();
            requestOver = true;
            if (refresh) {
            }
            NewsAndChannelData result = response.body();

            // Both lists are replaced only when the object is present. A null object keeps the old
            // items, while totalPage is still updated from the body.
            if (result != null) {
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
            LeaderTabFragment.this.hideLoading();
            requestOver = true;
            // No swipe layout is set up here, so there may be no spinner to stop.
            if (refresh && refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Like onResponse, failure releases requestOver so that later requests can go ahead.
            t.printStackTrace();
        }
    };

    /**
     * The pager's adapter returns these same instances. FragmentPagerAdapter calls getItem only
     * for pages that are not yet attached to the child fragment manager.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Appends to fragments without clearing it, so it must run once per instance. A second call
     * would add two more pages.
     */
    private void initTabPager() {
        final String title = TitleAndColum.getTitle("4");
        final String channelTitle = TitleAndColum.getChannelTitle("4");
        Log.e("test", "name "+ title + channelTitle + "  " + cid);
        fragments.add(LeaderFragment.newInstance(name, cid));
        fragments.add(ViceFragment.newInstance(name, cid));
        // The child fragment manager nests the pages inside this fragment, so they follow its
        // lifecycle rather than the activity's.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
                // Page 0 shows the leader title. Any other position, here only position 1, shows
                // the channel title.
                return position == 0 ? title : channelTitle;
            }
        });
        // The adapter is set before this call, so the tabs are built from its two page titles.
        tabs.setupWithViewPager(pager);
    }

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
