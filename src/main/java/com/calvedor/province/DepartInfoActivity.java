/*
 * Shows the information for one department, chosen by the "cid" intent extra, in a list fed by
 * DepartInfoAdapter. onCreate reads cid and the title, and initView builds the list and calls
 * getData, which enqueues a Retrofit getDepartInfo request. The shared callback hands the response
 * body to the adapter and stops the swipe-refresh spinner, and pulling to refresh sends the same
 * request again.
 */
package com.calvedor.province;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.calvedor.province.adapter.DepartInfoAdapter;
import com.calvedor.province.bean.DepartInfoData;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import retrofit2.Call;
import retrofit2.Response;

public class DepartInfoActivity extends TitleActivity {
	public static final int SET_NEWSLIST = 0;
	Activity activity;
	SwipeRefreshLayout refreshLayout;
	ListView mListView;
	String cid;
	int currentPage = 1, totalPage = -1;
	private DepartInfoData data;
	private TextView tip;
	private String name;
	private static final String TAG = "NewsFragment";
	DepartInfoAdapter adapter;
	ImageView detail_loading;
	private boolean refresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cid must be read before initView, because initView ends by calling getData, which sends
		// cid with the request.
		cid = getIntent().getStringExtra("cid");
		setContentView(R.layout.depart_info_activity);
		setTitleBar(getIntent().getStringExtra("name"));
		initView();
	}

	PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame,
					content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			Toast toast = Toast.makeText(activity, "刷新中...", Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast)) {
				toast.show();
			} else {
				VdsAgent.showToast(toast);
			}
			refresh = true;
			getData();
		}

	};

	private void initView() {
		configRefresh();
		tip = (TextView) findViewById(R.id.tip);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setEmptyView(tip);
		// data is still null when the adapter is built; the callback later passes it the loaded
		// object through setData.
		adapter = new DepartInfoAdapter(this, data, cid);
		mListView.setAdapter(adapter);
		// The empty view starts hidden so the tip text does not show while the first request is
		// running.
		mListView.getEmptyView().setVisibility(View.GONE);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		getData();
	}

	/**
	 * Both a swipe and the initial load go through getData with refresh set, so each fetch starts
	 * again from page one.
	 */
	private void configRefresh() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_house_ptr_frame);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh = true;
						getData();
					}
				});
	}

	/**
	 * Cleared just before a request is enqueued and set again in either callback, so it is false
	 * only while a request is in flight.
	 */
	private boolean requestOver = true;

	private void getData() {
		if (!NetUtils.isConnected(DepartInfoActivity.this)) {
			Toast toast = Toast.makeText(this, "无法连接到网络",
					Toast.LENGTH_LONG);
			// Any non-null toast passes the instanceof test, so it is shown through
			// VdsAgent.showToast.
			if (!(toast instanceof Toast)) {
				toast.show();
			} else {
				VdsAgent.showToast(toast);
			}
			refreshLayout.setRefreshing(false);
		}
		showTip();
		requestOver = false;
		// A refresh starts again from the first page.
		if (refresh)
			currentPage = 1;
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(this)
				.getService();
		Log.e(TAG, cid + " cid");
		Call<DepartInfoData> result = gdf.getDepartInfo(deviceId, cid);
		result.enqueue(callback);
	}

	/**
	 * Shared by every request from this screen; each outcome clears requestOver and, for
	 * refreshes, stops the spinner.
	 */
	private retrofit2.Callback<DepartInfoData> callback = new retrofit2.Callback<DepartInfoData>() {

		@Override
		public void onResponse(Call<DepartInfoData> call,
				Response<DepartInfoData> response) {
			hideTip();
			requestOver = true;
			if (refresh)
				refreshLayout.setRefreshing(false);
			// The body replaces the adapter's data as a whole, and the loading image is hidden
			// only after a response, not after a failure.
			data = response.body();
			adapter.setData(data);
			detail_loading.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Call<DepartInfoData> call, Throwable t) {
			hideTip();
			requestOver = true;
			if (refresh)
				refreshLayout.setRefreshing(false);
			t.printStackTrace();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
