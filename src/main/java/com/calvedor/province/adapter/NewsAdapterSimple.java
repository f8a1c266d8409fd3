/*
 * Binds NewsItem entries to list_item_simple rows with title and publish time, reusing recycled
 * rows through a ViewHolder kept in the view's tag. Each bind also hides the board label, sets the
 * separator for the row's place and attaches a click listener that starts DetailsActivity with the
 * item's url, id and title.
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
import com.calvedor.province.DetailsActivity;
import com.calvedor.province.R;
import com.calvedor.province.bean.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Text-only news rows, title and time, each opening DetailsActivity.
 */
public class NewsAdapterSimple extends BaseAdapter {
    List<NewsItem> items = new ArrayList<NewsItem>();
    Activity activity;

    public NewsAdapterSimple(Activity activity, List<NewsItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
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
        final NewsItem item = getItem(position);
        View view = convertView;
        ViewHolder mHolder;
        // Only a new row is inflated and looked up; a recycled row brings its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_simple, null);
            mHolder = new ViewHolder();
            mHolder.title = (TextView) view.findViewById(R.id.title);
            mHolder.time = (TextView) view.findViewById(R.id.time);
            mHolder.board = (TextView) view.findViewById(R.id.board);
            mHolder.sep = view.findViewById(R.id.sep);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.title.setText(item.getTitle());
        mHolder.time.setText(item.getPubTime());
        // Hidden on every bind, so no row shows the board label in this adapter.
        mHolder.board.setVisibility(View.GONE);
        // A recycled row may have been the last one, whose separator is hidden.
        mHolder.sep.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // A new listener is set on every bind and holds this bind's item, so a recycled row opens
        // the entry it now shows.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(activity, DetailsActivity.class);
                intent.putExtra("url", item.getUrl());
                intent.putExtra("id", item.getId());
                intent.putExtra("title", item.getTitle());
                // Started from the adapter's Activity, so the new screen sits on that activity's
                // task.
                activity.startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView board;
        public View sep;
    }
}
