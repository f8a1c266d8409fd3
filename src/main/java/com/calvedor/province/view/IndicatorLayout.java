/*
 * Draws one round dot per page of a ChildViewPager and colours the current page's dot.
 * setViewPager routes page changes to select and adapter changes to build. build recreates every
 * dot and then selects the pager's current item.
 */
package com.calvedor.province.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.calvedor.province.tool.Utils;

/**
 * A row of dots, one per page of a pager; the current page's dot is white, the others grey.
 */
public class IndicatorLayout extends LinearLayout {

    /**
     * Opaque white for the current page; the other dots are grey at half alpha.
     */
    private static final int COLOR_CURRENT = 0xFFFFFFFF;
    private static final int COLOR_OTHER = 0x80808080;

    private ChildViewPager pager;

    public IndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Shows the pager's pages and follows its page changes (and its adapter's changes of count).
     */
    public void setViewPager(ChildViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Only the adapter the pager holds at this moment is observed; with none, the dots are
        // built once, for zero pages.
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    build();
                }
            });
        }
        build();
    }

    private void build() {
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // 6 dp in pixels, and each dot gets half of that as margin on each side; e.g. at density 2
        // a dot is 12 pixels with 12 pixels between neighbours.
        int size = Utils.dip2px(getContext(), 6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Each dot has its own drawable, so setColor in select changes that dot alone;
            // select's cast relies on this background.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackgroundDrawable(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            // A position with no dot, such as -1, leaves every dot grey.
            dot.setSelected(i == position);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? COLOR_CURRENT : COLOR_OTHER);
        }
    }
}
