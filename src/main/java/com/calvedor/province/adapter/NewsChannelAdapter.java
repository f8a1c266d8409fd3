/*
 * Shows one row for a list of news items when that list is non-empty: the row holds a ListView fed
 * by a fresh NewsAdapterOther, with a footer that calls the more listener when tapped. Section
 * title, grid column count, channel title and click type are looked up from TitleAndColum by the
 * id given to the constructor. The grid branch and its inner GridViewAdapter bind ChannelItem
 * names and open DepartMembersActivity with the tapped channel's id and name. notifyDataSetChanged
 * also calls an optional listener.
 */
package com.calvedor.province.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.DepartMembersActivity;
import com.calvedor.province.R;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.NewsAndChannelData;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.constant.TitleAndColum;

import java.util.List;

public class NewsChannelAdapter extends BaseAdapter {

	/**
	 * The inner NewsAdapterOther built on each bind shares this list by reference, so changes to
	 * it show up the next time the row is bound.
	 */
	List<NewsItem> news;
	List<ChannelItem> channels;
	NewsAndChannelData data;
	ImageLoader imageLoader = ImageLoader.getInstance();

	private static final int NEWS = 0;
	private static final int CHANNEL = 1;

	/**
	 * Key into TitleAndColum for the section title, grid column count, channel title and click
	 * type. It is set only in the constructor.
	 */
	private String id;

	Activity activity;

	public NewsAndChannelData getData() {
		return data;
	}

	public void setData(NewsAndChannelData data) {
		this.data = data;
	}

	public NewsChannelAdapter(Activity activity, List<NewsItem> news,
			List<ChannelItem> channels,String id) {
		this.activity = activity;
		this.data = data;
		this.news = news;
		this.channels = channels;
		this.id = id;
	}




	/**
	 * 多少个item
	 */
	@Override
	public int getCount() {
		// At most one row: zero when news is null or empty, otherwise one, and position 0 maps to
		// NEWS.
		return news == null || news.size() == 0 ? 0 : 1;
	}

	/**
	 * 不返回具体的item
	 */
	@Override
	public Object getItem(int position) {
		// No row object is exposed; rows are produced only through getView.
		return null;
	}

	/**
	 * 每个item对应的ID， 不是数据编号
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 定义了几种类型
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * 返回该item属于哪种类型
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? NEWS : CHANNEL;
	}

	/**
	 * 在这里集合了所有的可能的类型，对每种类型都进行处理
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		View view = convertView;

		switch (type) {
		case NEWS:
			ViewHolderNews mHolder;
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.title_news_list, null);
				mHolder = new ViewHolderNews();
				mHolder.title = (TextView) view.findViewById(R.id.title);
				mHolder.content = (ListView) view.findViewById(R.id.content);
				mHolder.container = view.findViewById(R.id.container);
				// The footer is added only when the row is first inflated. A rebound row keeps the
				// footer it has, so the nested list never gets a second one.
				View footer = LayoutInflater.from(activity).inflate(R.layout.footer, null);
				footer.setOnClickListener(new View.OnClickListener() {
					

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// more may be unset; the tap then does nothing.
						if(more != null){
							more.more();
						}
					}
				});
				mHolder.content.addFooterView(footer);
				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolderNews) view.getTag();
			}
			// A new inner adapter is built on every bind, so the nested list reflects the current
			// news list. It is given no notify listener.
			NewsAdapterOther adapter = new NewsAdapterOther(activity, news);
			mHolder.title.setText(TitleAndColum.getTitle(id));
			mHolder.title.setVisibility(View.GONE);
			mHolder.container.setVisibility(View.GONE);
			mHolder.content.setAdapter(adapter);
			break;
		case CHANNEL:
			ViewHolderChannel mHolderChannel;
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.title_news_grid, null);
				mHolderChannel = new ViewHolderChannel();
				mHolderChannel.title = (TextView) view.findViewById(R.id.title);
				mHolderChannel.content = (GridView) view
						.findViewById(R.id.content);

				view.setTag(mHolderChannel);
			} else {
				mHolderChannel = (ViewHolderChannel) view.getTag();
			}
			// The column count comes from TitleAndColum for this adapter's id, and GridViewAdapter
			// centres cell text when that count is 2.
			mHolderChannel.content.setNumColumns(TitleAndColum.getNum(id));
			mHolderChannel.title.setText(TitleAndColum.getChannelTitle(id));
			final GridViewAdapter gridViewAdapter = new GridViewAdapter(channels);
			mHolderChannel.content.setAdapter(gridViewAdapter);
			mHolderChannel.content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					
					// NewsChannelAdapter.this.id is needed here because the click's own long id
					// parameter hides the field.
					if(TitleAndColum.getType(NewsChannelAdapter.this.id)==0){
						Intent intent = new Intent(activity, DepartMembersActivity.class);
						intent.putExtra("cid", gridViewAdapter.getItem(position).getId());
						intent.putExtra("title", gridViewAdapter.getItem(position).getName());
						activity.startActivity(intent);
					}else if(TitleAndColum.getType(NewsChannelAdapter.this.id)==1){
							Intent intent = new Intent(activity, DepartMembersActivity.class);
							intent.putExtra("cid", gridViewAdapter.getItem(position).getId());
							intent.putExtra("title", gridViewAdapter.getItem(position).getName());
							activity.startActivity(intent);
					}
					
				}
			});
			break;

		default:
			break;
		}
		return view;
	}

	class ViewHolderChannel {
		public TextView title;
		public GridView content;
	}

	class ViewHolderNews {
		public TextView title;
		public ListView content;
		public View container;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (listener != null) {
			listener.onNotify();
		}
	}
	public static interface OnNoTifyListener{
		public void onNotify();
	}
	/**
	 * Typed as NewsAdapterOther's listener interface rather than the one declared above, so
	 * callers of setListener implement that one.
	 */
	private NewsAdapterOther.OnNoTifyListener listener;
	/**
	 * @return the listener
	 */
	public NewsAdapterOther.OnNoTifyListener getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(NewsAdapterOther.OnNoTifyListener listener) {
		this.listener = listener;
	}

	
	/**
	 * Binds each ChannelItem's name into a grid cell, holding its own reference to the list passed
	 * in.
	 */
	private class GridViewAdapter extends BaseAdapter{
		private List<ChannelItem> channels;
		
		public GridViewAdapter(List<ChannelItem> channels){
    		this.channels = channels;
    	}

		@Override
		public int getCount() {
			return channels == null?0:channels.size();
		}

		@Override
		public ChannelItem getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			View view = convertView;
			if(view==null){
				mHolder = new ViewHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.open_grid_item, null);
				mHolder.tv = (TextView) view.findViewById(R.id.text);
				// Gravity is set only when a cell is inflated. Recycled cells keep it, and they
				// stay consistent because id never changes for an adapter.
				if(TitleAndColum.getNum(id)==2){
					mHolder.tv.setGravity(Gravity.CENTER);
				}
        		view.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) view.getTag();
			}
			mHolder.tv.setText(channels.get(position).getName());
			return view;
		}

		class ViewHolder{
			TextView tv;
		}
	}
	/**
	 * Typed as LeaderAdapter.Listener, not the Listener declared below; the footer tap calls its
	 * more().
	 */
	private LeaderAdapter.Listener more;



	public LeaderAdapter.Listener getMore() {
		return more;
	}

	public void setMore(LeaderAdapter.Listener more) {
		this.more = more;
	}

	public static interface Listener {
		
		public void more();
		
	}
}
