/*
 * Shows the screen listing ways to earn points (video ads, offer walls, share code, in-app
 * purchases, daily reward, Steam check), loaded from the server and displayed through
 * PointsAdapter. When a stored preference flag is set, onCreate hands off to
 * MorePointsActivity_New and finishes. Otherwise it sets up billing, and the setup outcome (or
 * missing Play services) triggers loadSections; with working billing, banner offers get prices
 * queried before they join the head of the list. Adapter clicks start ad, Steam id or purchase
 * flows, which return via onActivityResult or the billing listener and end in server calls. Their
 * callbacks show dialogs and add granted points to the locally stored balance shown in the header,
 * while onStop cancels calls held in fields and onStart re-sends a cancelled purchase grant.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.solrelix.dottery.android.AdManager;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.PurchaseManager;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.PointsValue;
import com.solrelix.dottery.android.api.model.more_points.BannerOffer;
import com.solrelix.dottery.android.api.model.more_points.OfferItem;
import com.solrelix.dottery.android.api.model.more_points.OfferList;
import com.solrelix.dottery.android.api.model.more_points.SteamIdActivity;
import com.solrelix.dottery.android.api.model.more_points.VideoOffer;
import com.solrelix.dottery.android.ui.get_points.ads.AdNetwork;
import com.solrelix.dottery.android.ui.get_points.ads.AdsActivity;
import com.solrelix.dottery.android.ui.get_points.more_points_new.MorePointsActivity_New;
import com.solrelix.dottery.android.ui.profile.EnterCodeActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.util.decoration.SpacingItemDecoration;
import com.solrelix.dottery.android.ui.util.purchase_utils.Purchase;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.util.ArrayList;
import java.util.Random;

import okhttp3.ResponseBody;

public class MorePointsActivity extends AppCompatActivity {

    /**
     * Request codes that tell the ad screen's result apart from the Steam id screen's result in
     * onActivityResult.
     */
    private static final int ADS_REQUEST = 201;
    private static final int STEAM_REQUEST = 202;
    private RelativeLayout rootLayout;
    private ProcessProgressDialog loadingDialog;
    private Call<ResponseBody> pointsCall;
    private Call<OfferList> sectionsCall;
    private TextView pointsText;
    private RecyclerView recyclerView;
    private PurchaseManager billingHelper;
    /**
     * Starts as SETUP_FAILED so that, until billing setup reports success (or when Play services
     * are missing and loadSections runs at once), sectionsCallback shows offers without prices.
     */
    private PurchaseManager.PurchaseStatus billingStatus = PurchaseManager.PurchaseStatus.SETUP_FAILED;
    /**
     * Purchase whose grant is pending on the server; purchaseCallback consumes it once the server
     * answers.
     */
    private Purchase pendingPurchase;
    private PointsAdapter adapter;
    /**
     * Assigned only in the SETUP_SUCCEEDED branch of sectionsCallback; onPriceAdded later inserts
     * the priced banners into its offers.
     */
    private OfferList sections;
    private Call<PointsValue> purchaseCall;
    private AdsWatchedDialog adsWatchedDialog;
    /**
     * Points of the video offer last clicked, shown and added locally when the server confirms the
     * watched ad.
     */
    private int pendingPoints = 1;
    private SteamSuccessDialog steamDialog;
    /**
     * Points text of the clicked Steam offer, kept while SteamIdActivity is open so the success
     * dialog can show it.
     */
    private String steamPoints;
    private Call<ResponseBody> steamCall;
    private AdManager adsManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Static, so it outlives a single instance of this screen; showRandomAd uses it to avoid
     * picking the same network twice in a row.
     */
    private static AdNetwork lastAdType;

    /**
     * Both setup outcomes load the sections; billingStatus is stored first because
     * sectionsCallback branches on it when the response arrives.
     */
    private PurchaseManager.PurchaseListener billingListener = new PurchaseManager.PurchaseListener() {
        @Override
        public void onStatusUpdated(PurchaseManager.PurchaseStatus status) {
            switch (status) {
                case SETUP_SUCCEEDED:
                    billingStatus = status;
                    //load offers and prices
                    loadSections();
                    break;

                case SETUP_FAILED:
                    billingStatus = status;
                    //load just offers
                    loadSections();
                    break;
            }
        }

        @Override
        public void onPurchased(Purchase purchase) {
            UiUtils.showProgressDialog(loadingDialog, false);
            // Sends the SKU and the purchase's original JSON to the server to grant points; the
            // purchase is kept so purchaseCallback can consume it afterwards.
            purchaseCall = new DotteryApi(getBaseContext()).buyProduct(
                    purchase.getSku(), purchase.getOriginalJson());
            purchaseCall.enqueue(purchaseCallback);
            pendingPurchase = purchase;
        }

        @Override
        public void onPriceAdded(ArrayList<BannerOffer> items) {
            // Priced banners go to index 0 so they sit above the other offers; this depends on
            // sections having been stored before queryInventory was called.
            sections.offers.addAll(0,items);
            adapter.swapData(sections.offers);
        }
    };
    private Callback<OfferList> sectionsCallback = new Callback<OfferList>() {
        @Override
        public void onResponse(Call<OfferList> call, Response<OfferList> response) {
            // Both the pull-to-refresh spinner and the loading dialog end here whatever the
            // outcome.
            swipeRefresh.setRefreshing(false);
            UiUtils.hideProgressDialog(loadingDialog);
            if (response.isSuccessful()) {
                switch (billingStatus) {
                    case SETUP_FAILED:
                        //load just offers without prices
                        response.body().offers.addAll(0, response.body().banners);
                        adapter.swapData(response.body().offers);
                        break;

                    case SETUP_SUCCEEDED:
                        sections = response.body();

                        // With no banners there is nothing to price, so offers show at once;
                        // otherwise the list waits for onPriceAdded.
                        if(response.body().banners.isEmpty()) {
                            adapter.swapData(response.body().offers);
                        }else {
                            //load product prices
                            billingHelper.queryInventory(response.body().banners);
                        }
                        break;
                }
            } else {
                ApiError apiError = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, apiError.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<OfferList> call, Throwable t) {
            swipeRefresh.setRefreshing(false);
            UiUtils.hideProgressDialog(loadingDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadSections();
        }
    };

    private Callback<PointsValue> purchaseCallback = new Callback<PointsValue>() {
        @Override
        public void onResponse(Call<PointsValue> call, Response<PointsValue> response) {
            // Cleared so onStart does not send this grant again.
            purchaseCall = null;
            UiUtils.hideProgressDialog(loadingDialog);
            // Consumed whether the server granted points or returned an error; only a transport
            // failure leaves it unconsumed.
            billingHelper.consumePurchase(pendingPurchase);
            if (response.isSuccessful()) {
                showResultDialog(getString(R.string.text_success_title),
                        getString(R.string.text_success_description), response.body().points);

                // Updates the stored balance and header without reloading from the server.
                addLocalPoints(response.body().points);

            } else {
                ApiError apiError = new ApiError(response);
                // Zero points for the failure dialog.
                showResultDialog(getString(R.string.text_points_fail), apiError.getMessage(), 0);
            }
        }

        @Override
        public void onFailure(Call<PointsValue> call, Throwable t) {
            // Cancelled by onStop: onStart asks again, and the loading dialog stays until then.
            if (call.isCanceled()) {
                return;
            }
            purchaseCall = null;
            UiUtils.hideProgressDialog(loadingDialog);
            showResultDialog(getString(R.string.text_connection_fail_title),
                    getString(R.string.text_connection_fail_description), 0);
        }
    };

    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close icon leaves with RESULT_CANCELED for the caller.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    private PointsAdapter.PointsAdapterListener itemListener = new PointsAdapter.PointsAdapterListener() {
        @Override
        public void onShowAdsClick(VideoOffer videoOffer) {
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                return;
            }

            // An offer with no ad networks cannot be played, so showRandomAd is never reached with
            // an empty list.
            if (videoOffer.ads.isEmpty()) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout,
                        R.string.text_video_ad_not_available_description, R.color.color_red);
                return;
            }
            // Kept for adsCallback, which shows and adds these points after the ad screen returns
            // and the server confirms.
            pendingPoints = videoOffer.points;
            Random random = new Random();
            showRandomAd(random, videoOffer.ads);
        }

        @Override
        public void onShareCodeClick() {
            Intent intent = new Intent(getBaseContext(), EnterCodeActivity.class);
            startActivity(intent);
        }

        @Override
        public void onOfferwallClick(OfferItem model) {
            Intent intent = new Intent(getBaseContext(), OfferWallsActivity.class);
            // The offer's sub-offers travel to OfferWallsActivity under the "offers" key.
            intent.putParcelableArrayListExtra("offers", model.subOffers);
            startActivity(intent);
        }

        @Override
        public void onBuyPoints(String productId) {
            // billingHelper is created only in the non-forwarding branch of onCreate.
            if (billingHelper != null) {
                billingHelper.buyItem(MorePointsActivity.this, productId);
            }
        }

        @Override
        public void onDailyClick() {
            // Finishes with RESULT_OK, leaving the daily reward to the caller.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onSteamClick(String points) {
            steamPoints = points;

            Intent intent = new Intent(getBaseContext(), SteamIdActivity.class);
            // The result returns as STEAM_REQUEST in onActivityResult.
            startActivityForResult(intent, STEAM_REQUEST);

        }
    };

    private Callback<ResponseBody> steamCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Skips UI work once the activity is finishing or has no base context.
            if (isUnavailable()) {
                return;
            }

            UiUtils.hideProgressDialog(loadingDialog);
            if (response.isSuccessful()) {
                // Uses the points kept by onSteamClick.
                steamDialog.setPoints(steamPoints);
                steamDialog.show(getSupportFragmentManager(), "SuccessSteamDialog");

            } else {
                ApiError apiError = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, apiError.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (isUnavailable()) {
                return;
            }

            UiUtils.hideProgressDialog(loadingDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };
    /**
     * Shared by the ads-watched and Steam success dialogs; closing either reloads the sections
     * behind the loading dialog, which sectionsCallback later hides.
     */
    private CloseListener dialogCallback = new CloseListener() {
        @Override
        public void onCloseClick() {
            UiUtils.showProgressDialog(loadingDialog, false);
            loadSections();
        }
    };
    private Callback<ResponseBody> adsCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (isUnavailable()) {
                return;
            }
            if (response.isSuccessful()) {
                adsWatchedDialog.setPoints(pendingPoints);

                adsWatchedDialog.show(getFragmentManager(), "ads_watched");
                addLocalPoints(pendingPoints);

                // Increase show ad counter and shows random ad if needed
                adsManager.showRandomAdIfNeededAndIncrementCounter();
            } else {
                UiUtils.hideProgressDialog(loadingDialog);
                ApiError apiError = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, apiError.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (isUnavailable()) {
                return;
            }
            // Logs the failure cause under the "AddPointForAdsCallback" tag before the user sees
            // the generic error.
            Log.d("AddPointForAdsCallback", "Unable to add points for watched ads", t);

            UiUtils.hideProgressDialog(loadingDialog);
            // Guards the snackbar, which needs a root view to attach to.
            if (rootLayout != null) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_more_points);

        // When this flag is set, nothing else is set up here: no adapter, billing or views are
        // bound before finish.
        if (PreferenceUtils.getBooleanProperty(this, R.string.is_payments_ab_testing_enabled)) {
            Intent intent = new Intent(this, MorePointsActivity_New.class);
            // The new screen's result goes to whoever started this one for a result.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);

            finish();
        } else {
            // Records a "Get more" view event.
            AnswersEvents.sendViewEvent("Get more");

            adsManager = new AdManager(this);
            adsWatchedDialog = new AdsWatchedDialog();
            adsWatchedDialog.setDialogCallback(dialogCallback);
            steamDialog = new SteamSuccessDialog();
            steamDialog.setSteamCallback(dialogCallback);
            loadingDialog = new ProcessProgressDialog(this);
            billingHelper = new PurchaseManager(this);
            bindViews();
            setupToolbar();

            adapter = new PointsAdapter(this);
            adapter.setListener(itemListener);

            SpacingItemDecoration decoration = new SpacingItemDecoration(this);
            recyclerView.addItemDecoration(decoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            // Shows the stored balance straight away, before any server call.
            pointsText.setText(String.valueOf(PreferenceUtils.getIntProperty(MorePointsActivity.this, R.string.user_points)));

            swipeRefresh.setOnRefreshListener(refreshListener);
            // With Play services, sections load only after billing setup reports through
            // billingListener; without them they load now with the default SETUP_FAILED status.
            if (billingHelper.isGooglePlayServicesAvailable()) {
                billingHelper.setup(billingListener);
            } else {
                loadSections();
            }
        }
    }

    /**
     * Looks up the views by id; onCreate calls it before the adapter and toolbar use them.
     */
    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_get_points_rl_root);
        pointsText = (TextView) findViewById(R.id.get_points_tv_points);
        recyclerView = (RecyclerView) findViewById(R.id.get_points_rv);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.get_points_swipe_container);
    }

    private void setupToolbar() {
        // The title is hidden and the close icon wired only when the support action bar was set.
        Toolbar toolbar = (Toolbar) findViewById(R.id.get_points_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_close);
            toolbar.setNavigationOnClickListener(navigationListener);
        }
    }

    /**
     * A purchase grant that onStop cancelled is asked for again, so the paid purchase is still
     * granted and consumed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Retrofit calls run once, so a cancelled call is cloned before being enqueued again.
        if (purchaseCall != null && purchaseCall.isCanceled()) {
            purchaseCall = purchaseCall.clone();
            purchaseCall.enqueue(purchaseCallback);
        }
    }

    @Override
    protected void onStop() {
        // Cancels every call held in a field; a cancelled purchase grant is caught by the
        // isCanceled check in purchaseCallback and re-sent by onStart.
        super.onStop();
        if (pointsCall != null) {
            pointsCall.cancel();
        }
        if (sectionsCall != null) {
            sectionsCall.cancel();
        }
        if (purchaseCall != null) {
            purchaseCall.cancel();
        }
        if (steamCall != null) {
            steamCall.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the loading dialog and releases the ad manager and billing helper; both are
        // null-checked because the forwarding branch of onCreate never creates them.
        super.onDestroy();
        UiUtils.hideProgressDialog(loadingDialog);

        if (adsManager != null) {
            adsManager.onActivityDestroyed();
        }

        if (billingHelper != null) {
            billingHelper.dispose();
        }
    }
    private void showResultDialog(String title, String description, int points) {
        // The points value is passed to the dialog; failure paths pass 0.
        PurchaseResultDialog dialog = PurchaseResultDialog.getInstance(title, description, points);
        dialog.show(getFragmentManager(), "ResultOfPurchaseDialog");
    }

    /**
     * With one type it is used directly and lastAdType is not updated; with more, it redraws until
     * the pick differs from lastAdType. For example, types [A, B] with lastAdType A: drawing index
     * 0 gives A, so it draws again; index 1 gives B, which is stored and launched. The full list
     * also goes to AdsActivity as "adTypes".
     */
    private void showRandomAd(Random random, ArrayList<AdNetwork> types) {
        AdNetwork type = types.get(0);
        if (types.size() > 1) {
            int index = random.nextInt(types.size());
            type = types.get(index);
            if (type == lastAdType) {
                showRandomAd(random, types);
                return;
            }
            lastAdType = type;
        }
        Intent intent = new Intent(getBaseContext(), AdsActivity.class);
        intent.putExtra("adType", type);
        intent.putExtra("adTypes", types);
        startActivityForResult(intent, ADS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees every result first; super runs only if the helper did not handle
        // it, and the ad and Steam handling below runs either way.
        if(billingHelper != null && billingHelper.getIabHelper() != null) {
            if (!billingHelper.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

        // A cancelled ad screen means no ad could be played, so the not-available dialog is shown.
        if (resultCode == RESULT_CANCELED && requestCode == ADS_REQUEST) {
            new VideoAdNotAvailableDialog().show(getFragmentManager(), "notAvailableDialog");
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADS_REQUEST:
                    if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                        UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                        return;
                    }
                    UiUtils.showProgressDialog(loadingDialog, false);
                    // Kept in a field so onStop can cancel it.
                    pointsCall = new DotteryApi(getBaseContext()).addPointForWatchedAds();
                    pointsCall.enqueue(adsCallback);
                    break;
                case STEAM_REQUEST:
                    if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                        UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                        return;
                    }
                    // SteamIdActivity returns the id as the "steamId" extra. The points kept from
                    // onSteamClick are the ones shown in the success dialog.
                    String steamId = data.getStringExtra("steamId");

                    UiUtils.showProgressDialog(loadingDialog, false);
                    // The check goes through steamCallback, which shows the success dialog with
                    // the kept points.
                    steamCall = new DotteryApi(getBaseContext()).checkSteamUsername(steamId);
                    steamCall.enqueue(steamCallback);

                    break;
            }
        }
    }


    /**
     * Stored in a field so onStop can cancel it; every load, refresh or dialog close goes through
     * sectionsCallback.
     */
    private void loadSections() {
        sectionsCall = new DotteryApi(getBaseContext()).getMorePointsSections();

        sectionsCall.enqueue(sectionsCallback);
    }

    /**
     * Adds to the stored balance and shows the stored value again, e.g. a stored 120 plus 5 writes
     * 125 and displays "125".
     */
    private void addLocalPoints(int points) {
        int oldPoints = PreferenceUtils.getIntProperty(getBaseContext(), R.string.user_points);
        PreferenceUtils.setIntProperty(getBaseContext(), R.string.user_points, oldPoints + points);

        pointsText.setText(String.valueOf(PreferenceUtils.getIntProperty(getBaseContext(), R.string.user_points)));
    }

    /**
     * Tells the network callbacks to skip UI updates once the activity is finishing or has no base
     * context.
     */
    private boolean isUnavailable() {
        return getBaseContext() == null || isFinishing();
    }
}
