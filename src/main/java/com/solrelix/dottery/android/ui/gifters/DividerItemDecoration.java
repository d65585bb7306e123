/*
 * Draws a horizontal divider over the bottom edge of each visible row of a RecyclerView except the
 * last visible one, using the bg_divider drawable. One drawable instance is reused, and its bounds
 * are reset for each row before it is drawn.
 */
package com.solrelix.dottery.android.ui.gifters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrelix.dottery.android.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable divider;
    private int leftMargin;

    public DividerItemDecoration(Context context, int leftMargin) {
        divider = ContextCompat.getDrawable(context,R.drawable.bg_divider);
        this.leftMargin = leftMargin;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int dividerHeight = this.divider.getIntrinsicHeight();

        int childCount = parent.getChildCount();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        // The last visible child gets no divider below it
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            // The drawable's intrinsic height sets the divider thickness and the line sits inside
            // the row. For example, height 2 with a child bottom of 200 gives bounds from 198 to
            // 200, spanning from the fixed left margin to the parent's right padding edge.
            int top = child.getBottom() - dividerHeight;
            int bottom = child.getBottom();
            this.divider.setBounds(this.leftMargin, top, dividerRight, bottom);
            this.divider.draw(c);
        }
    }

}
