/*
 * Feeds a two-row list for one department's data. Row 0 shows the functions summary and opens
 * DetailsActivity on tap. Row 1 holds a nested list of internal units with their phone numbers.
 * Each row type has its own view holder, so recycled views are cast to the right holder. setData
 * replaces the data and refreshes, and the overridden notifyDataSetChanged then calls the optional
 * listener after the base refresh.
 */
package com.calvedor.province.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.bean.DepartInfoData;

import java.util.List;

public class DepartInfoAdapter extends BaseAdapter {

	
	/**
	 * These are view type ids that getItemViewType also returns, so they must stay between 0 and
	 * getViewTypeCount()-1.
	 */
	private static final int NEWS = 0;
	private static final int CHANNEL = 1;
	DepartInfoData data;
	Activity activity;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	public interface OnNoTifyListener
	{
		public void onNotify();
	}
	
	/**
	 * This optional callback runs after every refresh. It is typed with NewsAdapterOther's
	 * interface, so setListener does not accept the OnNoTifyListener nested here.
	 */
	private NewsAdapterOther.OnNoTifyListener listener;
	
	

	public DepartInfoData getData() {
		return data;
	}

	public void setData(DepartInfoData data) {
		this.data = data;
		// Refreshes also for null or an object-less wrapper, so the list learns that getCount
		// dropped to 0.
		notifyDataSetChanged();
	}

	private String id;
	
	public DepartInfoAdapter(Activity activity,DepartInfoData data, String id) {
		this.activity = activity;
		this.data = data;
		this.id = id;
	}

	@Override
	public int getCount() {
		// Gives either zero rows or exactly two: row 0 for the functions summary and row 1 for the
		// internal-unit list. getView reads data.getObject() with no further checks, which this
		// guard makes safe.
		return (data == null||data.getObject()==null)? 0 : 2;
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

		return position == 0 ? NEWS : CHANNEL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		switch (type) {
		case NEWS:
		{
			final ViewHolderNews mHolder;
			// Views are recycled only within the same type, so a non-null convertView here was
			// built by this branch and carries a ViewHolderNews tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.depart_info, null);
				mHolder = new ViewHolderNews();
				mHolder.title = (TextView) convertView.findViewById(R.id.title);
				mHolder.departTitle =  (TextView) convertView.findViewById(R.id.departtitle);
				mHolder.content =  (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolderNews)convertView.getTag();
			}
			final DepartInfoData.Work work = data.getObject().getZhineng();
			// With no summary object, the text views keep whatever the layout or a recycled row
			// already held.
			if(work!=null)
			{
				mHolder.title.setText("职能介绍");
				mHolder.departTitle.setText(work.getTitle());
				mHolder.content.setText(work.getContent());
			}
			
			
			// Replaced on every bind so a recycled row opens the work captured for its current
			// data; a null work makes taps do nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if(work==null)
						return;
					Intent intent = new Intent(activity, DetailsActivity.class);
					intent.putExtra("url",work.getUrl());
					intent.putExtra("title", work.getTitle());
					intent.putExtra("id", work.getId());
					activity.startActivity(intent);
				}
			});

		}
			break;
		case CHANNEL:
		{
			ViewHolderChannel mHolderChannel;
			// getNews may be null, and the nested adapter shows that as an empty list.
			final List<DepartInfoData.WorkInfo> channels = data.getObject().getNews();
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.title_depart_info_list, null);
				mHolderChannel = new ViewHolderChannel();
				mHolderChannel.title = (TextView) convertView.findViewById(R.id.title);
				mHolderChannel.content = (ListView) convertView.findViewById(R.id.content);
				convertView.setTag(mHolderChannel);
				
			}
			else
			{
				mHolderChannel = (ViewHolderChannel)convertView.getTag();
			}
			mHolderChannel.title.setText("内设机构");
			// A fresh nested adapter is built on each bind, so a new data object shows without a
			// separate refresh of the inner list.
			mHolderChannel.content.setAdapter(new ListViewAdapter(channels));
			// Item taps are only reported to the analytics agent; no screen is opened.
			mHolderChannel.content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
				}
			});

		}
			break;

		}

		return convertView;
	}

	class ViewHolderNews {
		TextView title;
		TextView departTitle;
		TextView content;
	}
	
	private class ListViewAdapter extends BaseAdapter
	{
		private List<DepartInfoData.WorkInfo> channels ;
		
		
		
		public ListViewAdapter(List<DepartInfoData.WorkInfo> channels) {
			this.channels = channels;
		}



		class ViewHolder
		{
			TextView name;
			TextView tel;
		}



		@Override
		public int getCount() {
			// A null list counts as empty, so the list never asks getItem or getView for a row.
			return channels==null?0:channels.size();
		}



		@Override
		public DepartInfoData.WorkInfo getItem(int position) {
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
				convertView = LayoutInflater.from(activity).inflate(R.layout.depart_info_list_item, null);
				mHolder.name = (TextView) convertView.findViewById(R.id.name);
				mHolder.tel = (TextView) convertView.findViewById(R.id.tel);
				
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.name.setText(channels.get(position).getTitle());
			// Shows the fixed contact-phone label followed by the value of getTop.
			mHolder.tel.setText("联系电话:"+channels.get(position).getTop());
			return convertView;
		}
		
	}
	
	class ViewHolderChannel {
		TextView title;
		ListView content;
	}
	
	
	@Override
    public void notifyDataSetChanged() {
        // The base refresh runs first so observers see the new count before the listener runs.
        // setData reaches this method, so each setData also notifies the listener.
        super.notifyDataSetChanged();
        if (listener != null)
        {
        	listener.onNotify();
        }
    }

	public NewsAdapterOther.OnNoTifyListener getListener() {
		return listener;
	}

	public void setListener(NewsAdapterOther.OnNoTifyListener listener) {
		this.listener = listener;
	}
}
