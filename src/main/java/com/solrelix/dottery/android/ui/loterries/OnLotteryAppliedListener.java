package com.solrelix.dottery.android.ui.loterries;

/**
 * Called for both a first apply and a raise, so implementers cannot tell the two apart from the
 * arguments alone.
 */
public interface OnLotteryAppliedListener {

    /**
     *
     * @param id - lottery id
     * @param position - lottery position in the list
     */
    void onApplied(int id, int position);
}
