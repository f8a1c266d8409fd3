package com.calvedor.province.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvedor.province.tool.Utils;

/**
 * A ListView that asks for the next page when the user scrolls, drags or flings at its last row:
 * onLoadMore() is called once and a loading footer shows until onLoadMoreComplete(). Layout passes
 * while the list is at rest never ask, so a short list or a finished load does not ask again by
 * itself.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private View loadingView;
    private boolean loading = false;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout footer = new LinearLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = Utils.dip2px(context, 10);
        content.setPadding(padding, padding, padding, padding);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progress);
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        content.setVisibility(View.GONE);
        footer.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingView = content;
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Hides the footer; the next scroll to the last row asks again.
     */
    public void onLoadMoreComplete() {
        loading = false;
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // A drag or fling starts: rows that fit the screen cannot move, so no onScroll follows.
        onScroll(view, getFirstVisiblePosition(), getChildCount(), getCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onLoadMoreListener == null || loading || scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        int lastRow = totalItemCount - getFooterViewsCount() - 1;
        // The last data row is on screen (rows past it are only the footer).
        if (lastRow >= getHeaderViewsCount() && firstVisibleItem + visibleItemCount - 1 >= lastRow) {
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }
}
