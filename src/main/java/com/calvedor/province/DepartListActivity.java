/*
 * Lists the child channels of one parent channel, given by the "cid" and "name" extras, grouped
 * under parent titles. Online, getData enqueues getDepartDetail with cid, and the callback refills
 * the shared data map, the titles order and the allSingle flag before telling TitleGridAdapter to
 * redraw. TitleGridAdapter renders every group either as a news list, when allSingle holds, or as
 * a grid of child departments backed by GridViewAdapter. Taps open NewsListActivity,
 * DetailsActivity, DogListActivity or another DepartListActivity one level down, so the channel
 * tree is walked by stacking this screen.
 */
package com.calvedor.province;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.adapter.NewsAdapterOther;
import com.calvedor.province.bean.Depart;
import com.calvedor.province.bean.DepartListData;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.tool.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;

import retrofit2.Call;
import retrofit2.Response;

public class DepartListActivity extends TitleActivity {
	Activity activity;
	SwipeRefreshLayout refreshLayout;
	List<NewsItem> items = new ArrayList<NewsItem>();
	NewsAdapterOther adapter;
	ListView mListView;
	private String cid;
	private List<Depart> departs = new ArrayList<Depart>();
	/**
	 * Lets the tip show only for the first online request, not for later pull-to-refresh calls.
	 */
	boolean first = true;
	private boolean refresh = true;
	ImageView detail_loading;
	private TitleGridAdapter titleGridAdapter;
	private List<String> titles = new ArrayList<String>();
	/**
	 * Channel title to its container, rebuilt on each successful response; titles holds the same
	 * keys in display order.
	 */
	private HashMap<String, DepartListData.DepartContainer> data = new HashMap<String, DepartListData.DepartContainer>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private String name;
	/**
	 * True when every channel in the last response has zero or one child; it picks the row layout
	 * for all groups at once.
	 */
	private boolean allSingle = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity must be set before initView, which uses it for the connectivity check and the
		// cache lookup.
		activity = this;
		name = getIntent().getStringExtra("name");
		cid = getIntent().getStringExtra("cid");
		setContentView(R.layout.depart_list);
		initView();
		setTitleBar("部门列表 " + name);
	}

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

	private void initView() {
		configRefresh();
		titleGridAdapter = new TitleGridAdapter();
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setAdapter(titleGridAdapter);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		if (!NetUtils.isConnected(activity)) {
			// At offline start the news cached under "news" + cid is listed instead of requesting.
			List<NewsItem> toadd = (List<NewsItem>) ACache.get(activity)
					.getAsObject("news" + cid);
			if (toadd != null) {
				items.addAll(toadd);
				adapter = new NewsAdapterOther(activity, items);
				mListView.setAdapter(adapter);
				// Posted, so notifyDataSetChanged runs on a later pass of the UI thread's queue.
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

	private void getData() {
		if (!NetUtils.isConnected(activity)) {
			Toast toast = Toast.makeText(activity, "无法连接到网络",
					Toast.LENGTH_LONG);
			if (!(toast instanceof Toast)) {
				toast.show();
			} else {
				VdsAgent.showToast(toast);
			}
			refreshLayout.setRefreshing(false);
		} else {
			if (first) {
				showTip();
				first = false;
			}
			Call<DepartListData> index = GetDataFromServer.getInstance(
					DepartListActivity.this).getService()
					.getDepartDetail("-1", cid);
			index.enqueue(callback);
		}
	}

	private retrofit2.Callback<DepartListData> callback = new retrofit2.Callback<DepartListData>() {

		@Override
		public void onResponse(Call<DepartListData> call,
				Response<DepartListData> response) {
			hideTip();
			refreshLayout.setRefreshing(false);
			// A null body or object returns early, so the previous groups stay on screen; the
			// spinner has already been stopped.
			if (response.body() == null || response.body().getObject() == null) {
				return;
			}
			allSingle = true;
			HashMap<String, DepartListData.DepartContainer> add = response
					.body().getObject().getChannel();
			// The map is cleared before merging, so a null channel map leaves the screen with no
			// groups.
			data.clear();
			if (add != null)
				data.putAll(add);
			titles.clear();
			// Channels with at most one child go to the front of the list
			for (String key : data.keySet()) {
				if (data.get(key).getChildChannel().size() == 0
						|| data.get(key).getChildChannel().size() == 1) {
					Log.v("test", "size 0");
					// Each small channel is inserted at index 0, so they end up in reverse
					// iteration order: iterating A with 3 children, B with 1 and C with 0 gives
					// [A], then [B, A], then [C, B, A].
					titles.add(0, key);
				} else {
					// One channel with two or more children switches every row to the grid layout.
					allSingle = false;
					Log.v("test", "size not 0");
					titles.add(key);
				}
			}
			// A list that showed the offline copy shows the groups again.
			if (mListView.getAdapter() != titleGridAdapter)
				mListView.setAdapter(titleGridAdapter);
			titleGridAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Call<DepartListData> call, Throwable t) {
			hideTip();
			refreshLayout.setRefreshing(false);
			t.printStackTrace();
		}
	};

	/**
	 * Backs the grid inside one group row; its list is swapped by setDeparts each time the row is
	 * bound to a group.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private List<Depart> departs = new ArrayList<Depart>();

		public GridViewAdapter(List<Depart> departs) {
			// A null list becomes empty here, while setDeparts stores whatever it gets, which
			// getCount reports as zero items.
			this.departs = departs == null ? new ArrayList<Depart>() : departs;
		}

		public void setDeparts(List<Depart> departs) {
			this.departs = departs;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return departs == null ? 0 : departs.size();
		}

		@Override
		public Depart getItem(int position) {
			return departs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			final ViewHolder viewHolder;
			final Depart depart = departs.get(position);
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(activity).inflate(
						R.layout.depart_list_item_p, null);
				viewHolder.tv = (TextView) view.findViewById(R.id.text);
				viewHolder.iv = (ImageView) view.findViewById(R.id.img);
				viewHolder.div = view.findViewById(R.id.div);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// A group with exactly one department gets a white background and a visible divider;
			// larger groups get the second_text colour and no divider.
			if (departs.size() == 1) {
				view.setBackgroundColor(getResources().getColor(R.color.white));
				viewHolder.div.setVisibility(View.VISIBLE);
			} else {
				viewHolder.div.setVisibility(View.GONE);
				view.setBackgroundColor(getResources().getColor(
						R.color.second_text));
			}
			viewHolder.tv.setText(depart.getName());
			// The icon field is handed to ImageLoader as the image URI.
			imageLoader.displayImage(depart.getIcon(), viewHolder.iv);
			return view;
		}

		class ViewHolder {
			TextView tv;
			ImageView iv;
			View div;
		}
	}

	/**
	 * Draws one row per entry of titles, choosing the layout from allSingle and reading each
	 * group's content from data by its title.
	 */
	private class TitleGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public String getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup group) {
			final String title = getItem(position);
			if (allSingle) {
				final ListViewHolder listViewHolder;
				// A new row builds its own news adapter and listeners once; recycled rows keep
				// them and are only rebound below with the title and that group's news.
				if (view == null) {
					final NewsAdapterOther adapter = new NewsAdapterOther(
							DepartListActivity.this);
					listViewHolder = new ListViewHolder();
					view = LayoutInflater.from(DepartListActivity.this)
							.inflate(R.layout.depart_list_item_list, null);
					listViewHolder.title = (TextView) view
							.findViewById(R.id.title);
					listViewHolder.more = (TextView) view
							.findViewById(R.id.more);
					listViewHolder.more.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							Intent intent = new Intent(activity,
									NewsListActivity.class);
							// The row's title as bound now: a recycled row shows another channel.
							String shown = listViewHolder.title.getText().toString();
							intent.putExtra("cid", data.get(shown).getId());
							intent.putExtra("name", data.get(shown).getName());
							startActivity(intent);
						}
					});
					listViewHolder.content = (ListView) view
							.findViewById(R.id.content);
					listViewHolder.content.setAdapter(adapter);
					listViewHolder.content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						@Instrumented
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							VdsAgent.onItemClick(this, parent, view, position, id);
							Intent intent = new Intent(DepartListActivity.this,
									DetailsActivity.class);
							// The clicked item is read from this row's adapter, which holds
							// whichever group the row shows now.
							intent.putExtra("id", adapter.getItem(position).getId());
							intent.putExtra("url", adapter.getItem(position).getUrl());
							intent.putExtra("title", adapter.getItem(position).getTitle());
							startActivity(intent);
						}
					});
					view.setTag(listViewHolder);
				} else
					listViewHolder = (ListViewHolder) view.getTag();
				listViewHolder.title.setText(title);
				((NewsAdapterOther) listViewHolder.content.getAdapter())
						.setItems(data.get(title).getNews());
			} else {

				final ViewHolder viewHolder;
				if (view == null) {
					// The adapter starts with the children of the group first bound to this row;
					// setDeparts below replaces them on every bind, and the click listener reads
					// from this same adapter, so taps follow the current group.
					final GridViewAdapter adapter = new GridViewAdapter(data
							.get(title).getChildChannel());
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(DepartListActivity.this)
							.inflate(R.layout.depart_list_item, null);
					viewHolder.title = (TextView) view.findViewById(R.id.title);
					viewHolder.content = (GridView) view
							.findViewById(R.id.content);
					viewHolder.content.setAdapter(adapter);
					viewHolder.content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						@Instrumented
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							VdsAgent.onItemClick(this, parent, view, position, id);
							String status = adapter.getItem(position)
									.getStatus();
							Intent intent = null;
							// When this screen's name extra equals this literal, every tap opens
							// DogListActivity, whatever the status.
							if (name.equals("政务领导")) {
								intent = new Intent(activity,
										DogListActivity.class);
								intent.putExtra("cid", adapter.getItem(position)
										.getId());
								intent.putExtra("name", adapter.getItem(position)
										.getName());
							} else if ("1".equals(status)) {
								intent = new Intent(activity,
										NewsListActivity.class);
								intent.putExtra("cid", adapter.getItem(position)
										.getId());
								intent.putExtra("name", adapter.getItem(position)
										.getName());
							} else {
								intent = new Intent(activity,
										DepartListActivity.class);
								intent.putExtra("cid", adapter.getItem(position)
										.getId());
								intent.putExtra("name", adapter.getItem(position)
										.getName());
							}
							activity.startActivity(intent);
						}
					});
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}
				viewHolder.title.setText(title);
				// Exactly one child shows in a single column; zero or several children use three
				// columns.
				if (data.get(title).getChildChannel().size() == 1) {
					viewHolder.content.setNumColumns(1);
				} else {
					viewHolder.content.setNumColumns(3);
				}
				// A group without children gets one item built from its own name, id, status and
				// icon, so it still shows and can be tapped like a child.
				if (data.get(title).getChildChannel() == null
						|| data.get(title).getChildChannel().size() == 0) {
					Log.v("test", "single");
					Depart single = new Depart();
					single.setName(data.get(title).getName());
					single.setId(data.get(title).getId());
					single.setStatus(data.get(title).getStatus());
					single.setIcon(data.get(title).getIcon());
					List<Depart> singlelist = new ArrayList<Depart>();
					singlelist.add(single);
					((GridViewAdapter) viewHolder.content.getAdapter())
							.setDeparts(singlelist);
				} else {

					Log.v("test", "list");
					((GridViewAdapter) viewHolder.content.getAdapter())
							.setDeparts(data.get(title).getChildChannel());
				}
			}
			return view;
		}

		/**
		 * Holder for the grid layout; ListViewHolder is the one for the news-list layout.
		 */
		class ViewHolder {
			TextView title;
			GridView content;
		}

		class ListViewHolder {
			TextView title;
			ListView content;
			TextView more;
		}

	}
}
