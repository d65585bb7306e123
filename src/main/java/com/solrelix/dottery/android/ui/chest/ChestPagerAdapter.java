/*
 * Feeds a three-page tab pager with hero grids: each page becomes a HeroesFragment built from one
 * of the hero lists and the current filter, and every page shares the one hero-selected callback.
 * swapData replaces the lists and filter, forces every page to be rebuilt, then gives each tab an
 * inflated, styled title view.
 */
package com.solrelix.dottery.android.ui.chest;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.realm.model.Filter;
import com.solrelix.dottery.android.realm.model.Hero;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;

import java.util.ArrayList;

public class ChestPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count is fixed, and titles and heroLists are indexed by position 0 to 2, so the
     * title array and any non-empty list passed to swapData need at least three entries.
     */
    private final int tabCount = 3;
    private String[] titles;
    private Context context;
    private ArrayList<ArrayList<Hero>> heroLists = new ArrayList<>();
    private HeroesFragment.HeroSelectedCallback callback;

    private Filter filter;

    public ChestPagerAdapter(Context context, FragmentManager fm, HeroesFragment.HeroSelectedCallback callback) {
        super(fm);
        this.context = context;
        this.callback = callback;
        titles = context.getResources().getStringArray(R.array.filter_titles);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Before the first swapData the outer list is empty, so every page gets an empty hero list
        // instead of indexing into it.
        HeroesFragment fragment = HeroesFragment.newInstance(heroLists.isEmpty() ? new ArrayList<Hero>() : heroLists.get(position), filter);
        fragment.setSelectHeroCallback(callback);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop every existing page on
        // notifyDataSetChanged, so swapData leads to fresh fragments that carry the new lists and
        // filter.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void swapData(ArrayList<ArrayList<Hero>> data, Filter filter, TabLayout tabLayout) {
        heroLists = data;
        this.filter = filter;
        notifyDataSetChanged();

        // Tab views are replaced after notifyDataSetChanged. The tab layout's own count bounds the
        // loop, not tabCount, and getTabAt may return null, hence the check.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
    }

    private View createTabView(int position) {
        View view = View.inflate(context, R.layout.tab_layout, null);
        // The cast assumes the root of tab_layout is itself a TypefacedTextView.
        TypefacedTextView textView = (TypefacedTextView) view;
        textView.setText(getPageTitle(position));
        textView.setSpacing(1f);
        return view;
    }
}
