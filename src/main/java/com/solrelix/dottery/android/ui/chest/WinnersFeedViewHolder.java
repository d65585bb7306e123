/*
 * Holds a horizontally scrolling winners feed that moves by itself and loops back to the start.
 * The constructor reads the scroll step, finds the list and runs setUp. setUp attaches a layout
 * manager and adapter, adds a scroll listener that jumps back to position 0, and builds a
 * self-reposting runnable on a Handler, then starts it. startAutoScroll and stopAutoScroll share
 * the autoScrolling flag, so the runnable is queued at most once at a time. bindWinners swaps the
 * adapter data and restarts scrolling if it was stopped.
 */
package com.solrelix.dottery.android.ui.chest;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.TextPair;

import java.util.ArrayList;

class WinnersFeedViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private RecyclerView winnersRecyclerView;
    private WinnersAdapter winnersAdapter;

    private Handler handler;
    private Runnable autoScrollRunnable;
    /**
     * True while autoScrollRunnable is queued; it stops a second post, which would double the
     * scroll speed.
     */
    private boolean autoScrolling = false;

    private int scrollVelocity;

    WinnersFeedViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        scrollVelocity = (int) context.getResources().getDimension(R.dimen.chest_fragment_winners_feed_velocity);
        // The dimension is truncated to whole pixels; clamping to 1 keeps a small value from
        // becoming 0, which would leave the feed standing still.
        if (scrollVelocity < 1) scrollVelocity = 1;
        winnersRecyclerView = (RecyclerView) itemView.findViewById(R.id.chest_details_rv_winners_feed);
        setUp();
    }

    private void setUp() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        winnersRecyclerView.setLayoutManager(layoutManager);

        winnersAdapter = new WinnersAdapter(context);
        winnersRecyclerView.setAdapter(winnersAdapter);

        winnersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemIndex = layoutManager.findFirstVisibleItemPosition();
                // With fewer than two items half the count is 0, so returning avoids dividing by
                // zero. Position 0 is skipped because 0 % n is always 0. For 10 items the half is
                // 5, so the list jumps back when the first visible position reaches 5.
                int moduloNumber = winnersAdapter.getItemCount() / 2;
                if (moduloNumber == 0 || visibleItemIndex == 0) return;
                // jump back to the start whenever the first visible position reaches a multiple of half the items
                if ((visibleItemIndex % moduloNumber) == 0) {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }
        });

        //Create a handler to post messages to the main thread
        handler = new Handler();
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                winnersRecyclerView.scrollBy(scrollVelocity, 0);
                // Reposting itself with no delay moves the list scrollVelocity pixels on each pass
                // of the message loop, until stopAutoScroll removes it.
                handler.postDelayed(this, 0);
            }
        };
        startAutoScroll();
    }

    void stopAutoScroll() {
        if (autoScrolling) {
            handler.removeCallbacks(autoScrollRunnable);
            autoScrolling = false;
        }
    }

    void startAutoScroll() {
        if (!autoScrolling) {
            autoScrolling = true;
            handler.postDelayed(autoScrollRunnable, 0);
        }
    }

    private void applyWinners(ArrayList<TextPair> winners) {
        winnersAdapter.swapData(winners);
        // Restarts scrolling if it was stopped; when it is already running, the flag makes this
        // call do nothing.
        startAutoScroll();
    }

    void bindWinners(ArrayList<TextPair> winners) {
        applyWinners(winners);
    }
}
