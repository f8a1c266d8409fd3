package com.calvedor.province.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView for use inside a list row: it is as tall as all its rows, each row as tall as its
 * tallest cell.
 */
public class ExpandableHeightGridView extends GridView {

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // GridView counts every row as tall as the first cell: add up each row's tallest cell.
        int height = getListPaddingTop() + getListPaddingBottom();
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        for (int row = 0; row < count; row += getNumColumns()) {
            int rowHeight = 0;
            for (int i = row; i < Math.min(row + getNumColumns(), count); i++) {
                View cell = getAdapter().getView(i, null, this);
                cell.measure(MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, cell.getMeasuredHeight());
            }
            height += rowHeight + (row > 0 ? getVerticalSpacing() : 0);
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // GridView starts each row below the last cell of the row before: move it below the tallest.
        int shift = 0;
        for (int row = 0; row < getChildCount(); row += getNumColumns()) {
            int end = Math.min(row + getNumColumns(), getChildCount());
            int bottom = getChildAt(end - 1).getBottom();
            int tallest = bottom;
            for (int i = row; i < end; i++) {
                tallest = Math.max(tallest, getChildAt(i).getBottom());
                getChildAt(i).offsetTopAndBottom(shift);
            }
            shift += tallest - bottom;
        }
    }
}
