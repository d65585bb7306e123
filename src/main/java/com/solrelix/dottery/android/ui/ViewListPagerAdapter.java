/*
 * A PagerAdapter over a list of views built in advance. Each view object is itself the page key
 * that ViewPager tracks. swapData replaces the list and triggers a refresh, and each page gets the
 * optional click listener when it is added to the container.
 */
package com.solrelix.dottery.android.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

	public ArrayList<View> views;
	private View.OnClickListener clickListener;

	public ViewListPagerAdapter(View.OnClickListener clickListener){
		this.clickListener = clickListener;
	}

	public ViewListPagerAdapter() {
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * Returns POSITION_NONE for a view missing from the new list, so after swapData the pager
	 * removes stale pages; a view still present keeps its index.
	 */
	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		if (index == -1)
			return POSITION_NONE;
		else
			return index;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		if(clickListener != null){
			v.setOnClickListener(clickListener);
		}
		// Each view can have only one parent, so destroyItem must remove it before the pager adds
		// it again.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void swapData(ArrayList<View> pageViews) {
		views = pageViews;
		notifyDataSetChanged();
	}
}
