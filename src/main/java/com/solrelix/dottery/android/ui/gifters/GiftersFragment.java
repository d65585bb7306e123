/*
 * Loads and shows the gifter ranking for one GiftersFilter. newInstance stores the filter's
 * ordinal in the arguments, and onActivityCreated turns it back into the filter, sets the header,
 * builds the list and starts the first load. loadGifters checks the network and sends a request
 * whose callback fills the adapter or shows an error; pull-to-refresh runs the same load. The
 * pending request lives in gifterCall: onStop cancels it, onStart reloads it if cancelled, and the
 * callback clears it once answered.
 */
package com.solrelix.dottery.android.ui.gifters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.RewardList;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

public class GiftersFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView headerView;
    private TextView errorView;
    private LinearLayout rootLayout;
    private SwipeRefreshLayout swipeRefresh;

    private GifterAdapter gifterAdapter;
    private GiftersFilter filter;
    private ProcessProgressDialog progressDialog;

    private Call<RewardList> gifterCall;

    public static GiftersFragment newInstance(GiftersFilter filterType) {
        GiftersFragment fragment = new GiftersFragment();
        Bundle args = new Bundle();
        // The ordinal is read back through GiftersFilter.values(), so the constants' order must
        // stay fixed for saved arguments to map to the same filter; for example, 1 means MONTH.
        args.putInt("filterType", filterType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gifters, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gifters_rv);
        headerView = (TextView) rootView.findViewById(R.id.gifters_tv_header);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.gifters_ll_root);
        errorView = (TextView) rootView.findViewById(R.id.gifters_tv_error);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.gifters_swipe_refresh);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        filter = GiftersFilter.values()[getArguments().getInt("filterType")];
        headerView.setText(getString(filter.getTabHeader()));
        // Each page has its own progress dialog bound to the hosting activity.
        progressDialog = new ProcessProgressDialog(getActivity());
        swipeRefresh.setOnRefreshListener(refreshListener);
        setupRecycler();
        loadGifters();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (gifterCall != null) {
            gifterCall.cancel();
        }
    }

    /**
     * A request that onStop cancelled before its answer came is asked again.
     */
    @Override
    public void onStart() {
        super.onStart();
        // At the first start, the call sent from onActivityCreated is pending and not cancelled,
        // so no second load is sent.
        if (gifterCall != null && gifterCall.isCanceled()) {
            loadGifters();
        }
    }

    private void setupRecycler() {
        gifterAdapter = new GifterAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Dividers start at the participant_divider_margin_left inset, in pixels, and run to the
        // list's right padding.
        int dividerMargin = getResources().getDimensionPixelSize(R.dimen.participant_divider_margin_left);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), dividerMargin);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(gifterAdapter);
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadGifters();
        }
    };

    private void loadGifters() {
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            // Stops the pull-to-refresh spinner, since no request will end it.
            swipeRefresh.setRefreshing(false);
            UiUtils.showSnackbar(getActivity(),
                    rootLayout,
                    getString(R.string.error_no_internet_connection),
                    R.color.color_red);
        } else {
            // The progress dialog and refresh spinner stay until the callback ends them.
            UiUtils.showProgressDialog(progressDialog,false);
            // WEEK and MONTH pass 7 and 30; ALL passes null.
            gifterCall = new DotteryApi(getActivity()).getGifters(filter.getDaysPastCount());
            gifterCall.enqueue(gifterCallback);
        }
    }

    private Callback<RewardList> gifterCallback = new Callback<RewardList>() {
        @Override
        public void onResponse(Call<RewardList> call, Response<RewardList> response) {
            // An answered call is not asked again in onStart.
            gifterCall = null;
            // The fragment may have been detached while the request ran, so its views and
            // getString are not touched then.
            if (isAdded()) {
                UiUtils.hideProgressDialog(progressDialog);
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // An empty result shows the no-gifters text, and the adapter keeps whatever
                    // rows it showed before.
                    if (response.body().rewards.isEmpty()) {
                        showError(getString(R.string.error_no_gifters));
                    } else {
                        // Clears error text left by an earlier empty or failed load.
                        hideError();
                        gifterAdapter.swapData(response.body().rewards);
                    }
                } else {
                    // A failed answer is reported twice: as a red snackbar and as the page's error
                    // text.
                    ApiError apiError = new ApiError(response);
                    UiUtils.showSnackbar(getActivity(), rootLayout,
                            apiError.getMessage(),
                            R.color.color_red);
                    showError(apiError.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Call<RewardList> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart asks again.
            if (call.isCanceled()) {
                return;
            }
            // Any other failure also ends the request, so onStart will not repeat it.
            gifterCall = null;
            if (isAdded()) {
                swipeRefresh.setRefreshing(false);
                UiUtils.hideProgressDialog(progressDialog);
                UiUtils.showSnackbar(getActivity(), rootLayout,
                        R.string.text_internal_error,
                        R.color.color_red);
            }
        }
    };

    private void showError(String error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        errorView.setVisibility(View.GONE);
    }
}
