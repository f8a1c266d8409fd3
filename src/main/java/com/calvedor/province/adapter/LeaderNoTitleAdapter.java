/*
 * Shows a leader and related news as two rows from one LeaderData object. Row 0 binds the leader's
 * name, photo and tag-stripped bio and opens DetailsActivity on tap. Row 1 shows the news through
 * NewsAdapterSimple. Both parts are read from data.getObject() each time a row is bound, and no
 * footer is added. setData does not refresh, and notifyDataSetChanged also runs the optional
 * listener.
 */
package com.calvedor.province.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.app.AppApplication;
import com.calvedor.province.bean.Leader;
import com.calvedor.province.bean.LeaderData;
import com.calvedor.province.bean.NewsItem;

import java.util.List;

public class LeaderNoTitleAdapter extends BaseAdapter {

	private static final int LEADER = 0;
	private static final int NEWS = 1;
	LeaderData data;
	Activity activity;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	public interface OnNoTifyListener
	{
		public void onNotify();
	}
	
	/**
	 * Typed with NewsAdapterOther's callback interface, so setListener takes that type rather than
	 * the one nested here.
	 */
	private NewsAdapterOther.OnNoTifyListener listener;
	
	

	public LeaderData getData() {
		return data;
	}

	/**
	 * Replaces data without refreshing; call notifyDataSetChanged so the list rebinds from the new
	 * object.
	 */
	public void setData(LeaderData data) {
		this.data = data;
	}

	
	public LeaderNoTitleAdapter(Activity activity,LeaderData data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Two rows whenever data is set. getView then dereferences data.getObject() without
		// checks, so the object must be non-null.
		return (data == null)? 0 : 2;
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
		return 3;
	}

	@Override
	public int getItemViewType(int position) {

		// Position 0 is the leader row, and every other position is the news row.
		return position == 0 ? LEADER : NEWS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		switch (type) {
		case LEADER:
		{
			ViewHolderLeader mHolderLeader;
			// Read on each bind. The leader and its content must be non-null, since both are
			// dereferenced below without checks.
			final Leader leader = data.getObject().getLeader();
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.leader_no_title, null);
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
			mHolderLeader.name.setText(leader.getTitle());
			ImageLoader.getInstance().displayImage(leader.getPic(), mHolderLeader.pic,AppApplication.getLeaderOption());
			// Strips tags and line breaks; for example, <b>Mayor</b> followed by a line break
			// becomes Mayor.
			mHolderLeader.content.setText(leader.getContent().replaceAll("\\<.*?>|\\n", ""));
			// Captures this bind's leader, so a recycled row opens the leader it now shows.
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
			break;
		case NEWS:
		{
			ViewHolderNews mHolder;
			// Fetched on each bind so a replaced data object shows its own news.
			List<NewsItem> news = data.getObject().getNews();
			if (convertView == null) {
				// No footer is added here, so the news row has no footer.
				convertView = LayoutInflater.from(activity).inflate(R.layout.news_list, null);
				mHolder = new ViewHolderNews();
				mHolder.content =  (ListView) convertView.findViewById(R.id.content);
				
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolderNews)convertView.getTag();
			}
			// A new inner adapter on every bind wraps the current news list.
			NewsAdapterSimple adapter = new NewsAdapterSimple(activity, news);
			mHolder.content.setAdapter(adapter);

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

	@Override
    public void notifyDataSetChanged() {
        // The base refresh runs before the listener so the listener sees the updated list; setData
        // does not reach here.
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
