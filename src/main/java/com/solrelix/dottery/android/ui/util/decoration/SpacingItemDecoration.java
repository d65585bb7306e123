/*
 * Adds vertical spacing around RecyclerView items from the list_item_padding dimension: the first
 * item gets it above and below, every other item only below, so exactly one offset separates
 * neighbours.
 */
package com.solrelix.dottery.android.ui.util.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrelix.dottery.android.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration{

    private Context context;

    public SpacingItemDecoration(Context context){
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // getDimension already gives pixels.
        int offsetInPx = (int) context.getResources().getDimension(R.dimen.list_item_padding);

        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int itemCount = state.getItemCount();

        // With an offset of 8 px, item 0 gets 8 above and 8 below, and item 1 only 8 below,
        // leaving 8 px between them.
        if (itemPosition == 0) {
            outRect.set(0, offsetInPx, 0, offsetInPx);
        }

        if (itemCount > 0 && itemPosition != 0) {
            outRect.set(0, 0, 0, offsetInPx);
        }
    }
}
