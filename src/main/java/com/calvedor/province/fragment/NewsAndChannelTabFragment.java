/*
 * Hosts a ViewPager holding one nested news-and-channel page under a hidden TabLayout, and asks
 * the server for the news and channel list of its cid when the view is first created. newInstance
 * stores the display name and cid as arguments, and onCreate reads them back before onCreateView
 * builds the pager. The root view is inflated once and reused, so the pager setup and the first
 * request run once per fragment instance. The Retrofit callback records the page count and
 * replaces the news and channels lists with the response's contents. The refresh and requestOver
 * flags track the fetch mode and whether a request is still pending.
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
 * 新闻界面
 */
public class NewsAndChannelTabFragment extends BaseFragment {

	public static final int SET_NEWSLIST = 0;
	private static final String TAG = "NewsFragment";
	private View rootView;
	/**
	 * Filled only by the callback, which clears it and refills it from each non-null response
	 * object.
	 */
	private List<NewsItem> news = new ArrayList<NewsItem>();
	private List<ChannelItem> channels = new ArrayList<ChannelItem>();
	private TextView tip;
	// ListView
	ListView mListView;
	NewsChannelAdapter adapter;
	ImageView detail_loading;
	String cid;
	private String name;
	// 下拉刷新组件
	SwipeRefreshLayout refreshLayout;
	// 当前页数
	int currentPage = 1;
	// 总页数
	int totalPage = -1;
	// 刷新标识
	private boolean refresh = true;

	PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {

			// Pulling is allowed only when the library's default check reports that the content
			// can be pulled down.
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
	private NewsAndChannelData data;
	/**
	 * False from the moment getData sends a request until either callback method runs.
	 */
	private boolean requestOver = true;
	private Callback callback = new Callback<NewsAndChannelData>() {
		@Override
		public void onResponse(Call<NewsAndChannelData> call,
				Response<NewsAndChannelData> response) {
			hideLoading();
			requestOver = true;
			if (refresh) {
			}
			NewsAndChannelData result = response.body();
			// A null body leaves totalPage and both lists unchanged.
			if (result != null) {
				totalPage = response.body().getTotalPage();
				if (result.getObject() != null) {
					// Both lists are cleared only when the new object is present, so a body
					// without an object keeps the previous contents.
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
			// This layout has no refresh view, so refreshLayout stays null.
			if (refresh && refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}
			t.printStackTrace();
		}
	};
	private TabLayout tabs;
	private ViewPager pager;
	private List<Fragment> fragments = new ArrayList<>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the cid falls back to "0" and the name to null.
		String cid = bundle != null ? bundle.getString("cid") : "0";
		name = bundle != null ? bundle.getString("text") : null;
		this.cid = cid;
		Log.v("test", name + " id " + cid);
	}

	/**
	 * The values go into the arguments bundle, which onCreate reads, so they are present again
	 * when the system re-creates the fragment.
	 */
	public static NewsAndChannelTabFragment newInstance(String text, String cid) {
		NewsAndChannelTabFragment f = new NewsAndChannelTabFragment();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// This branch runs only on first creation; initTabPager needs pager and tabs found
			// first, and it reads cid and name, which onCreate has already set.
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.tab_fragment, null);
			pager = (ViewPager) rootView.findViewById(R.id.viewpager);
			tabs = (TabLayout) rootView.findViewById(R.id.tabs);

			initTabPager();
			getData();
		}

		return rootView;
	}

	/**
	 * A pull switches to refresh mode and resets the page to 1 before fetching, so the reply is
	 * treated as a fresh first page.
	 */
	private void configRefresh(View view) {
		// 下拉刷新
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.store_house_ptr_frame);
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
	 * mListView must already be set; the inflated tip becomes a list header, and tapping it opens
	 * CityListActivity.
	 */
	public void initCityChannel() {
		View headview = LayoutInflater.from(activity).inflate(
				R.layout.city_category_list_tip, null);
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

	private void getData() {
		// The toast only warns; the request below is still sent.
		if (!NetUtils.isConnected(getActivity())) {
			Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
		}
		requestOver = false;
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity)
				.getService();
		Log.e(TAG, this.cid + " cid");

		// The reply is handled by callback on Retrofit's callback path, not by this method.
		Call<NewsAndChannelData> result = gdf.getNewsChannelList(deviceId, cid,
				currentPage);
		result.enqueue(callback);
	}

	private void initTabPager() {
		// Both page titles are derived from cid through the TitleAndColum lookup.
		String title = TitleAndColum.getTitle(cid);
		String channelTitle = TitleAndColum.getChannelTitle(cid);
		Log.e("test", "name " + title + channelTitle + "  " + cid);
		fragments.add(NewsAndChannelFragment.newInstance(name, cid));
		FragmentTabGrid.newInstance(name, cid);

		// Child fragment manager is used because the pages are nested inside this fragment; the
		// adapter reads the fragments list live, so its size is the page count.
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
			public CharSequence getPageTitle(int position) {
				// Position 0 gets the main title and any other position gets the channel title.
				return position == 0 ? title : channelTitle;
			}
		});
		tabs.setupWithViewPager(pager);

		// The strip is bound to the pager first and then hidden, so only the page content shows.
		tabs.setVisibility(View.GONE);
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
