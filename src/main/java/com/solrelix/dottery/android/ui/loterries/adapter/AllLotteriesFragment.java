/*
 * Shows the paged list of all lotteries. getAllLotteries asks for page 0 at start and on each
 * swipe refresh, and for the next page when the adapter's pagination listener asks. Each answer is
 * added to the lotteries list, which a refresh answer first empties, and the list goes to
 * LotteryListAdapter with its pagination. Applying from a row posts applyLottery, then updates
 * that row, reports the new level and asks for an interstitial; a lack of points opens the
 * not-enough-points dialog instead. onStop cancels the pending calls, and onStart sends a
 * cancelled page request again.
 */
package com.solrelix.dottery.android.ui.loterries.adapter;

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
import com.solrelix.dottery.android.api.model.AllLotteriesResponse;
import com.solrelix.dottery.android.api.model.ApplyLotteryResponse;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.ui.AdShowListener;
import com.solrelix.dottery.android.ui.ItemSelectListener;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.PaginationListener;
import com.solrelix.dottery.android.model.Pagination;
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

/**
 * The daily lotteries open to everyone: paged with swipe-to-refresh, applied to or raised from
 * their rows. It shares the my-lotteries screen layout.
 */
public class AllLotteriesFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout rootLayout, placeholderContainer;
    private TextView errorText;
    private RecyclerView recyclerView;
    private LoadingDataProgress progressBar;
    private ProgressDialog progressDialog;
    private LotteryListAdapter adapter;
    /**
     * The rows shown, owned here and handed to the adapter on every answer; pages build up in the
     * order their answers arrive.
     */
    private final ArrayList<Lottery> lotteries = new ArrayList<>();
    /**
     * The page request in flight, set to null once answered. It is kept after a cancel so that
     * onStart can clone it.
     */
    private Call<AllLotteriesResponse> lotteriesCall;
    /**
     * The latest apply request, kept only so that onStop can cancel it.
     */
    private Call<ApplyLotteryResponse> applyCall;
    /** The request of the last swipe refresh: its page replaces the list, other pages add to it. */
    private Call<AllLotteriesResponse> refreshCall;
    /**
     * The adapter position of the row whose apply is in flight; the apply answer updates that row.
     */
    private int pendingPosition;
    /**
     * Set by the host; when null, a successful apply shows no ad.
     */
    private AdShowListener interstitialListener;
    /**
     * Set by the host; when null, the new level after an apply is not reported.
     */
    private MainActivity.XpIncreasedCallback xpListener;

    public AllLotteriesFragment() {
    }

    public void setInterstitialCallback(AdShowListener listener) {
        interstitialListener = listener;
    }

    public void setXpIncreasedCallback(MainActivity.XpIncreasedCallback callback) {
        xpListener = callback;
    }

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
        ScreenAnalytics.sendScreenAnalytics(getActivity().getApplication(),
                AllLotteriesFragment.class.getSimpleName(), null);
        AnswersEvents.sendViewEvent("Daily lotteries");

        // Shown while an apply is in flight and hidden by applyCallback.
        progressDialog = new ProcessProgressDialog(getActivity());
        refreshLayout.setColorSchemeResources(R.color.timer_blue);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The adapter calls back for a row tap, for the next page and for an apply.
        adapter = new LotteryListAdapter(getActivity(), selectListener, loadNextPageListener, applyListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity()));
        recyclerView.setAdapter(adapter);

        // Offline, the error placeholder shows and nothing is requested; a swipe refresh is then
        // the way to load.
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            showError(getString(R.string.error_no_internet_connection));
        } else {
            // The placeholder and spinner cover the list until the first page answers.
            placeholderContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            // Paging starts at page 0; later pages come from the adapter's pagination.
            loadLotteries(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After cancel, Retrofit reports onFailure with isCanceled true, and lotteriesCallback
        // ignores that.
        if (lotteriesCall != null) lotteriesCall.cancel();
        if (applyCall != null) applyCall.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page that onStop cancelled before its answer came is asked again, a refresh as a refresh.
        if (lotteriesCall != null && lotteriesCall.isCanceled()) {
            // A Retrofit Call can run only once, so the cancelled one is cloned to send the same
            // request again.
            lotteriesCall = lotteriesCall.clone();
            // The clone is a new object, so refreshCall is moved to it; otherwise its answer would
            // fail the identity check in onResponse and be added to the list instead of replacing
            // it.
            if (refreshCall != null && refreshCall.isCanceled()) refreshCall = lotteriesCall;
            lotteriesCall.enqueue(lotteriesCallback);
        }
    }

    private void loadLotteries(int page) {
        // A new DotteryApi is built per request, so the call carries the token stored at this
        // moment.
        lotteriesCall = new DotteryApi(getActivity()).getAllLotteries(page);
        lotteriesCall.enqueue(lotteriesCallback);
    }

    /**
     * Swaps the spinner in the placeholder for the message.
     */
    private void showError(String error) {
        errorText.setText(error);
        placeholderContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
    }

    private Callback<AllLotteriesResponse> lotteriesCallback = new Callback<AllLotteriesResponse>() {
        @Override
        public void onResponse(Call<AllLotteriesResponse> call, Response<AllLotteriesResponse> response) {
            // Cleared first, so onStart has nothing to send again once any answer has arrived,
            // even if the fragment is gone.
            lotteriesCall = null;
            // After the fragment is detached its views and activity may be gone, so nothing is
            // touched.
            if (!isAdded()) return;
            refreshLayout.setRefreshing(false);
            if (response.isSuccessful()) {
                // An identity check: only the answer to the latest refresh empties the list. For
                // example, with pages 0 and 1 shown, a refresh answer of 10 rows leaves exactly
                // those 10 rows, while a page-2 answer is added after the old rows.
                if (call == refreshCall) {
                    lotteries.clear();
                    refreshCall = null;
                }
                lotteries.addAll(response.body().lotteries);
                // Even when the list is empty, the adapter still gets it with the pagination, and
                // the no-lotteries message then covers it.
                if (lotteries.isEmpty()) {
                    adapter.setData(lotteries, response.body().pagination);
                    showError(getString(R.string.error_no_available_lotteries));
                } else {
                    placeholderContainer.setVisibility(View.GONE);
                    adapter.setData(lotteries, response.body().pagination);
                }
            } else {
                // ApiError is built from the failed response, and its message shows both as a
                // snackbar and in the placeholder.
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getActivity(), rootLayout, error.getMessage(), R.color.color_red);
                showError(error.getMessage());
            }
        }

        @Override
        public void onFailure(Call<AllLotteriesResponse> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart asks again.
            if (call.isCanceled()) return;
            // Cleared only after the cancelled case has returned, so a call cancelled in onStop
            // stays here for onStart to clone.
            lotteriesCall = null;
            if (!isAdded()) return;
            refreshLayout.setRefreshing(false);
            // Any failure other than a cancel, such as a dropped connection, shows the generic
            // internal-error text.
            UiUtils.showSnackbar(getActivity(), rootLayout, R.string.text_internal_error, R.color.color_red);
            showError(getString(R.string.text_internal_error));
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offline, the spinner stops at once and the list stays as it is.
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                refreshLayout.setRefreshing(false);
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                loadLotteries(0);
                // Set after the enqueue but still before any answer: answers are posted to the
                // main thread, and this listener is running on it.
                refreshCall = lotteriesCall;
            }
        }
    };

    private PaginationListener loadNextPageListener = new PaginationListener() {
        @Override
        public void onLoadNextPage(Pagination pagination) {
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                UiUtils.showSnackbar(getActivity(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                // Asks for the page after the last one loaded, as the adapter's pagination reports
                // it; offline, only a snackbar shows.
                loadLotteries(pagination.getNextPage());
            }
        }
    };

    private ItemSelectListener selectListener = new ItemSelectListener() {
        @Override
        public void onSelected(int lotteryId, String lotteryName) {
            Intent intent = new Intent(getActivity(), LotteryDetailsActivity.class);
            // The ordinal of ALL_LOTTERIES tells the details screen which list opened it.
            intent.putExtra("screenOrdinal", AnswersEvents.LotteryListType.ALL_LOTTERIES.ordinal());
            intent.putExtra("lotteryName", lotteryName);
            intent.putExtra("lotteryId", lotteryId);
            // 579 makes MainActivity refresh its level bar when the details screen returns.
            getActivity().startActivityForResult(intent, 579);
        }
    };

    private OnLotteryAppliedListener applyListener = new OnLotteryAppliedListener() {
        @Override
        public void onApplied(int id, int position) {
            // Covers the screen with the progress dialog until applyCallback hides it.
            UiUtils.showProgressDialog(progressDialog, false);
            pendingPosition = position;
            // Overwrites applyCall, so onStop cancels only the latest apply.
            applyCall = new DotteryApi(getActivity()).applyLottery(id);
            applyCall.enqueue(applyCallback);
        }
    };

    private Callback<ApplyLotteryResponse> applyCallback = new Callback<ApplyLotteryResponse>() {
        @Override
        public void onResponse(Call<ApplyLotteryResponse> call, Response<ApplyLotteryResponse> response) {
            if (!isAdded()) return;
            // Hidden first on every answer, success or error.
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                // Replaces the row at pendingPosition with the lottery from the answer.
                adapter.updateLottery(response.body().lottery, pendingPosition);
                if (xpListener != null) xpListener.onXpIncreased(response.body().level);
                // Each successful apply asks the host to show an interstitial.
                if (interstitialListener != null) interstitialListener.onShowAd();
                return;
            }
            ApiError error = new ApiError(response);
            switch (error.getErrorType()) {
                // NO_POINTS opens a dialog whose get-more action starts MorePointsActivity; every
                // other error type shows its message in a snackbar.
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

        @Override
        public void onFailure(Call<ApplyLotteryResponse> call, Throwable t) {
            if (!isAdded()) return;
            // A transport failure hides the dialog and reports the generic error, with no retry.
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getActivity(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    private NotEnoughPointsDialog.GetMoreListener morePointsListener = new NotEnoughPointsDialog.GetMoreListener() {
        @Override
        public void getMorePoints() {
            // Started from this fragment, so the points screen opens on top of the host activity.
            startActivity(new Intent(getActivity(), MorePointsActivity.class));
        }
    };
}
