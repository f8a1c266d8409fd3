/*
 * Turns a list of ChannelItem into grid cells from open_grid_item, each showing the channel's name
 * centred. Recycled cells keep their TextView in a ViewHolder stored in the view's tag.
 */
package com.calvedor.province.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvedor.province.R;
import com.calvedor.province.bean.ChannelItem;

import java.util.List;

/**
 * Grid cells showing each channel's name. The grid's owner handles the taps.
 */
public class GridAdapter extends BaseAdapter {
    private List<ChannelItem> channels;
    private Context context;

    public GridAdapter(List<ChannelItem> channels, Context context) {
        this.channels = channels;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return channels == null ? 0 : channels.size();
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
        // Only a new cell is inflated and looked up; the tag holds the holder for reuse.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.open_grid_item, null);
            mHolder.tv = (TextView) convertView.findViewById(R.id.text);
            // Gravity is set once at inflation, since every cell is centred the same way.
            mHolder.tv.setGravity(Gravity.CENTER);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The name is read straight from the list on each bind.
        mHolder.tv.setText(channels.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView tv;
    }
}
