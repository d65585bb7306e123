/*
 * Draws a divider over the bottom edge of each visible RecyclerView row except the last, after the
 * rows themselves are drawn.
 */
package com.solrelix.dottery.android.ui.get_points.more_points_new;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrelix.dottery.android.R;

public class MorePointsDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public MorePointsDividerDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.bg_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // The divider is drawn inside each child's own bounds, from bottom minus its height to
        // bottom, so no item offsets are needed.
        final int dividerHeight = divider.getIntrinsicHeight();
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops one short, so the last visible child gets no divider; e.g. 5 children
        // draw 4 dividers, and 0 or 1 children draw none.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            final int top = child.getBottom() - dividerHeight;
            final int bottom = child.getBottom();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
