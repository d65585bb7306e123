/*
 * Loads the user's chest history page by page from the API and shows it in a list, with an
 * empty-state text when the first page has no entries. The first load, a swipe refresh and the
 * adapter's next-page requests all go through loadPage, and each answer reaches responseCallback.
 * The newest request is held in pendingCall: onStop cancels it, and onStart sends a copy again if
 * it was cancelled. A tap on a status opens either the trade URL screen or a web page that
 * explains the statuses.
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
import com.solrelix.dottery.android.ui.profile.TradeUrlActivity;
import com.solrelix.dottery.android.ui.profile.WebViewActivity;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.util.decoration.SpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class ChestHistoryFragment extends Fragment {
    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private TypefacedTextView errorText;

    private ArrayList<ChestEntry> historyItems;
    private ChestHistoryAdapter adapter;
    /**
     * Holds only the newest request. loadPage overwrites it, and it becomes null once an answer
     * has been handled.
     */
    private Call<PagedItems> pendingCall;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                // Stopping the spinner here matters, since no request is made and nothing else
                // would stop it.
                refreshLayout.setRefreshing(false);
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                return;
            }

            refreshLayout.setRefreshing(true);
            loadPage(1);
        }
    };

    private PaginationListener pageListener = new PaginationListener() {
        @Override
        public void onLoadNextPage(Pagination pagination) {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                return;
            }

            // When offline, nothing is requested and the snackbar is the only result.
            loadPage(pagination.getNextPage());
        }
    };

    private StatusClickListener statusListener = new StatusClickListener() {
        @Override
        public void onStatusClick(int status) {
            Intent intent;
            // status is the TradeStatus ordinal passed on by the adapter. NO_TRADE_URL opens the
            // trade URL screen, and every other status opens the statuses page in the web view.
            TradeStatus type = TradeStatus.values()[status];

            switch (type) {
                case NO_TRADE_URL:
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

    private Callback<PagedItems> responseCallback = new Callback<PagedItems>() {
        @Override
        public void onResponse(Call<PagedItems> call, Response<PagedItems> response) {
            // An answered call is not asked again in onStart.
            pendingCall = null;
            // When the fragment has no activity and is not added either, the answer is dropped
            // without touching any views.
            if (!isAttached()) {
                return;
            }

            // The loading indicators are cleared before the result is checked, so both success and
            // error end the loading state.
            UiUtils.hideProgressDialog(progressDialog);
            refreshLayout.setRefreshing(false);

            if (response.isSuccessful()) {
                if (refreshLayout.isRefreshing()) {
                    historyItems.clear();
                }

                // An empty first page hides the list; an empty later page leaves the pages shown.
                ArrayList<ChestEntry> list = response.body().items;

                if (list.size() == 0 && response.body().pagination.currentPage == 1) {
                    errorText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    errorText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    updateItems(list, response.body().pagination);
                }
            } else {
                // ApiError builds its message from the failed response, and that message is shown
                // in a red snackbar.
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getActivity(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<PagedItems> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart asks again.
            if (call.isCanceled()) {
                return;
            }
            // This line is reached only for calls that were not cancelled, so a cancelled call
            // stays in pendingCall for onStart to retry.
            pendingCall = null;
            if (!isAttached()) {
                return;
            }

            refreshLayout.setRefreshing(false);
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getActivity(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnswersEvents.sendViewEvent("Chest history");
        // Created here, so the list starts empty each time the activity is created.
        historyItems = new ArrayList<>();

        refreshLayout.setColorSchemeResources(R.color.timer_blue);
        refreshLayout.setOnRefreshListener(refreshListener);

        SpacingItemDecoration decorator = new SpacingItemDecoration(getActivity());
        // The adapter receives both listeners, so its binds can trigger page loads and its status
        // taps reach statusListener.
        adapter = new ChestHistoryAdapter(getActivity(), pageListener, statusListener);
        recyclerView.addItemDecoration(decorator);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
        } else {
            // The first page loads with the progress dialog shown. When offline, nothing loads
            // until a swipe refresh.
            UiUtils.showProgressDialog(progressDialog, false);
            loadPage(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pendingCall != null) {
            // Retrofit then reports onFailure with isCanceled true, which the callback ignores.
            pendingCall.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page that onStop cancelled before its answer came is asked again.
        if (pendingCall != null && pendingCall.isCanceled()) {
            // A Retrofit call can run only once, so a clone with the same request is sent instead.
            // On the first start the call is not cancelled, so nothing is sent again.
            pendingCall = pendingCall.clone();
            pendingCall.enqueue(responseCallback);
        }
    }

    private void bindViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.history_rl_root);
        recyclerView = (RecyclerView) view.findViewById(R.id.history_rv);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.history_swipe_refresh);
        // The progress dialog is built together with the view, before onActivityCreated shows it.
        progressDialog = new ProcessProgressDialog(getActivity());
        errorText = (TypefacedTextView) view.findViewById(R.id.history_tv_error);

        errorText.setText(getString(R.string.text_no_opened_chests));
    }

    private void loadPage(int page) {
        // Each request gets a new API object. The call is stored before it is queued so that
        // onStop can cancel it.
        pendingCall = new DotteryApi(getActivity()).getChestsHistory(page);
        pendingCall.enqueue(responseCallback);
    }

    private void updateItems(ArrayList<ChestEntry> items, Pagination pagination) {
        // An empty list is ignored: no rows change and the adapter keeps its earlier pagination.
        if (!items.isEmpty()) {
            // The first page replaces everything loaded before
            if (pagination.currentPage == 1) {
                historyItems.clear();
            }

            historyItems.addAll(items);
            // The adapter copies historyItems into its own list, so it sees the merged pages only
            // through this call.
            adapter.swapData(historyItems, pagination);
        }
    }

    private boolean isAttached() {
        return getActivity() != null || isAdded();
    }
}
