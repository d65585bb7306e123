/*
 * Gives every cell in an N-column grid equal gaps. Each column's left and right insets are
 * fractions of the spacing that add up to the same gap between and around columns; the first row
 * also gets a top gap, and every cell a bottom gap.
 */
package com.solrelix.dottery.android.ui.chest;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left insets 12, 8, 4 and right
        // insets 4, 8, 12, so each inner gap is 4+8=12 and both outer edges are 12.
        outRect.left = spacing - (column * spacing) / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;

        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
