package com.solrelix.dottery.android.ui;

public interface ItemSelectListener {

	void onSelected(int position, String title);
}
