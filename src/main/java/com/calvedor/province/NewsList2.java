/*
 * Shows one channel's news grouped in titled sections. The server returns a map from section title
 * to items. TitleGridAdapter lists one row per title, and each row holds a nested ListView whose
 * GridViewAdapter shows that section's items. If there is no network at start, the activity shows
 * a flat copy from ACache under "news"+cid through NewsAdapterOther instead. A later successful
 * refresh puts the section adapter back. Taps in either mode open DetailsActivity with url, title
 * and id. data and titles are rebuilt from every response.
 */
package com.calvedor.province;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.adapter.NewsAdapterOther;
import com.calvedor.province.bean.Depart;
import com.calvedor.province.bean.HuDongItem;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.bean.TitleNewsData;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;

import retrofit2.Call;
import retrofit2.Response;

public class NewsList2 extends TitleActivity {
	 SwipeRefreshLayout refreshLayout;
	 NewsAdapterOther adapter;
	 Activity activity;
	 ImageView detail_loading;
	 /**
	  * Filled only from the offline cache; the positions of its rows match those of
	  * NewsAdapterOther's rows.
	  */
	 List<NewsItem> items = new ArrayList<NewsItem>();
	 ListView mListView;
	 private String cid;
	 private String name;
	 private List<Depart> departs = new ArrayList<Depart>();
	 private boolean refresh=true;
	 private List<String> titles = new ArrayList<String>();
	 /**
	  * Maps each section title to its items. titles holds the same keys in the map's iteration
	  * order, which a HashMap leaves undefined.
	  */
	 private HashMap<String, List<HuDongItem>> data = new HashMap<String, List<HuDongItem>>();
	 /**
	  * Outer adapter: one row per entry in titles.
	  */
	 private TitleGridAdapter titleGridAdapter;
	 ImageLoader imageLoader = ImageLoader.getInstance();
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			activity=this;
			name=getIntent().getStringExtra("name");
			cid=getIntent().getStringExtra("cid");
			setContentView(R.layout.title_news);
			initView();
			setTitleBar(name);
		}
	 
	 private void configRefresh(){
			refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_house_ptr_frame);
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refresh=true;
					getData();
				}
			});
		}
		private void initView(){
			configRefresh();
			titleGridAdapter=new TitleGridAdapter();
			mListView=(ListView) findViewById(R.id.mListView);
			mListView.setAdapter(titleGridAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					// Only the offline copy's rows are items; a section row opens nothing.
					if (parent.getAdapter() != adapter)
						return;
					Intent intent=new Intent(activity, DetailsActivity.class);
					// The position indexes items directly, because NewsAdapterOther is built over
					// the same list.
					intent.putExtra("url", items.get(position).getUrl());
					intent.putExtra("title", items.get(position).getTitle());
					intent.putExtra("id", items.get(position).getId());
					startActivity(intent);
				}
			});
			
			detail_loading=(ImageView) findViewById(R.id.detail_loading);
			// Offline at start: no request is made, and the list keeps the cached copy until a
			// pull-to-refresh succeeds. With no cached copy the list stays on titleGridAdapter
			// with no titles.
			if (!NetUtils.isConnected(activity)) {
				List<NewsItem> toadd = (List<NewsItem>) ACache
						.get(activity).getAsObject("news"+cid);
				if (toadd != null) {
					items.addAll(toadd);
					adapter = new NewsAdapterOther(activity, items);
					mListView.setAdapter(adapter);
					// Posting defers the notify to a later turn of the UI thread.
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
		private void getData(){
			// When offline this only stops the spinner; this screen has no paging state to undo.
			if(!NetUtils.isConnected(activity)){
				Toast toast = Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_LONG);
				VdsAgent.showToast(toast);
				refreshLayout.setRefreshing(false);
			}else{
				showTip();
				GetDataFromServerInterface gdf = GetDataFromServer
						.getInstance(activity).getService();
				// Requests the whole section map at once; there is no paging here.
				Call<TitleNewsData> index = gdf.getNewsList2(deviceId, "2", cid);
				index.enqueue(callback);
			}
	     }
		
		
		private class TitleGridAdapter extends BaseAdapter{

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
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				ViewHolder holder;
				String title = getItem(position);

				// The inner adapter and its click listener are created once per inflated row. When
				// a row is recycled it keeps the same GridViewAdapter, so the section's data is
				// rebound through setDeparts below rather than through a new adapter.
				if (v == null) {
					final GridViewAdapter adapter = new GridViewAdapter(
							data.get(title));
					holder = new ViewHolder();
					v = LayoutInflater.from(NewsList2.this).inflate(
							R.layout.news_list2_item, null);
					holder.title = (TextView) v.findViewById(R.id.title);
					holder.content = (ListView) v.findViewById(R.id.content);
					holder.content.setAdapter(adapter);
					holder.content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						@Instrumented
						public void onItemClick(AdapterView<?> listView, View itemView,
								int itemPosition, long id) {
							 VdsAgent.onItemClick(this, listView, itemView, itemPosition, id);
							 Intent intent = new Intent(activity, DetailsActivity.class);
						      // The id and title come from the item's nested news, while the url
						      // comes from the item itself.
						      intent.putExtra("id", adapter.getItem(itemPosition).getNews().getId());
						      intent.putExtra("title", adapter.getItem(itemPosition).getNews().getTitle());
						      intent.putExtra("url", adapter.getItem(itemPosition).getUrl());
						      activity.startActivity(intent);
						}
					});
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				holder.title.setText(title);
				((GridViewAdapter) holder.content.getAdapter())
						.setDeparts(data.get(title));
				return v;
			}
			class ViewHolder {
				TextView title;
				ListView content;
			}
		}
		private class GridViewAdapter extends BaseAdapter{
			private List<HuDongItem> departs = new ArrayList<HuDongItem>();

			public GridViewAdapter(List<HuDongItem> departs) {
				// A null list becomes empty here. setDeparts may still store null later, which
				// getCount counts as zero rows.
				this.departs = departs == null ? (new ArrayList<HuDongItem>())
						: departs;
			}

			public void setDeparts(List<HuDongItem> departs) {
				this.departs = departs;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				// A null list counts as zero rows, so setDeparts(null) empties the section.
				return departs == null ? 0 : departs.size();
			}

			@Override
			public HuDongItem getItem(int position) {
				return departs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HuDongItem item = getItem(position);
				View v=convertView;
				ViewHolder mHolder;
				
				if (v==null) {
					v = LayoutInflater.from(activity).inflate(
							R.layout.list_item_pt, null);
					mHolder = new ViewHolder();
					mHolder.pic = (ImageView) v
							.findViewById(R.id.pic);
					mHolder.title = (TextView) v.findViewById(R.id.title);
					mHolder.time = (TextView) v.findViewById(R.id.time);
					mHolder.board = (TextView) v.findViewById(R.id.board);
					v.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) v.getTag();
				}
				mHolder.board.setText(item.getChannel());
				mHolder.time.setText(item.getNews().getPubTime());
				mHolder.title.setText(item.getNews().getTitle());
				// Hidden first so that a recycled row which showed a picture does not keep it for
				// an item without one.
				mHolder.pic.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(item.getNews().getPic())) {
					mHolder.pic.setVisibility(View.VISIBLE);
					imageLoader
							.displayImage(item.getNews().getPic(), mHolder.pic);
				}
				return v;
			}
			class ViewHolder {
				ImageView pic;
				TextView title;
				TextView time;
				TextView board;
			}
			
		}
		
		private retrofit2.Callback<TitleNewsData> callback=new retrofit2.Callback<TitleNewsData>() {
			
			@Override
			public void onResponse(Call<TitleNewsData> call,
					Response<TitleNewsData> response) {
				hideTip();
				refreshLayout.setRefreshing(false);
				if (response.body() != null) {
				// Each answer replaces the whole map; a null map leaves no sections.
				HashMap<String, List<HuDongItem>> add = response.body().getObject();
					data.clear();
					if (add != null) {
						data.putAll(add);
					}
					titles.clear();
					// Titles are rebuilt from the new keys, so sections that are gone disappear
					// from the list.
					for (String key : data.keySet()) {
						titles.add(key);
					} 
					// A list that showed the offline copy shows the sections again.
					if (mListView.getAdapter() != titleGridAdapter)
						mListView.setAdapter(titleGridAdapter);
					titleGridAdapter.notifyDataSetChanged();
				
				}
				
			}
			
			// A failure only stops the indicators; the sections or the cached copy already shown
			// stay on screen.
			@Override
			public void onFailure(Call<TitleNewsData> call, Throwable t) {
				hideTip();
				refreshLayout.setRefreshing(false);
				t.printStackTrace();
			}
		};
}
