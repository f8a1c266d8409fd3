package com.calvedor.province.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout that can show its spinner from code.
 */
public class AutoRefreshView extends SwipeRefreshLayout {

    public AutoRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the spinner without calling the OnRefreshListener; setRefreshing(false) hides it.
     */
    public void autoRefresh() {
        setRefreshing(true);
    }
}
