/*
 * Shows the chest list for the hero filter kept in RealmStorage, with a winners feed as its first
 * row. loadData and the swipe-refresh listener each fetch chests and winners from AppServer as two
 * separate requests. Their callbacks fill the ChestAdapter only while the fragment is still added.
 * Tapping a chest opens ChestDetailsActivity and tapping the filter label opens FilterActivity,
 * both for a result; a RESULT_OK reloads the list and tells the ChestOpenedListener. The feed's
 * auto-scroll is started and stopped by scroll state and by onResume and onPause, which share the
 * atWinnersTop flag.
 */
package com.solrelix.dottery.android.ui.chest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.AppServer;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.ChestList;
import com.solrelix.dottery.android.api.model.TextPair;
import com.solrelix.dottery.android.realm.RealmStorage;
import com.solrelix.dottery.android.realm.model.Filter;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.util.decoration.SpacingItemDecoration;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChestListFragment extends Fragment {
    private RecyclerView chestList;
    private RelativeLayout rootLayout;
    private ChestAdapter chestAdapter;
    private ProgressDialog progressDialog;
    private RealmStorage heroStore;
    private Filter filter;
    private SwipeRefreshLayout refreshLayout;
    private TextView placeholderText;
    private TextView filterText;
    private ChestOpenedListener chestOpenedListener;
    /**
     * True while the winners row is the first visible item. It starts true because the list opens
     * at the top.
     */
    private boolean atWinnersTop = true;
    /**
     * Kept so onDestroyView can cancel a pending chest request. The winners request is not kept
     * and relies on the isAdded checks in its callback.
     */
    private Call<ChestList> chestsCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened here and closed in onDestroyView, so it stays open for the life of the view.
        heroStore = new RealmStorage();
        View view = inflater.inflate(R.layout.fragment_chests, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressDialog = new ProcessProgressDialog(getActivity());
        // Read before the first load. A null filter means no hero is chosen: it shows the "any"
        // label and sends a null hero id.
        filter = heroStore.getFilter();
        AnswersEvents.sendViewEvent("List of chests", getFilterLabel(filter));

        filterText.setText(getString(R.string.text_format_hero, getFilterLabel(filter)));
        filterText.setOnClickListener(filterClickListener);
        refreshLayout.setColorSchemeResources(R.color.timer_blue);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Must exist before setupList attaches it and before onResume uses it.
        chestAdapter = new ChestAdapter(getActivity(), itemClickListener);
        setupList(new SpacingItemDecoration(getActivity()));
        loadData();
    }

    private ChestAdapter.ItemClickListener itemClickListener = new ChestAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int id, String rarity) {
            Intent intent = new Intent(getActivity(), ChestDetailsActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("rarity", rarity);
            intent.putExtra("heroName", getFilterLabel(filter));
            // The result comes back in onActivityResult under request code 234.
            startActivityForResult(intent, 234);
        }
    };

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Request code 235. FilterActivity saves the new filter to storage and returns
            // RESULT_OK when a hero or the any option is picked.
            startActivityForResult(new Intent(getActivity(), FilterActivity.class), 235);
        }
    };

    private void setupList(SpacingItemDecoration decoration) {
        chestList.addItemDecoration(decoration);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        chestList.setLayoutManager(layoutManager);
        chestList.setAdapter(chestAdapter);
        chestList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This can be NO_POSITION (-1) when nothing is laid out. getItemViewType(-1) gives
                // the chest type, so the flag then turns false.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (chestList.getAdapter().getItemViewType(firstVisibleItemPosition) != ChestItemType.WinnersList.ordinal()) {
                    atWinnersTop = false;
                } else {
                    atWinnersTop = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The feed runs only while the list is idle with the feed on top. Any drag or
                // fling stops it, and so does a scroll that leaves the feed off screen.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING || !atWinnersTop) {
                    chestAdapter.stopWinnersAnimation();
                } else {
                    chestAdapter.startWinnersAnimation();
                }
            }
        });
    }

    private String getFilterLabel(Filter filter) {
        return filter == null ? getString(R.string.text_any) : filter.realmGet$heroName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (chestOpenedListener != null) {
                // Notified on any RESULT_OK, whatever the request code; 234 (a chest) and 235 (the
                // hero filter) reload here.
                chestOpenedListener.onChestOpened();
            }
            switch (requestCode) {
                case 234:
                    loadData();
                    break;
                case 235:
                    // FilterActivity has already saved the choice, so the filter is read back from
                    // storage before the label and the list are refreshed.
                    filter = heroStore.getFilter();
                    filterText.setText(getString(R.string.text_format_hero, getFilterLabel(filter)));
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnChestOpenedCallback(ChestOpenedListener c) {
        chestOpenedListener = c;
    }

    private void loadData() {
        // Offline, only a snackbar is shown and the current list stays as it is.
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
        } else {
            // Only chestsCallback hides this dialog, so it stays up until the chest request ends,
            // whatever the winners request does.
            UiUtils.showProgressDialog(progressDialog, false);
            loadChests();
            loadWinners();
        }
    }

    private void loadWinners() {
        new AppServer(getActivity()).getChestWinnersFeed().enqueue(winnersCallback);
    }

    private Callback<ArrayList<TextPair>> winnersCallback = new Callback<ArrayList<TextPair>>() {
        @Override
        public void onResponse(Call<ArrayList<TextPair>> call, Response<ArrayList<TextPair>> response) {
            // Skips a response that arrives after the fragment has been detached, when getActivity
            // and the views can no longer be used.
            if (isAdded()) {
                if (response.isSuccessful()) {
                    // Passed straight to the adapter, which copies the items into its own list.
                    chestAdapter.setWinners(response.body());
                } else {
                    ApiError error = new ApiError(response);
                    UiUtils.showSnackbar(getActivity(), rootLayout, error.getMessage(), R.color.color_red);
                }
            }
        }

        @Override
        public void onFailure(Call<ArrayList<TextPair>> call, Throwable t) {
            if (isAdded()) {
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.text_internal_error, R.color.color_red);
            }
        }
    };

    private void loadChests() {
        // With no filter the hero id is null.
        final Integer id = filter == null ? null : filter.realmGet$heroId();
        chestsCall = new AppServer(getActivity()).getChests(id);
        chestsCall.enqueue(chestsCallback);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                refreshLayout.setRefreshing(false);
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                // Unlike loadData, this path shows no progress dialog; chestsCallback clears the
                // refresh spinner.
                chestAdapter.stopWinnersAnimation();
                loadChests();
                loadWinners();
            }
        }
    };

    private Callback<ChestList> chestsCallback = new Callback<ChestList>() {
        @Override
        public void onResponse(Call<ChestList> call, Response<ChestList> response) {
            if (isAdded()) {
                UiUtils.hideProgressDialog(progressDialog);
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    // An empty result shows the placeholder, while the adapter keeps its winners
                    // row.
                    placeholderText.setVisibility(response.body().chests.isEmpty() ? View.VISIBLE : View.GONE);
                    chestAdapter.swapData(response.body().chests);
                } else {
                    // On an error status the earlier chests stay in the list, and only the message
                    // from ApiError is shown.
                    ApiError error = new ApiError(response);
                    UiUtils.showSnackbar(getActivity(), rootLayout, error.getMessage(), R.color.color_red);
                }
            }
        }

        @Override
        public void onFailure(Call<ChestList> call, Throwable t) {
            if (isAdded()) {
                refreshLayout.setRefreshing(false);
                UiUtils.hideProgressDialog(progressDialog);
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.text_internal_error, R.color.color_red);
            }
        }
    };

    private void bindViews(View view) {
        chestList = (RecyclerView) view.findViewById(R.id.chests_rv);
        rootLayout = (RelativeLayout) view.findViewById(R.id.chests_rl_root);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.chests_refresh_layout);
        placeholderText = (TextView) view.findViewById(R.id.chests_tv_placeholder);
        filterText = (TextView) view.findViewById(R.id.chests_tv_filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the feed only if the user left it at the top.
        if (atWinnersTop) {
            chestAdapter.startWinnersAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        chestAdapter.stopWinnersAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what the view owned: the dialog, the storage opened in onCreateView, and any
        // pending chest request.
        UiUtils.hideProgressDialog(progressDialog);
        heroStore.close();
        if (chestsCall != null) chestsCall.cancel();
    }

    public interface ChestOpenedListener {
        void onChestOpened();
    }
}
