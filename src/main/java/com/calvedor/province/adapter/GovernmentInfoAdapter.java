/*
 * Binds a list of government document items to rows showing the title, keyword code and issue
 * date. A tap on a row opens DetailsActivity with that item's id, title and url. Rows reuse a view
 * holder, and the last row hides its separator. The optional listener runs after each
 * notifyDataSetChanged, but setItems does not refresh by itself.
 */
package com.calvedor.province.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.bean.GovernmentInfo;

import java.util.ArrayList;
import java.util.List;

public class GovernmentInfoAdapter extends BaseAdapter {

	
	/**
	 * Starts empty so getCount is 0 before any items are given; a null list passed in also counts
	 * as 0.
	 */
	List<GovernmentInfo> items = new ArrayList<GovernmentInfo>(); 
	Activity activity;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public interface OnNoTifyListener
	{
		public void onNotify();
	}
	
	private OnNoTifyListener listener;
	
	
	
	/**
	 * Leaves activity null, but getView needs it to inflate rows and start DetailsActivity.
	 */
	public GovernmentInfoAdapter() {
		super();
	}

	public GovernmentInfoAdapter(Activity activity) {
		this.activity = activity;
	}
	
	public GovernmentInfoAdapter(Activity activity, List<GovernmentInfo> items) {
		this.activity = activity;
		this.items = items;
	}
	
	
	
	public List<GovernmentInfo> getItems() {
		return items;
	}



	/**
	 * Swaps the list without refreshing; call notifyDataSetChanged afterwards so the view and the
	 * listener see it.
	 */
	public void setItems(List<GovernmentInfo> items) {
		this.items = items;
	}



	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public GovernmentInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		final GovernmentInfo item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.government_info_item, null);
			mHolder = new ViewHolder();
			mHolder.title = (TextView) convertView.findViewById(R.id.title);
			mHolder.code = (TextView) convertView.findViewById(R.id.code);
			mHolder.pubtime = (TextView) convertView.findViewById(R.id.pubtime);
			mHolder.inittime = (TextView) convertView.findViewById(R.id.inittime);
			mHolder.sep = convertView.findViewById(R.id.sep);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder)convertView.getTag();
		}
		mHolder.code.setText(item.getKeywords());
		// Both date views are filled from getPubTime with the same label.
		mHolder.pubtime.setText("签发日期:"+item.getPubTime());
		mHolder.title.setText(item.getTitle());
		mHolder.inittime.setText("签发日期:"+item.getPubTime());
		// Reset before the last-row check because a recycled view may come from the old last row.
		// For example, with 5 items the view that hid its separator at position 4 must show it
		// again when reused for position 1.
		mHolder.sep.setVisibility(View.VISIBLE);
		if(position == getCount()-1)
		{
			mHolder.sep.setVisibility(View.GONE);
		}
		// Set on every bind so the listener captures the item at the current position, not the one
		// the recycled view held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent(activity, DetailsActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getTitle());
				intent.putExtra("url", item.getUrl());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		TextView title;
		TextView code;
		TextView pubtime;
		TextView inittime;
		View sep;
	}
	
	
	
	@Override
    public void notifyDataSetChanged() {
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
}
