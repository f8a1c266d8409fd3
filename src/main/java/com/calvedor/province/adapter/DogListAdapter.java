/*
 * Binds NewsItem entries to leader rows built from dog_list_item, reusing recycled rows through a
 * ViewHolder kept in each row's tag. Pictures come from the shared ImageLoader with the leader
 * options from AppApplication.
 */
package com.calvedor.province.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvedor.province.R;
import com.calvedor.province.app.AppApplication;
import com.calvedor.province.bean.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Leader rows: picture, name (the item's title) and post (the item's channel). The list's owner
 * handles the taps.
 */
public class DogListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's own list, so changes the caller makes show
     * once notifyDataSetChanged is called.
     */
    List<NewsItem> items = new ArrayList<NewsItem>();
    ImageLoader imageLoader = ImageLoader.getInstance();
    Activity activity;

    public DogListAdapter(Activity activity, List<NewsItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return items != null ? items.size() : 0;
    }

    @Override
    public NewsItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsItem item = getItem(position);
        View view = convertView;
        ViewHolder mHolder;
        // Only a new row pays for the view lookups; a recycled row carries its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.dog_list_item, null);
            mHolder = new ViewHolder();
            mHolder.pic = (ImageView) view.findViewById(R.id.pic);
            mHolder.name = (TextView) view.findViewById(R.id.name);
            mHolder.job = (TextView) view.findViewById(R.id.job);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.name.setText(item.getTitle());
        mHolder.job.setText(item.getChannel());
        // The loader is given each row's own address on every bind, so a recycled row's picture is
        // replaced by the current item's.
        imageLoader.displayImage(item.getPic(), mHolder.pic, AppApplication.getLeaderOption());
        return view;
    }

    class ViewHolder {
        public ImageView pic;
        public TextView name;
        public TextView job;
    }
}
