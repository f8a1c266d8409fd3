/*
 * Shows a paged, pull-to-refresh list of members for the category id passed in the "cid" extra,
 * and opens DetailsActivity for a tapped row. onCreate reads the extras and calls initView, which
 * wires the list, adapter and refresh gesture and then fires the first getData. getData enqueues a
 * Retrofit call for currentPage, and the shared callback fills items and notifies the adapter. The
 * fields currentPage, totalPage and refresh carry the paging state between getData and the
 * callback.
 */
package com.calvedor.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvedor.province.adapter.MembersAdapter;
import com.calvedor.province.bean.Leader;
import com.calvedor.province.bean.Member;
import com.calvedor.province.bean.MemberData;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DepartMembersActivity extends TitleActivity {	
	MembersAdapter adapter;
	ListView mListView;

	SwipeRefreshLayout refreshLayout;
	Activity activity;
	private View tip;
	public static final int SET_NEWSLIST = 0;

	/**
	 * The adapter and the click handler both hold this one list, so it is changed in place
	 * (clear/addAll) rather than replaced.
	 */
	List<Member> items = new ArrayList<Member>();
	Leader leader;
	ImageView detail_loading;
	String cid;

	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.activity = this;
		// cid has to be read before initView, because initView ends by calling getData, which
		// sends cid.
		this.cid = getIntent().getStringExtra("cid");
		setContentView(R.layout.depart_member_activity);
		initView();
		setTitleBar(getIntent().getStringExtra("title"));
	}

	private void configRefresh(){
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_house_ptr_frame);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull gesture always reloads from page one.
				refresh = true;
				getData();
			}
		});
	}
	
	
	/**
	 * currentPage is the next page to request; totalPage stays -1 until the first response
	 * supplies it.
	 */
	int currentPage = 1;
	int totalPage = -1;
	private boolean refresh = true;
	private boolean requestOver = true;
	
	private void initView() {
		configRefresh();
		tip = findViewById(R.id.tip);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(activity, DetailsActivity.class);
				// These three extras use the keys that DetailsActivity.initData reads back.
				intent.putExtra("url", items.get(position).getUrl());
				intent.putExtra("title", items.get(position).getTitle());
				intent.putExtra("id", items.get(position).getId());
				startActivity(intent);
			}
		});
		mListView.setEmptyView(tip);
		
		adapter = new MembersAdapter(activity, items);
		mListView.setAdapter(adapter);
		// The empty view is hidden right after it is registered, so it stays off while the first
		// page loads.
		mListView.getEmptyView().setVisibility(View.GONE);

		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		getData();
	}

	private void getData() {
		if (!NetUtils.isConnected(activity)) {
			Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_LONG).show();
			refreshLayout.setRefreshing(false);
		}
		showTip();
		requestOver = false;
		// A refresh request always asks for page 1, whatever page was reached before.
		if (refresh) {
			this.currentPage = 1;
		}
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(this)
				.getService();
		Call<MemberData> newslist = gdf.getMemberListByPage(deviceId, cid, "3", currentPage);
		newslist.enqueue(callback);
	}
	
	private retrofit2.Callback<MemberData> callback = new retrofit2.Callback<MemberData>() {
		
		@Override
		public void onResponse(Call<MemberData> call, Response<MemberData> resp) {
			hideTip();
			requestOver = true;
			refreshLayout.setRefreshing(false);
			if (resp.body() != null) {
				totalPage = resp.body().getTotalPage();
				// When refresh is false, this branch stops paging once pages run out. For example,
				// with totalPage 2 and two pages loaded, currentPage is 3, so 2 <= 2 shows the
				// toast and leaves the list unchanged.
				if (totalPage <= (currentPage-1) && !refresh) {
					Toast.makeText(activity, "无更多数据", Toast.LENGTH_SHORT).show();
				}else {
					++currentPage;
					if (refresh) {
						refreshLayout.setRefreshing(false);
						// The list is cleared only for a refresh. Later pages are appended to the
						// rows already shown.
						items.clear();
					}
					if (resp.body().getObject() != null) {
						items.addAll(resp.body().getObject());
					}
					detail_loading.setVisibility(View.GONE);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}	
				}
			}
		}
		
		@Override
		public void onFailure(Call<MemberData> call, Throwable t) {
			hideTip();
			requestOver = true;
			if (refresh)
				refreshLayout.setRefreshing(false);
			t.printStackTrace();
		}
	};
	
}
