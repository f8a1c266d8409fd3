/*
 * Lays out a leader page as rows chosen by position. Row 0 shows the leader's heading, name, photo
 * and tag-stripped bio, and opens DetailsActivity on tap. Row 1 shows the news list through
 * NewsAdapterSimple, with a footer that calls the more callback. A grid branch lists channels in a
 * column count taken from TitleAndColum and opens LeaderActivity with the chosen channel's id.
 * Content comes from fields set in the constructor and setters; the setters do not refresh, and
 * notifyDataSetChanged also calls the optional listener.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.LeaderActivity;
import com.calvedor.province.R;
import com.calvedor.province.app.AppApplication;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.Leader;
import com.calvedor.province.bean.LeaderData;
import com.calvedor.province.bean.NewsItem;
import com.calvedor.province.constant.TitleAndColum;

import java.util.List;

public class LeaderAdapter extends BaseAdapter {

	private static final int LEADER = 0;
	private static final int NEWS = 1;
	private static final int CHANNEL = 2;
	
	LeaderData data;
	Activity activity;
	Leader leader;
	List<NewsItem> news;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public interface OnNoTifyListener
	{
		public void onNotify();
	}
	
	private OnNoTifyListener listener;
	
	public Leader getLeader() {
		return leader;
	}

	public void setLeader(Leader leader) {
		this.leader = leader;
	}

	public LeaderData getData() {
		return data;
	}

	public void setData(LeaderData data) {
		this.data = data;
	}

	/**
	 * This key is passed to TitleAndColum for the heading, the channel title and the grid column
	 * count.
	 */
	private String id;
	List<ChannelItem> channels;
	
	public LeaderAdapter(Activity activity,Leader leader, List<NewsItem> news, List<ChannelItem> channels, String id) {
		this.activity = activity;
		this.data = this.data;
		this.news = news;
		this.leader = leader;
		this.channels = channels;
		this.id = id;
	}

	@Override
	public int getCount() {
		// Gives zero rows while news is null or empty, so an empty news list also hides the leader
		// row; otherwise gives two rows.
		return (news == null || news.size()==0)? 0 : 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Position 0 maps to LEADER, 1 to NEWS, and any higher position to CHANNEL.
		return position == 0 ? LEADER : (position==1?NEWS : CHANNEL);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		switch (type) {
		case LEADER:
		{
			ViewHolderLeader mHolderLeader;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.leader, null);
				mHolderLeader = new ViewHolderLeader();
				mHolderLeader.title = (TextView) convertView.findViewById(R.id.title);
				mHolderLeader.content =  (TextView) convertView.findViewById(R.id.content);
				mHolderLeader.name =  (TextView) convertView.findViewById(R.id.name);
				mHolderLeader.pic =  (ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(mHolderLeader);
			}
			else
			{
				mHolderLeader = (ViewHolderLeader)convertView.getTag();
			}
			// The heading is set even when leader is null, using the page id alone.
			mHolderLeader.title.setText(TitleAndColum.getTitle(id));
			if(leader!=null)
			{
				mHolderLeader.name.setText(leader.getTitle());
				ImageLoader.getInstance().displayImage(leader.getPic(), mHolderLeader.pic,AppApplication.getLeaderOption());
				// Removes each tag, from < to the nearest >, and every line break; for example, a
				// bio of <p>Hi</p> plus a line break becomes Hi. getContent must not be null here.
				mHolderLeader.content.setText(leader.getContent().replaceAll("\\<.*?>|\\n", ""));
				// The listener reads the leader field when tapped, so a later setLeader changes
				// where the tap leads without a new bind.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						Intent intent = new Intent(activity, DetailsActivity.class);
						intent.putExtra("id", leader.getId());
						intent.putExtra("url", leader.getUrl());
						activity.startActivity(intent);
					}
				});
			}

		}
			break;
		case NEWS:
		{
			ViewHolderNews mHolder;
			// The footer is added only when the row is first inflated, because adding it on each
			// bind would stack extra footers on a recycled list.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.news_list, null);
				mHolder = new ViewHolderNews();
				mHolder.content =  (ListView) convertView.findViewById(R.id.content);
				View footer = LayoutInflater.from(activity).inflate(R.layout.footer, null);
				footer.setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// more is read at tap time, so a callback set after the row was built
						// still works; with none set, the tap does nothing.
						if(more!=null)
						more.more();
					}
				});
				mHolder.content.addFooterView(footer);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolderNews)convertView.getTag();
			}
			// A new adapter is built on each bind and wraps the current news list, so changes
			// reach the inner list when this row is rebound.
			NewsAdapterSimple adapter = new NewsAdapterSimple(activity, news);
			mHolder.content.setAdapter(adapter);

		}
			break;
		case CHANNEL:
		{
			ViewHolderChannel mHolderChannel;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.title_news_grid, null);
				mHolderChannel = new ViewHolderChannel();
				mHolderChannel.title = (TextView) convertView.findViewById(R.id.title);
				mHolderChannel.content = (GridView) convertView.findViewById(R.id.content);
				convertView.setTag(mHolderChannel);
				
			}
			else
			{
				mHolderChannel = (ViewHolderChannel)convertView.getTag();
			}
			// The column count and heading come from TitleAndColum for this page's id.
			mHolderChannel.content.setNumColumns(TitleAndColum.getNum(id));
			mHolderChannel.title.setText(TitleAndColum.getChannelTitle(id));
			// Declared final so the item listener can map a tapped position to its ChannelItem and
			// pass that id as cid.
			final GridViewAdapter gridViewAdapter = new GridViewAdapter(channels);
			mHolderChannel.content.setAdapter(gridViewAdapter);
			mHolderChannel.content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					Intent intent = new Intent(activity, LeaderActivity.class);
					intent.putExtra("cid", gridViewAdapter.getItem(position).getId());
					activity.startActivity(intent);
				}
			});

		}
			break;

		}

		return convertView;
	}

	class ViewHolderLeader {
		TextView title;
		TextView content;
		TextView more;
		ImageView pic;
		TextView name;
	}

	
	class ViewHolderNews {
		TextView title;
		ListView content;
	}

	class ViewHolderChannel {
		TextView title;
		GridView content;
	}
	
	
	private class GridViewAdapter extends BaseAdapter
	{
		private List<ChannelItem> channels ;
		
		
		
		public GridViewAdapter(List<ChannelItem> channels) {
			this.channels = channels;
		}



		class ViewHolder
		{
			TextView tv;
		}



		@Override
		public int getCount() {
			// A null channel list counts as empty.
			return channels==null?0:channels.size();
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
			ViewHolder mHolder ;
			if(convertView == null)
			{
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.open_grid_item, null);
				mHolder.tv = (TextView) convertView.findViewById(R.id.text);
				if(TitleAndColum.getNum(id)==2)
				{
					mHolder.tv.setGravity(Gravity.CENTER);
				}
				mHolder.tv.setGravity(Gravity.CENTER);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.tv.setText(channels.get(position).getName());
			return convertView;
		}
		
	}
	
	@Override
    public void notifyDataSetChanged() {
        // The base refresh runs first, then the optional listener; setLeader and setData do not
        // pass through here.
        super.notifyDataSetChanged();
        if (listener != null)
        {
        	listener.onNotify();
        }
    }

	public OnNoTifyListener getListener() {
		return listener;
	}

	public void setListener(OnNoTifyListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback for the news footer; it may stay null.
	 */
	private Listener more;
	
	/**
	 * Runs when the news list footer is tapped.
	 */
	public interface Listener
	{
		public void more();
	}

	public Listener getMore() {
		return more;
	}

	public void setMore(Listener more) {
		this.more = more;
	}
	
	
}
