/*
 * Shows one page of heroes as a spaced grid. newInstance stores the hero list and filter in the
 * arguments, and onCreateView inflates the layout and finds the RecyclerView. onActivityCreated
 * then builds the adapter, sets up a grid layout and spacing decoration with the configured column
 * count and spacing, and passes the stored list and filter to the adapter. Taps in the adapter are
 * forwarded to the HeroSelectedCallback, if one has been set.
 */
package com.solrelix.dottery.android.ui.chest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.realm.model.Filter;
import com.solrelix.dottery.android.realm.model.Hero;

import java.util.ArrayList;

public class HeroesFragment extends Fragment {
    private RecyclerView recyclerView;
    private HeroesAdapter adapter;

    private HeroSelectedCallback callback;

    interface HeroSelectedCallback {
        void onHeroSelected(Hero hero);
    }

    public static HeroesFragment newInstance(ArrayList<Hero> heroes, Filter filter) {
        HeroesFragment fragment = new HeroesFragment();
        Bundle args = new Bundle();
        // Heroes and the filter are stored as Parcelables; the filter may be null, as it is before
        // the pager's first swapData.
        args.putParcelableArrayList("listOfHeroes", heroes);
        args.putParcelable("filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_heroes, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read here, after onCreateView has set recyclerView, because the grid setup below uses
        // it.
        ArrayList<Hero> heroes = getArguments().getParcelableArrayList("listOfHeroes");
        Filter filter = getArguments().getParcelable("filter");
        adapter = new HeroesAdapter(getActivity(), adapterListener);

        int numberOfColumns = getResources().getInteger(R.integer.number_of_columns);
        int spaces = getResources().getDimensionPixelOffset(R.dimen.grid_spacing);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));
        // The decoration gets the same column count as the layout manager, so its insets line up
        // with the columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(numberOfColumns, spaces));
        recyclerView.setAdapter(adapter);
        adapter.swapData(heroes, filter);
    }

    /**
     * Kept only in a field, not in the arguments. A fragment re-created by the system has no
     * callback until it is set again, and until then taps go nowhere.
     */
    public void setSelectHeroCallback(HeroSelectedCallback callback) {
        this.callback = callback;
    }

    private void bindViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.heroes_rv);
    }

    private HeroesAdapter.HeroSelectionListener adapterListener = new HeroesAdapter.HeroSelectionListener() {
        @Override
        public void onItemSelected(Hero hero) {
            if (callback != null) callback.onHeroSelected(hero);
        }
    };
}
