/*
 * Shows a list of departments in a four-column grid and opens NewsList2 with the tapped one's name
 * and id. The adapter reads the shared departs field each time it draws, so setData works before
 * or after onCreateView. getAllHeight measures that adapter's cells to give the grid's full
 * height, and gives 0 until onCreateView has built the grid.
 */
package com.calvedor.province.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.calvedor.province.NewsList2;
import com.calvedor.province.R;
import com.calvedor.province.bean.Depart;
import com.calvedor.province.tool.BaseTools;

import java.util.ArrayList;
import java.util.List;

/**
 * One service tab: the departments handed to setData in a grid; an entry opens NewsList2.
 */
public class FragmentGrid extends BaseFragment {
    private static final int COLUMNS = 4;
    /**
     * Read by the adapter on every count and draw, so replacing it in setData is enough once
     * notifyDataSetChanged runs; null counts as an empty grid.
     */
    private List<Depart> departs = new ArrayList<Depart>();
    private GridView grid;
    private GridViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        grid = (GridView) view.findViewById(R.id.content);
        grid.setNumColumns(COLUMNS);
        adapter = new GridViewAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(activity, NewsList2.class);
                // The item is looked up in departs at tap time, so it is whatever department that
                // position shows now.
                intent.putExtra("name", adapter.getItem(position).getName());
                intent.putExtra("cid", adapter.getItem(position).getId());
                activity.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * May come before the view exists; the grid shows the list once it is built.
     */
    public void setData(List<Depart> departs) {
        this.departs = departs;
        // Before onCreateView the adapter is null; the grid then picks up the list when
        // onCreateView sets the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Full height of the grid's rows, each as tall as its tallest cell, so that the pager holding
     * the grid can show it whole. 0 while the grid is not built.
     */
    public int getAllHeight() {
        // onCreateView sets grid and adapter together, so past this check the adapter is set as
        // well.
        if (grid == null) {
            return 0;
        }
        // Before the first layout the grid's width is 0, so the screen width is used instead.
        int width = grid.getWidth() > 0 ? grid.getWidth() : BaseTools.getWindowsWidth(getActivity());
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width / COLUMNS, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = grid.getPaddingTop() + grid.getPaddingBottom();
        // Each cell is measured at exactly a quarter of the width with free height, and each row
        // adds its tallest cell; e.g. 10 departments on a 1080-pixel width give 270-pixel cells
        // and rows starting at items 0, 4 and 8, the last holding two cells.
        for (int i = 0; i < adapter.getCount(); i += COLUMNS) {
            int row = 0;
            for (int j = i; j < Math.min(i + COLUMNS, adapter.getCount()); j++) {
                View cell = adapter.getView(j, null, grid);
                cell.measure(widthSpec, heightSpec);
                row = Math.max(row, cell.getMeasuredHeight());
            }
            height += row;
        }
        return height;
    }

    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list, e.g. from setData(null), gives 0 cells, so the grid asks for no items.
            return departs == null ? 0 : departs.size();
        }

        @Override
        public Depart getItem(int position) {
            return departs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            View mView = convertView;
            // A recycled view keeps its holder in the tag, so only a new view is inflated and
            // searched.
            if (mView == null) {
                mHolder = new ViewHolder();
                mView = LayoutInflater.from(getActivity()).inflate(R.layout.open_grid_item, null);
                mHolder.tv = (TextView) mView.findViewById(R.id.text);
                mView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) mView.getTag();
            }
            mHolder.tv.setText(departs.get(position).getName());
            return mView;
        }

        class ViewHolder {
            TextView tv;
        }
    }
}
