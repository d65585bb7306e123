/*
 * Shows the pages of finished lotteries in a pull-to-refresh list and opens a lottery's details
 * when a row is tapped. The first page is requested once the activity exists. Each successful
 * answer is appended to one list that the adapter shares, and the adapter's binding calls
 * loadMoreListener to fetch the following pages. Only one request is tracked, in call: onStop
 * cancels it and onStart sends a clone, while reloadCall marks the refresh request whose success
 * replaces the list instead of extending it. A placeholder area shows a progress bar or an error
 * text when there is nothing to list.
 */
package com.solrelix.dottery.android.ui.loterries.finished;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.FinishedLotteriesResponse;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.ItemSelectListener;
import com.solrelix.dottery.android.ui.PaginationListener;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.util.decoration.SpacingItemDecoration;
import com.solrelix.dottery.android.ui.widget.LoadingDataProgress;

import java.util.ArrayList;

public class FinishedLotteriesFragment extends Fragment {

    private RelativeLayout rootLayout;
    private RelativeLayout placeholderContainer;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView errorText;
    private LoadingDataProgress progressBar;

    // Member variables
    private ArrayList<Lottery> lotteries;
    /**
     * The latest started request, or null once it has been answered or has failed; kept so the
     * lifecycle methods can cancel it and send it again.
     */
    private Call<FinishedLotteriesResponse> call;
    private FinishedLotteriesAdapter adapter;

    /**
     * The request of the last pull to refresh. Its successful response replaces the list instead
     * of adding to it, so the old rows stay on screen until new data arrives; answers to other
     * pages add to the list.
     */
    private Call<FinishedLotteriesResponse> reloadCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_finished_lotteries,
                container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.finished_lotteries_swipe_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.finished_lotteries_rv);
        rootLayout = (RelativeLayout) view.findViewById(R.id.finished_lotteries_ll_root);
        errorText = (TextView) view.findViewById(R.id.finished_lotteries_tv_error);
        progressBar = (LoadingDataProgress) view.findViewById(R.id.finished_lotteries_progress_bar);
        placeholderContainer = (RelativeLayout) view.findViewById(R.id.finished_lotteries_rl_placeholder_container);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        trackScreen();
        // Created once and passed to the adapter by reference in showLotteries, so later clear and
        // addAll calls change the adapter's data too.
        lotteries = new ArrayList<>();

        refreshLayout.setColorSchemeResources(R.color.timer_blue);
        refreshLayout.setOnRefreshListener(refreshListener);

        adapter = new FinishedLotteriesAdapter(getActivity(), selectionListener, loadMoreListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        // Without a connection no request is made, and the error stays until a pull to refresh
        // succeeds.
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            showError(getString(R.string.error_no_internet_connection));
        } else {
            showLoading();
            loadPage(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (call != null) {
            // Cancelling makes Retrofit report onFailure with isCanceled true, which the callback
            // ignores, so no error shows while the screen is hidden.
            call.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page that onStop cancelled before its answer came is asked again, a refresh as a
        // refresh.
        if (call != null && call.isCanceled()) {
            // A Retrofit call can run only once, so the same request is sent again as a clone.
            call = call.clone();
            // The clone is a new object, so reloadCall must point to it; otherwise the identity
            // check in onResponse would miss it and the answer would be appended to the old rows
            // instead of replacing them.
            if (reloadCall != null && reloadCall.isCanceled()) {
                reloadCall = call;
            }
            call.enqueue(responseCallback);
        }
    }

    private void trackScreen() {
        AnswersEvents.sendViewEvent("Winners page");
        ScreenAnalytics.sendScreenAnalytics(getActivity().getApplication(),
                FinishedLotteriesFragment.class.getSimpleName(), null);
    }

    private void loadPage(int page) {
        // Overwrites call with the new request. Every request shares responseCallback, so
        // refreshes and later pages are told apart only through reloadCall.
        call = new DotteryApi(getActivity()).getFinishedLotteries(page);
        call.enqueue(responseCallback);
    }

    private void showLoading() {
        placeholderContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }

    private void showError(String text) {
        errorText.setText(text);
        placeholderContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    private void showLotteries(ArrayList<Lottery> lotteries, Pagination pagination) {
        this.lotteries.addAll(lotteries);
        // Counts the combined list, so an empty later page keeps the rows already shown.
        boolean hasContent = this.lotteries.size() > 0;
        if (hasContent) {
            placeholderContainer.setVisibility(View.GONE);
            adapter.setData(this.lotteries, pagination);
        } else {
            // The adapter shares the list, so it is told that the list is empty.
            adapter.setData(this.lotteries, pagination);
            showError(getString(R.string.error_no_available_lotteries));
        }
    }

    private Callback<FinishedLotteriesResponse> responseCallback = new Callback<FinishedLotteriesResponse>() {
        @Override
        public void onResponse(Call<FinishedLotteriesResponse> call, Response<FinishedLotteriesResponse> response) {
            // An answered call is not asked again in onStart.
            FinishedLotteriesFragment.this.call = null;
            // The answer can arrive after the fragment is detached; getActivity would then return
            // null, so the views are left alone.
            if(isAdded()) {
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    // The list is cleared only when the refresh's own request succeeds. On failure,
                    // the earlier rows stay in memory, and later pages add to them.
                    if (call == reloadCall) {
                        // call here is the callback's parameter, which shadows the field, and it
                        // matches the refresh request by identity, including a clone sent by
                        // onStart after reloadCall was moved to it.
                        lotteries.clear();
                        reloadCall = null;
                    }
                    showLotteries(response.body().lotteries, response.body().pagination);
                } else {
                    // A non-success HTTP status becomes one message, shown briefly as a snackbar
                    // and kept in the placeholder's error text.
                    ApiError error = new ApiError(response);
                    UiUtils.showSnackbar(getActivity(), rootLayout, error.getMessage(), R.color.color_red);
                    showError(error.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Call<FinishedLotteriesResponse> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart asks again.
            if (call.isCanceled()) {
                return;
            }
            // Cleared only after the cancel check, so a call cancelled by onStop stays in the
            // field for onStart to send again.
            FinishedLotteriesFragment.this.call = null;
            if(isAdded()) {
                refreshLayout.setRefreshing(false);
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.text_internal_error, R.color.color_red);
                showError(getString(R.string.text_internal_error));
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                // Stops the spinner at once, because no request will end it.
                refreshLayout.setRefreshing(false);
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                loadPage(0);
                // Set after loadPage so that it refers to the request just started; the list is
                // cleared only when this request succeeds.
                reloadCall = call;
            }
        }
    };

    private ItemSelectListener selectionListener = new ItemSelectListener() {
        @Override
        public void onSelected(int id, String name) {
            Intent intent = new Intent(getActivity(), LotteryDetailsActivity.class);
            // Passes which list the lottery came from, as a LotteryListType ordinal, along with
            // its name and id.
            intent.putExtra("screenOrdinal", AnswersEvents.LotteryListType.WINNERS_LOTTERIES.ordinal());
            intent.putExtra("lotteryName", name);
            intent.putExtra("lotteryId", id);
            startActivity(intent);
        }
    };

    private PaginationListener loadMoreListener = new PaginationListener() {
        @Override
        public void onLoadNextPage(Pagination pagination) {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                // Offline, no request is made; a later bind that qualifies calls this listener
                // again.
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                // getNextPage supplies the page number, and showLotteries appends the answer to
                // the rows already loaded.
                loadPage(pagination.getNextPage());
            }
        }
    };
}
