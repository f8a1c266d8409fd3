/*
 * Shows a paged news list for one cid in a LoadMoreListView, with pull-to-refresh that reloads
 * from page 1 and a scroll-to-end load that fetches the next page. Both paths go through getData,
 * which reads the shared refresh flag and currentPage and enqueues one Retrofit request. The
 * callback then either replaces items (refresh) or appends to them (load more), advances
 * currentPage, and stops the matching indicator. requestOver is false while a request is pending,
 * and the swipe and load-more listeners check it so that they never start a second request over a
 * pending one. Tapping a row opens DetailsActivity with that item's url, title and id.
 */
package com.calvedor.province.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.province.CityListActivity;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.adapter.NewsAdapterOther;
import com.calvedor.province.adapter.NewsAdapterSimple;
import com.calvedor.province.bean.NewsEntity;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.bean.NewsListEntity;
import com.calvedor.province.constant.ConstantId;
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

/**
 * 新闻界面
 */
public class NewsFragment extends BaseFragment {

	public static final int SET_NEWSLIST = 0;
	private static final String TAG = "NewsFragment";
	private View rootView;
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	/**
	 * The list given to the adapter; the callback mutates it and then calls notifyDataSetChanged.
	 */
	List<NewsItem> items = new ArrayList<NewsItem>();
	private TextView tip;
	// ListView
	LoadMoreListView mListView;
	BaseAdapter  adapter;
	ImageView detail_loading;
	String cid;
	Activity activity;
	// 下拉刷新组件
	SwipeRefreshLayout refreshLayout;
	// 当前页数
	int currentPage = 1;
	// 总页数
	int totalPage = -1;
	// 刷新标识
	private boolean refresh = true;
	private String name;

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
	/**
	 * True when no request is pending; the listeners read it to avoid starting overlapping
	 * requests.
	 */
	private boolean requestOver = true;
	private Callback callback = new Callback<NewsListEntity>() {
		@Override
		public void onResponse(Call<NewsListEntity> call,
				Response<NewsListEntity> response) {
			requestOver = true;
			// A null body leaves items and currentPage unchanged; only the indicator that matches
			// the current mode is stopped.
			if (response.body() == null) {
				if (refresh) {
					refreshLayout.setRefreshing(false);
				} else {
					mListView.onLoadMoreComplete();
				}
			} else {
				// The server's page count is stored before the end-of-data check so that later
				// loads compare against it.
				totalPage = response.body().getTotalPage();
				// currentPage already points one past the last loaded page. For example, after
				// page 1 loads currentPage is 2; a load-more reply with totalPage 1 gives 1 <= 1,
				// so it shows "no more data" and leaves currentPage and items as they are. With
				// totalPage 3 the check fails, the items are appended and currentPage becomes 3.
				if (totalPage <= currentPage-1&&!refresh) {
					Toast.makeText(getActivity(), "无更多数据",
							Toast.LENGTH_SHORT).show();
					mListView.onLoadMoreComplete();
				} else {
					currentPage++;
					if (refresh) {
						refreshLayout.setRefreshing(false);
						// Cleared only on refresh and only after a body arrived, so a failed
						// refresh keeps the old rows.
						items.clear();
					} else {
						mListView.onLoadMoreComplete();
					}
					if (response.body().getObject() != null)
						items.addAll(response.body().getObject());
					// The loading image is hidden only once a page is accepted.
					detail_loading.setVisibility(View.GONE);
					if(adapter!=null)
						adapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		public void onFailure(Call<NewsListEntity> call, Throwable t) {
			// Marks the request done so the listeners accept new pulls or loads, and stops
			// whichever indicator the current mode started.
			requestOver = true;
			if (refresh) {
				refreshLayout.setRefreshing(false);
			} else {
				mListView.onLoadMoreComplete();
			}
			t.printStackTrace();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments cid falls back to "0", and the GONGGAO comparison in onCreateView then
		// picks the other adapter.
		String cid = bundle != null ? bundle.getString("cid") : "0";
		name = bundle != null ? bundle.getString("text") : null;
		this.cid = cid;
	}

	public static NewsFragment newInstance(String text, String cid) {
		NewsFragment f = new NewsFragment();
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
		// The cached root view is detached from its previous container so that it can be returned
		// again; list setup and the first fetch run only when it is first inflated.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.news_fragment, null);

			// configRefresh must run before getData, because getData may call setRefreshing on
			// refreshLayout.
			configRefresh(rootView);
			tip = (TextView) rootView
					.findViewById(R.id.tip);
			mListView = (LoadMoreListView) rootView.findViewById(R.id.mListView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView,
										View view, int i, long l) {
					Intent intent = new Intent(getActivity(),
							DetailsActivity.class);
					// The click position is used directly as the index into items.
					intent.putExtra("url", items.get(i).getUrl());
					intent.putExtra("title", items.get(i).getTitle());
					intent.putExtra("id", items.get(i).getId());
					getActivity().startActivity(intent);
				}
			});
			mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// requestOver prevents a second request while one is still pending. The mode
					// switches to load-more only when the request is sent, so a pending refresh still
					// replaces the list and stops its spinner; the skipped load-more ends at once.
					if (requestOver) {
						refresh = false;
						getData();
					} else {
						mListView.onLoadMoreComplete();
					}
				}
			});

			// A cid equal to ConstantId.GONGGAO gets the simple row adapter; every other cid gets
			// NewsAdapterOther.
			if(cid.equals(ConstantId.GONGGAO)){
				adapter = new NewsAdapterSimple(getActivity(), items);
			}else{
				adapter = new NewsAdapterOther(getActivity(), items);
			}
			// setEmptyView can show the tip at once while items is still empty; hiding it here
			// keeps it out of sight until the adapter's data next changes.
			mListView.setEmptyView(tip);
			mListView.setAdapter(adapter);
			mListView.getEmptyView().setVisibility(View.GONE);
			inflater.inflate(R.layout.list_sep, null);
			detail_loading = (ImageView) rootView.findViewById(R.id.detail_loading);


			// refresh starts true, so this first request asks for page 1 and replaces the list.
			getData();
		}

		return rootView;
	}

	private void configRefresh(View view) {
		// 下拉刷新
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.store_house_ptr_frame);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While a request is pending the pull is let go, so the pending page keeps its
				// own mode and page.
				if (requestOver) {
					refresh = true;
					getData();
				} else {
					refreshLayout.setRefreshing(false);
				}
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
		// Without a network the spinner is stopped and a warning shown, but the request is still
		// sent and will end in one of the callback methods.
		if (!NetUtils.isConnected(getActivity())) {
			Toast.makeText(getActivity(), "无法连接到网络", Toast.LENGTH_LONG).show();
			refreshLayout.setRefreshing(false);

		}
		requestOver = false;
		// Only refresh mode rewinds to page 1; load-more keeps the page that the last accepted
		// response advanced to.
		if (refresh) {
			currentPage = 1;
		}
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity)
				.getService();
		Log.e(TAG, cid + " cid");

		Call<NewsListEntity> newslist = gdf.getNewsListByPage(deviceId, cid,
				"0", currentPage);
		newslist.enqueue(callback);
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
