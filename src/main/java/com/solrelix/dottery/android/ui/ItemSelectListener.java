/*
 * Reports a chosen item by its lottery id and title.
 */
package com.solrelix.dottery.android.ui;

public interface ItemSelectListener {

	void onSelected(int lotteryId, String title);
}
