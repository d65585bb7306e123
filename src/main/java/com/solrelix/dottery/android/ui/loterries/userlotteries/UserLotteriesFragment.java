/*
 * Shows the user's lotteries as a paged list that can be refreshed by swiping, and sends join
 * requests for them. Each page comes from a Retrofit call that reports to one shared callback.
 * Pages are appended to the fragment's lotteries list, which is the same object the adapter holds.
 * The answer to the last swipe refresh clears that list first. userLotteriesCall holds the latest
 * unanswered page request, so onStop can cancel it and onStart can send a clone, while refreshCall
 * marks which call is a refresh. Join requests remember the tapped row in pendingPosition and
 * patch that row when the answer arrives.
 */
package com.solrelix.dottery.android.ui.loterries.userlotteries;

import android.app.ProgressDialog;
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
import com.solrelix.dottery.android.api.model.ApplyLotteryResponse;
import com.solrelix.dottery.android.api.model.UserLotteriesResponse;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.AdShowListener;
import com.solrelix.dottery.android.ui.ItemSelectListener;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.PaginationListener;
import com.solrelix.dottery.android.ui.get_points.MorePointsActivity;
import com.solrelix.dottery.android.ui.get_points.NotEnoughPointsDialog;
import com.solrelix.dottery.android.ui.loterries.OnLotteryAppliedListener;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.util.decoration.SpacingItemDecoration;
import com.solrelix.dottery.android.ui.widget.LoadingDataProgress;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.util.ArrayList;

