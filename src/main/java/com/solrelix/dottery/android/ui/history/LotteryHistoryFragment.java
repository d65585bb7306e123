/*
 * Shows the user's lottery history in a paged list with swipe-to-refresh. onActivityCreated builds
 * the adapter and, when the network is up, requests page 1. Every request goes through
 * loadHistory, which keeps the Retrofit call in the call field so onStop can cancel it and onStart
 * can send it again. The shared callback either fills historyItems, which showItems accumulates
 * across pages and hands to the adapter, or shows the error view when the first page is empty.
 * Refresh reloads page 1, the adapter's paging hook loads later pages, and row clicks open the
 * trade URL, status help or lottery details screens.
 */
package com.solrelix.dottery.android.ui.history;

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

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.PagedItems;
import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.PaginationListener;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.profile.TradeUrlActivity;
import com.solrelix.dottery.android.ui.profile.WebViewActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.util.decoration.SpacingItemDecoration;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class LotteryHistoryFragment extends Fragment {

    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TypefacedTextView errorView;
    private ProgressDialog progressDialog;
    private LotteryHistoryAdapter adapter;
    /**
     * All pages loaded so far, reset whenever page 1 arrives. The adapter keeps its own list,
     * filled from this one by swapData.
     */
    private ArrayList<ChestEntry> historyItems;
    /**
     * The request in progress, or null once it is answered or fails without being cancelled;
     * onStop and onStart use it to pause and resume the load.
     */
    private Call<PagedItems> call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnswersEvents.sendViewEvent("Lotteries history");
        // The list and adapter are created here, so the callbacks and listeners below assume
        // onActivityCreated has run.
        historyItems = new ArrayList<>();
        SpacingItemDecoration decoration = new SpacingItemDecoration(getActivity());
        adapter = new LotteryHistoryAdapter(getActivity(), loadMoreListener, statusClickListener, itemClickListener);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.timer_blue);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Without a connection nothing is requested and no progress dialog appears; a swipe
        // refresh is the way to load again.
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            UiUtils.showSnackbar(getActivity(), rootLayout,
                    R.string.error_no_internet_connection, R.color.color_red);
        } else {
            UiUtils.showProgressDialog(progressDialog,false);
            loadHistory(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page that onStop cancelled before its answer came is asked again.
        if (call != null && call.isCanceled()) {
            // A Retrofit call can be enqueued only once, so a clone carries the same request in a
            // fresh call.
            call = call.clone();
            call.enqueue(callback);
        }
    }

    private void bindViews(View rootView) {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.history_rl_root);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.history_rv);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.history_swipe_refresh);
        progressDialog = new ProcessProgressDialog(getActivity());
        errorView = (TypefacedTextView) rootView.findViewById(R.id.history_tv_error);
    }

    /**
     * Replaces the stored call with the new one and sends it asynchronously; the answer arrives in
     * callback.
     */
    private void loadHistory(int page) {
        call = new DotteryApi(getActivity()).getLotteriesHistory(page);
        call.enqueue(callback);
    }

    /**
     * An empty page changes nothing. Page 1 clears the earlier pages before adding, while later
     * pages append. For example, 10 items from page 1 and then 10 from page 2 leave 20 rows, and a
     * refresh that returns 10 items for page 1 goes back to 10.
     */
    private void showItems(ArrayList<ChestEntry> items, Pagination pagination) {
        if (!items.isEmpty()) {
            if (pagination.currentPage == 1) {
                historyItems.clear();
            }
            historyItems.addAll(items);
            adapter.swapData(historyItems, pagination);
        }
    }

    /**
     * Without a connection the spinner is stopped at once; otherwise page 1 is reloaded, and
     * showItems replaces the list because its page number is 1.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                refreshLayout.setRefreshing(false);
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.error_no_internet_connection, R.color.color_red);
            } else {
                refreshLayout.setRefreshing(true);
                loadHistory(1);
            }
        }
    };

    /**
     * Called by the adapter while binding rows; it requests the page number that
     * Pagination.getNextPage returns.
     */
    private PaginationListener loadMoreListener = new PaginationListener() {
        @Override
        public void onLoadNextPage(Pagination pagination) {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.error_no_internet_connection, R.color.color_red);
            } else {
                loadHistory(pagination.getNextPage());
            }
        }
    };

    private StatusClickListener statusClickListener = new StatusClickListener() {
        @Override
        public void onStatusClick(int statusOrdinal) {
            // statusOrdinal must be a RewardStatus ordinal. WAITING opens the trade URL screen,
            // and every other status opens the status help page.
            RewardStatus status = RewardStatus.values()[statusOrdinal];
            Intent intent;
            switch (status) {
                case WAITING:
                    intent = new Intent(getActivity(), TradeUrlActivity.class);
                    startActivity(intent);
                    break;
                default:
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.text_statuses_title));
                    intent.putExtra("url", getString(R.string.statuses_url));
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Opens the details screen for the clicked lottery, passing its id in the "lotteryId" extra.
     */
    private LotteryHistoryAdapter.OnItemClickListener itemClickListener = new LotteryHistoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int lotteryId) {
            Intent intent = new Intent(getActivity(), LotteryDetailsActivity.class);
            intent.putExtra("lotteryId", lotteryId);
            startActivity(intent);
        }
    };

    private Callback<PagedItems> callback = new Callback<PagedItems>() {
        @Override
        public void onResponse(Call<PagedItems> call, Response<PagedItems> response) {
            // An answered call is not asked again in onStart.
            LotteryHistoryFragment.this.call = null;
            // The dialog and spinner are cleared on any answer, successful or not.
            UiUtils.hideProgressDialog(progressDialog);
            refreshLayout.setRefreshing(false);
            if (response.isSuccessful()) {
                if (refreshLayout.isRefreshing()) {
                    historyItems.clear();
                }
                ArrayList<ChestEntry> items = response.body().items;
                // An empty first page swaps the list for the error view; an empty later page
                // leaves the pages shown.
                if (items.size() == 0 && response.body().pagination.currentPage == 1) {
                    errorView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    showItems(items, response.body().pagination);
                }
            } else {
                // A non-success answer keeps the current list and shows the API error message.
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        error.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<PagedItems> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart asks again, and its answer hides
            // the progress dialog.
            if (call.isCanceled()) {
                return;
            }
            LotteryHistoryFragment.this.call = null;
            // The spinner stops even when the fragment is not visible.
            refreshLayout.setRefreshing(false);
            // The progress dialog and snackbar are shown only while the fragment is attached and
            // visible.
            if (isAdded() && isVisible()) {
                UiUtils.hideProgressDialog(progressDialog);
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.text_internal_error, R.color.color_red);
            }
        }
    };
}
