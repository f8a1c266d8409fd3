package com.calvedor.province.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The scrolling channel strip. The left shade shows while there are channels hidden to the left,
 * the right shade while there are channels hidden to the right.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private Activity activity;
    private int screenWidth;
    private LinearLayout content;
    private ImageView leftShade;
    private ImageView rightShade;
    private LinearLayout moreColumns;
    private RelativeLayout column;

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the views of the strip: the tab row (content), the two shades, the more-columns box
     * and the strip's own box.
     */
    public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
                         ImageView rightShade, LinearLayout moreColumns, RelativeLayout column) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        this.moreColumns = moreColumns;
        this.column = column;
        showShades();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        showShades();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        showShades();
    }

    private void showShades() {
        if (content == null || leftShade == null || rightShade == null) {
            return;
        }
        int hiddenRight = content.getWidth() - getScrollX() - getWidth();
        leftShade.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.GONE);
        rightShade.setVisibility(hiddenRight > 0 ? View.VISIBLE : View.GONE);
    }
}