public class UserLotteriesFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout rootLayout, placeholderContainer;
    private LotteriesAdapter adapter;
    private TextView errorText;
    private RecyclerView recyclerView;
    private LoadingDataProgress progressBar;
    private ProgressDialog progressDialog;
    private ArrayList<Lottery> lotteries;
    /**
     * Latest page request. It is set to null when answered and left unchanged when cancelled, so
     * onStart can tell that it needs sending again.
     */
    private Call<UserLotteriesResponse> userLotteriesCall;
    private Call<ApplyLotteryResponse> applyCall;
    /**
     * The request of the last swipe refresh. Its successful page replaces the list instead of
     * adding to it; a failed refresh leaves the list to the pages that follow.
     */
    private Call<UserLotteriesResponse> refreshCall;
    private AdShowListener interstitialListener;
    /**
     * Adapter position of the row whose join request is pending. A second tap before the first
     * answer replaces it.
     */
    private int pendingPosition;
    private MainActivity.XpIncreasedCallback xpListener;


    /**
     * Only finds the views. The adapter and the first request are set up in onActivityCreated,
     * which relies on these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_lotteries, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.user_lotteries_swipe_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.user_lotteries_rv);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.user_lotteries_ll_root);
        errorText = (TextView) rootView.findViewById(R.id.user_lotteries_tv_error);
        progressBar = (LoadingDataProgress) rootView.findViewById(R.id.user_lotteries_progress_bar);
        placeholderContainer = (RelativeLayout) rootView.findViewById(R.id.user_lotteries_rl_placeholder_container);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        trackScreen();

        // Created before the adapter, which later receives this same object through setLotteries.
        lotteries = new ArrayList<>();
        progressDialog = new ProcessProgressDialog(getActivity());
        refreshLayout.setColorSchemeResources(R.color.timer_blue);
        refreshLayout.setOnRefreshListener(refreshListener);
        adapter = new LotteriesAdapter(getActivity(), selectListener, applyListener, loadNextPageListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        // Without a network the first page is not requested, and the error placeholder stays until
        // a swipe refresh succeeds.
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            showError(getString(R.string.error_no_internet_connection));
        } else {
            showLoading();
            loadLotteries(0);
        }
    }


    @Override
    public void onStop() {
        // Cancels both pending requests so that no answer is handled while stopped. onStart sends
        // only the page request again.
        super.onStop();
        if (userLotteriesCall != null) {
            userLotteriesCall.cancel();
        }
        if (applyCall != null) {
            applyCall.cancel();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // A page that onStop cancelled before its answer came is asked again, a refresh as a
        // refresh.
        if (userLotteriesCall != null && userLotteriesCall.isCanceled()) {
            // A Retrofit call runs once, so a clone carrying the same request is sent instead. If
            // the refresh marker was the cancelled call, it moves to the clone so that the
            // identity test in onResponse still treats the answer as a refresh.
            userLotteriesCall = userLotteriesCall.clone();
            if (refreshCall != null && refreshCall.isCanceled()) {
                refreshCall = userLotteriesCall;
            }
            userLotteriesCall.enqueue(userLotteriesCallback);
        }
    }


    private void trackScreen() {
        ScreenAnalytics.sendScreenAnalytics(getActivity().getApplication(),
                UserLotteriesFragment.class.getSimpleName(), null);
        AnswersEvents.sendViewEvent("My lotteries");
    }


    public void setInterstitialCallback(AdShowListener listener) {
        interstitialListener = listener;
    }


    private Callback<UserLotteriesResponse> userLotteriesCallback = new Callback<UserLotteriesResponse>() {
        @Override
        public void onResponse(Call<UserLotteriesResponse> call, Response<UserLotteriesResponse> response) {
            // An answered call is not asked again in onStart.
            userLotteriesCall = null;
            if (UserLotteriesFragment.this.isAdded()) {
                // Every answer stops the refresh spinner, including answers to ordinary page
                // loads.
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    // Only the answer to the refresh call itself clears the list, so a refresh
                    // replaces the shown rows while other pages are appended. Clearing refreshCall
                    // stops a later page from being taken for it.
                    if (call == refreshCall) {
                        lotteries.clear();
                        refreshCall = null;
                    }
                    showLotteries(response.body().lotteries, response.body().pagination);
                } else {
                    // A server error leaves the current rows in the adapter but shows the error
                    // placeholder along with a snackbar.
                    ApiError error = new ApiError(response);
                    UiUtils.showSnackbar(getActivity(), rootLayout, error.getMessage(), R.color.color_red);
                    showError(error.getMessage());
                }
            }
        }


        @Override
        public void onFailure(Call<UserLotteriesResponse> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart asks again.
            if (call.isCanceled()) {
                return;
            }
            userLotteriesCall = null;
            // Shows the generic error both as a snackbar and in the placeholder.
            if (UserLotteriesFragment.this.isAdded()) {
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
                refreshLayout.setRefreshing(false);
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                loadLotteries(0);
                // Must come after loadLotteries, which creates the new call. Retrofit on Android
                // delivers callbacks on the main thread, so this assignment is in place before the
                // answer is handled.
                refreshCall = userLotteriesCall;
            }
        }
    };


    /**
     * Each request replaces userLotteriesCall, which is the only page request that onStop cancels
     * and onStart sends again.
     */
    private void loadLotteries(int page) {
        userLotteriesCall = new DotteryApi(getActivity()).getUserLotteries(page);
        userLotteriesCall.enqueue(userLotteriesCallback);
    }


    /**
     * Shows the placeholder with its spinner, used only before the first page.
     */
    private void showLoading() {
        placeholderContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }


    /**
     * Shows the message in the placeholder and hides the spinner. The rows under it are not
     * cleared.
     */
    private void showError(String error) {
        errorText.setText(error);
        placeholderContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }


    /**
     * Appends before deciding. For example, a first page with zero lotteries leaves the total at 0
     * and shows the no-lotteries message. An empty later page keeps the earlier rows showing.
     */
    private void showLotteries(ArrayList<Lottery> lotteries, Pagination pagination) {
        this.lotteries.addAll(lotteries);
        boolean showLottery = this.lotteries.size() > 0;
        if (!showLottery) {
            // The adapter shares the list, so it is told that the list is empty.
            adapter.setLotteries(this.lotteries, pagination);
            showError(getString(R.string.error_no_available_lotteries));
        } else {
            placeholderContainer.setVisibility(View.GONE);
            adapter.setLotteries(this.lotteries, pagination);
        }
    }


    private ItemSelectListener selectListener = new ItemSelectListener() {
        @Override
        public void onSelected(int lotteryId, String lotteryName) {
            Intent intent = new Intent(getActivity(), LotteryDetailsActivity.class);
            intent.putExtra("screenOrdinal", AnswersEvents.LotteryListType.MY_LOTTERIES.ordinal());
            intent.putExtra("lotteryName", lotteryName);
            intent.putExtra("lotteryId", lotteryId);
            // Started through the activity, so the result for request code 579 goes to the
            // activity rather than to this fragment.
            getActivity().startActivityForResult(intent, 579);
        }
    };


    private OnLotteryAppliedListener applyListener = new OnLotteryAppliedListener() {
        @Override
        public void onApplied(int id, int position) {
            // Shows the progress dialog, which applyCallback hides on either an answer or a
            // failure.
            UiUtils.showProgressDialog(progressDialog, false);
            pendingPosition = position;
            applyCall = new DotteryApi(getActivity()).applyLottery(id);
            applyCall.enqueue(applyCallback);
        }
    };


    private PaginationListener loadNextPageListener = new PaginationListener() {
        @Override
        public void onLoadNextPage(Pagination pagination) {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                // The next page number comes from the Pagination last passed to the adapter.
                // Without a network the request is skipped, and the adapter asks again on a later
                // bind near the end.
                loadLotteries(pagination.getNextPage());
            }
        }
    };


    private Callback<ApplyLotteryResponse> applyCallback = new Callback<ApplyLotteryResponse>() {
        @Override
        public void onResponse(Call<ApplyLotteryResponse> call, Response<ApplyLotteryResponse> response) {
            if (isAdded()) {
                UiUtils.hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    Lottery updatedLottery = response.body().lottery;
                    // Patches the row at pendingPosition with the server's fresh counts, then
                    // reports the new level, then asks for an interstitial ad.
                    adapter.updateLottery(updatedLottery, pendingPosition);
                    if (xpListener != null) {
                        xpListener.onXpIncreased(response.body().level);
                    }
                    if (interstitialListener != null) {
                        interstitialListener.onShowAd();
                    }

                } else {
                    ApiError error = new ApiError(response);
                    // Running out of points opens a dialog that leads to the points screen. Every
                    // other error becomes a snackbar.
                    switch (error.getErrorType()) {
                        case NO_POINTS:
                            NotEnoughPointsDialog dialog = new NotEnoughPointsDialog();
                            dialog.setOnGetMoreListener(morePointsListener);
                            dialog.show(getFragmentManager(), "get_more_points");
                            break;
                        default:
                            UiUtils.showSnackbar(getActivity(), rootLayout, error.getMessage(), R.color.color_red);
                            break;
                    }
                }
            }
        }


        @Override
        public void onFailure(Call<ApplyLotteryResponse> call, Throwable t) {
            if (isAdded()) {
                // A transport failure hides the dialog and shows a generic error. The row keeps
                // its previous state.
                UiUtils.hideProgressDialog(progressDialog);
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.text_internal_error, R.color.color_red);
            }
        }
    };


    private NotEnoughPointsDialog.GetMoreListener morePointsListener = new NotEnoughPointsDialog.GetMoreListener() {
        @Override
        public void getMorePoints() {
            Intent intent = new Intent(getActivity(), MorePointsActivity.class);
            startActivity(intent);
        }
    };


    /**
     * The callback gets the level from each successful join answer, and null turns that off.
     */
    public void setXpIncreasedCallback(MainActivity.XpIncreasedCallback callback) {
        xpListener = callback;
    }
}
