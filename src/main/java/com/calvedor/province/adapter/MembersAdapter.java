/*
 * Binds a list of Member records to rows of a list view. Each row view keeps a ViewHolder in its
 * tag, so a recycled row skips the view lookups. getView fills the row's texts, loads its picture
 * through the shared ImageLoader, hides the separator on the last row, and makes a tap open
 * DetailsActivity with the member's url, id and title. The activity given to the constructor both
 * inflates rows and starts that screen, so it must be set before the list is shown.
 * notifyDataSetChanged also calls an optional listener after the base notification.
 */
package com.calvedor.province.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.app.AppApplication;
import com.calvedor.province.bean.Member;

import java.util.ArrayList;
import java.util.List;

public class MembersAdapter extends BaseAdapter {
    /**
     * The list is replaced outright by setItems or the two-argument constructor, and it may be
     * null, which getCount reports as zero rows.
     */
    List<Member> items = new ArrayList<Member>();
    ImageLoader imageLoader = ImageLoader.getInstance();
    
    
    Activity activity;
    
    public MembersAdapter() {
    }

    public MembersAdapter(Activity activity) {
        this.activity = activity;
    }

    public MembersAdapter(Activity activity, List<Member> items) {
        this.activity = activity;
        this.items = items;
    }

    public List<Member> getItems() {
        return items;
    }

    public void setItems(List<Member> items) {
        this.items = items;
    }

    /**
     * 多少个item
     */
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 返回指定位置的item
     */
    @Override
    public Member getItem(int position) {
        // Relies on position being below getCount and does no bounds check; a null list throws
        // here.
        return items.get(position);
    }

    /**
     * 每个item对应的ID， 不是数据编号
     */
    @Override
    public long getItemId(int position) {
        // Row ids are positions, so the id of an item changes when items are inserted above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Member item = getItem(position);
        View view = convertView;
        
        ViewHolder mHolder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.member_list_item, null);
            mHolder = new ViewHolder();
            mHolder.pic = (ImageView) view.findViewById(R.id.pic);
            mHolder.title = (TextView) view.findViewById(R.id.title);
            mHolder.time = (TextView) view.findViewById(R.id.time);
            mHolder.content = (TextView) view.findViewById(R.id.content);
            mHolder.more = view.findViewById(R.id.more);
            mHolder.sep = view.findViewById(R.id.sep);
            mHolder.job = (TextView) view.findViewById(R.id.job);

            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.content.setText(item.getTop());
        if(item.getTop()!=null&&!TextUtils.isEmpty(item.getTop().trim())){
        }else{
        }

        
        mHolder.time.setText(item.getPubTime());
        mHolder.title.setText(item.getDown());
		// The separator is made visible again first, because a recycled view that was the last row
		// has it set to GONE and would otherwise keep it hidden.
		mHolder.sep.setVisibility(View.VISIBLE);
		mHolder.job.setText(item.getTitle());
		
		if(position==getCount()-1){
			mHolder.sep.setVisibility(View.GONE);
		}
		imageLoader.displayImage(item.getPic(), mHolder.pic,AppApplication.getLeaderOption());
		// A new listener is set on every bind, so a recycled row opens the item it now shows and
		// not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Intent intent = new Intent(activity,DetailsActivity.class);
				intent.putExtra("url", item.getUrl());
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getTitle());
				activity.startActivity(intent);
				
			}
		});

        return view;
    }

    class ViewHolder {
        public ImageView pic;
        public TextView title;
        public TextView time;
        public TextView content;
        public TextView job;
        public View more;
        public View sep;
    }

	/**
	 * The listener is called on every refresh, after the base notification, including refreshes
	 * that other code triggers.
	 */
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
	private OnNoTifyListener listener;
	/**
	 * @return the listener
	 */
	public OnNoTifyListener getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(OnNoTifyListener listener) {
		this.listener = listener;
	}

    
}
