/*
 * Creates one GiftersFragment per GiftersFilter, in enum order, and titles each tab from its
 * filter. Once the tab strip is handed over through setTabLayout, each tab gets a custom text view
 * with letter spacing that shows that title.
 */
package com.solrelix.dottery.android.ui.gifters;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;

public class GiftersPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private GiftersFilter[] filters;
    private TabLayout tabLayout;


    public GiftersPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.filters = GiftersFilter.values();
    }


    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // The refresh runs first so the tab strip, linked to the pager, rebuilds its tabs from
        // this adapter; the custom views are then set on those tabs.
        notifyDataSetChanged();
        setupTabs();
    }

    @Override
    public Fragment getItem(int position) {
        return GiftersFragment.newInstance(filters[position]);
    }

    @Override
    public int getCount() {
        return filters.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(filters[position].getTabTitle());
    }

    // Pages are always recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
    }


    private View createTabView(int position) {
        // The tab_layout resource is cast to TypefacedTextView, so its root must be that view
        // type.
        TypefacedTextView tabView = (TypefacedTextView) View.inflate(context, R.layout.tab_layout, null);
        tabView.setSpacing(1.0F);
        tabView.setText(getPageTitle(position));
        return tabView;
    }

}
