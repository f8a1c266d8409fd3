/*
 * Shows a paged flat news list for channel "cid" and keeps it between launches. onDestroy saves
 * items to ACache under "news"+cid, and if there is no network at start, initView shows that copy
 * instead of requesting. When online, pull-to-refresh and load-more both go through getData, which
 * goes back to page 1 on a refresh, stores the newest Call in newslist and enqueues it. The shared
 * callback ignores answers to other calls. It clears items on a refresh and appends the page
 * otherwise. The adapter and the item click both index items.
 */
package com.calvedor.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.calvedor.province.adapter.NewsAdapterOther;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.bean.NewsListEntity;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.view.LoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;

import retrofit2.Call;
import retrofit2.Response;

public class NewsListActivity extends TitleActivity {
	Activity activity;

	NewsAdapterOther adapter;

	ImageView detail_loading;

	LoadMoreListView mListView;

	SwipeRefreshLayout refreshLayout;

	private View tip;

	String cid;

	/**
	 * Shared with NewsAdapterOther, so a row's position is also its index here.
	 */
	List<NewsItem> items = new ArrayList<NewsItem>();

	int currentPage = 1;// 新闻列表当前页数

	int totalPage = -1;// 新闻列表总页数

	private boolean refresh = true;// 是否下拉刷新

	private boolean requestOver = true; // 保存上一次网络请求是否结束

	private Call<NewsListEntity> newslist; // the latest request: an earlier one's answer, overtaken by a refresh, is dropped

	public static final int SET_NEWSLIST = 0;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		activity = this;
		cid = getIntent().getStringExtra("cid");
		setContentView(R.layout.news_list_activity);
		initView();
		setTitleBar(getIntent().getStringExtra("name"));

	}

	/**
	 * 设置刷新
	 */
	private void configRefresh() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_house_ptr_frame);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh = true;
				getData();
			}
		});
	}

	private void initView() {
		configRefresh();
		tip = findViewById(R.id.tip);
		mListView = (LoadMoreListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				Intent intent = new Intent(activity, DetailsActivity.class);
				// The position indexes items directly, because the adapter shows the same list.
				intent.putExtra("url", items.get(position).getUrl());
				intent.putExtra("title", items.get(position).getTitle());
				intent.putExtra("id", items.get(position).getId());
				startActivity(intent);
			}
		});
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// requestOver stays false until the callback runs, so only one page request is
				// outstanding at a time and a refresh on its way stays a refresh.
				if (requestOver) {
					refresh = false;
					getData();
				} else {
					mListView.onLoadMoreComplete();
				}
			}

		});
		mListView.setEmptyView(tip);
		adapter = new NewsAdapterOther(activity, items);
		mListView.setAdapter(adapter);
		// Starts the empty view hidden so the tip does not show before the first answer.
		mListView.getEmptyView().setVisibility(View.GONE);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		// Offline at start: no request is made. The cached list is shown if one was saved;
		// otherwise the list stays empty.
		if (!NetUtils.isConnected(activity)) {
			List<NewsItem> toadd = (List<NewsItem>) ACache
					.get(activity).getAsObject("news"+cid);
			if (toadd != null) {
				items.addAll(toadd);
				mListView.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		} else {
			getData();
		}
		
	}

	private retrofit2.Callback<NewsListEntity> callback = new retrofit2.Callback<NewsListEntity>() {

		@Override
		public void onResponse(Call<NewsListEntity> call,
				Response<NewsListEntity> response) {
			if (call != newslist) {
				return;
			}
			hideTip();
			requestOver = true;
			// Both indicators are stopped before the body is checked, so a null body or a null
			// object ends the spinner and the footer without changing any page state.
			mListView.onLoadMoreComplete();
			refreshLayout.setRefreshing(false);
			if (response.body() != null&&response.body().getObject()!=null) {
				totalPage = response.body().getTotalPage();
				// Only for load-more. After five pages currentPage is 6; with totalPage 5 the
				// check 5 <= 5 holds, so the toast shows and items are left as they are.
				if (totalPage <= currentPage - 1 && !refresh) {
					Toast toast = Toast.makeText(activity, "无更多数据", Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
					mListView.onLoadMoreComplete();
				} else {
					currentPage++;// 进入到下一页
					if (refresh) {
						refreshLayout.setRefreshing(false);
						// The list is cleared only after a good answer arrives, so a failed
						// refresh keeps the old list on screen.
						items.clear();
					} else {
						mListView.onLoadMoreComplete();
					}

					if (response.body().getObject() != null)
						items.addAll(response.body().getObject());
					detail_loading.setVisibility(View.GONE);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			}
		}

		@Override
		public void onFailure(Call<NewsListEntity> call, Throwable t) {
			if (call != newslist) {
				return;
			}
			hideTip();
			requestOver = true;
			if (refresh) {
				refreshLayout.setRefreshing(false);
			} else {
				mListView.onLoadMoreComplete();
			}
			t.printStackTrace();
		}

	};

	private void getData() {

		// When offline no request is made, and requestOver and newslist keep their earlier values.
		if (!NetUtils.isConnected(activity)) {
			Toast toast = Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_LONG);
			VdsAgent.showToast(toast);
			refreshLayout.setRefreshing(false);
			mListView.onLoadMoreComplete();
		} else {
			showTip();
			requestOver = false;
			if (refresh) {
				currentPage = 1;
			}
			GetDataFromServerInterface gdf = GetDataFromServer
					.getInstance(activity).getService();
			// Stored before enqueue so that the callback can tell this call apart from earlier
			// ones.
			newslist = gdf.getNewsListByPage(deviceId,
					cid, "0", currentPage);
			newslist.enqueue(callback);
		}
	}

	@Override
	protected void onDestroy() {
		// Saves whatever items hold when the activity is destroyed, even an empty list, replacing
		// the earlier copy. The cast works because items is an ArrayList, which is Serializable.
		ACache.get(activity).put("news" + cid, (Serializable) items);
		super.onDestroy();
	}

}
