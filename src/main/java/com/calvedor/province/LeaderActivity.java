/*
 * Shows a paged list of leader news for the channel id passed in the intent as "cid".
 * Pull-to-refresh starts again at page 1 and replaces the dataset. Reaching the end of the
 * LoadMoreListView asks for the next page. Both paths go through getData, which stores the newest
 * Call in newslist. The shared callback ignores answers to any other call, then stops the spinner
 * or the load-more footer according to the refresh flag. currentPage, totalPage, refresh and
 * requestOver are state shared by the listeners, getData and the callback.
 */
package com.calvedor.province;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.calvedor.province.adapter.LeaderNoTitleAdapter;
import com.calvedor.province.bean.LeaderData;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;
import com.calvedor.province.view.LoadMoreListView;

import retrofit2.Call;
import retrofit2.Response;

public class LeaderActivity extends TitleActivity {
	Activity activity;
	LeaderNoTitleAdapter adapter;
	ImageView detail_loading;
	LoadMoreListView mListView;
	SwipeRefreshLayout refreshLayout;
	private View tip;
	LeaderData data;
	/**
	 * Next page to request: it is reset to 1 by a refresh and goes up by one after each page is
	 * accepted. For example, once page 1 has loaded it is 2.
	 */
	int currentPage = 1;
	/**
	 * Stays -1 until the first body arrives, then holds the server's page count.
	 */
	int totalPage = -1;
	private boolean refresh = true;
	private boolean requestOver = true;
	public static final int SET_NEWSLIST = 0;
	String cid;
	/** The latest request: an answer to an earlier one, overtaken by a refresh, is dropped. */
	private Call<LeaderData> newslist;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		activity = this;
		// Sent with every page request.
		cid = getIntent().getStringExtra("cid");
		setContentView(R.layout.activity_leader);
		initView();
		setTitleBar("政府领导");
	}

	private void configRefresh() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_house_ptr_frame);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh = true;
				// A page still on its way is dropped, so its footer goes with it.
				mListView.onLoadMoreComplete();
				getData();
			}
		});
	}

	private void initView() {
		configRefresh();
		tip = findViewById(R.id.tip);
		mListView = (LoadMoreListView) findViewById(R.id.mListView);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// requestOver is false while a request is in flight, so repeated load-more events
				// queue only one call and a refresh on its way stays a refresh.
				if (requestOver) {
					refresh = false;
					getData();
				} else {
					mListView.onLoadMoreComplete();
				}
			}

		});
		mListView.setEmptyView(tip);
		// data is still null here; the adapter only gets a dataset through setData when the first
		// page arrives.
		adapter = new LeaderNoTitleAdapter(activity, data);
		mListView.setAdapter(adapter);
		// Starts the empty view hidden so the tip does not show while the first request is out.
		mListView.getEmptyView().setVisibility(View.GONE);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		getData();
	}

	private retrofit2.Callback<LeaderData> callback = new retrofit2.Callback<LeaderData>() {

		@Override
		public void onResponse(Call<LeaderData> call,
				Response<LeaderData> response) {
			if (call != newslist) {
				return;
			}
			hideTip();
			requestOver = true;
			if (refresh) {
				// The refresh flag tells which indicator this answer belongs to.
				refreshLayout.setRefreshing(false);
			} else {
				mListView.onLoadMoreComplete();
			}
			if (response.body() != null) {
				totalPage = response.body().getTotalPage();
				// End-of-list check, only for load-more. If three pages have loaded, currentPage
				// is 4; a totalPage of 3 gives 3 <= 3, so the toast shows and nothing advances. A
				// refresh skips this branch.
				if (totalPage <= currentPage - 1 && !refresh) {
					Toast toast = Toast.makeText(activity, "无更多数据", Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
					mListView.onLoadMoreComplete();
				} else {
					currentPage++;

					// A refresh replaces the dataset; a later page's news join the ones shown. A null
					// object keeps the old data but the page still advances.
					if (response.body().getObject() != null) {
						if (!refresh && data != null) {
							// Appends to the news list the adapter already holds, so
							// notifyDataSetChanged below is enough to show the new rows.
							data.getObject().getNews().addAll(response.body().getObject().getNews());
						} else {
							data = response.body();
							adapter.setData(data);
						}
					}
					// The loading image is hidden only once a page is accepted.
					detail_loading.setVisibility(View.GONE);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			}
		}

		@Override
		public void onFailure(Call<LeaderData> call, Throwable t) {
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
		// When offline, both indicators are stopped and the method returns early, so requestOver
		// and newslist keep their earlier values.
		if (!NetUtils.isConnected(activity)) {
			Toast toast = Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_LONG);
			VdsAgent.showToast(toast);
			refreshLayout.setRefreshing(false);
			mListView.onLoadMoreComplete();
			return;
		}
		showTip();
		// Stays false until the callback for this call runs.
		requestOver = false;
		if (refresh) {
			currentPage = 1;
		}
		GetDataFromServerInterface gdf = GetDataFromServer
				.getInstance(activity).getService();
		// The call is stored before it is enqueued so that the callback can tell it apart from
		// earlier calls.
		newslist = gdf.getNewsLeader(deviceId, cid, currentPage);
		newslist.enqueue(callback);
	}

}
