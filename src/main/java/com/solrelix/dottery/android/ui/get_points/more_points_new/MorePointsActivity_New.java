/*
 * Shows the screen where the user earns more points: a row of purchase banners above a list of
 * offers loaded from the server. On create, billing setup runs when Play services are available.
 * Its outcome, kept in setupStatus, decides whether loaded banners are rendered at once or first
 * sent to billing for prices, which come back through onPriceAdded. List actions start video ads,
 * steam id entry, offer walls or purchases. Their results arrive through onActivityResult or
 * billingListener, are registered on the server, and then the locally stored point total is
 * raised. onStop cancels pending calls, and onStart sends a cancelled purchase registration again.
 */
package com.solrelix.dottery.android.ui.get_points.more_points_new;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.facebook.drawee.view.SimpleDraweeView;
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
import com.solrelix.dottery.android.ui.get_points.CloseListener;
import com.solrelix.dottery.android.ui.get_points.OfferWallsActivity;
import com.solrelix.dottery.android.ui.get_points.PurchaseResultDialog;
import com.solrelix.dottery.android.ui.get_points.SteamSuccessDialog;
import com.solrelix.dottery.android.ui.get_points.UnavailableDialog;
import com.solrelix.dottery.android.ui.get_points.VideoAdNotAvailableDialog;
import com.solrelix.dottery.android.ui.get_points.ads.AdNetwork;
import com.solrelix.dottery.android.ui.get_points.ads.AdsActivity;
import com.solrelix.dottery.android.ui.get_points.AdsWatchedDialog;
import com.solrelix.dottery.android.ui.gifters.GiftersActivity;
import com.solrelix.dottery.android.ui.profile.EnterCodeActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.util.purchase_utils.Purchase;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.util.ArrayList;
import java.util.Random;

import okhttp3.ResponseBody;

public class MorePointsActivity_New extends AppCompatActivity {


    /**
     * Static, so it outlives a single activity instance. showRandomAd sets it only when it picks
     * among more than one network, and uses it to avoid picking the same network twice in a row.
     */
    private static AdNetwork lastAdType;
    private PurchaseManager billingHelper;

    private RelativeLayout rootLayout;
    private TextView pointsText;
    private RecyclerView recyclerView;
    private MorePointsAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Each call is held so onStop can cancel it. buyCall is also set to null once its result is
     * handled, so a non-null, cancelled buyCall in onStart means a registration that never
     * finished.
     */
    private Call<ResponseBody> pointsCall;
    private Call<OfferList> sectionsCall;
    private Call<PointsValue> buyCall;
    private Call<ResponseBody> steamCall;

    private AdManager adManager;

    private AdsWatchedDialog adsWatchedDialog;
    private SteamSuccessDialog steamSuccessDialog;
    private ProcessProgressDialog progressDialog;

    //purchase options container
    private LinearLayout paymentContainer;

    /**
     * Points label of the steam offer, stored by onSteamClick so that steamCallback can show it in
     * the success dialog after the round trip through SteamIdActivity.
     */
    private String steamPoints;
    /**
     * The purchase whose registration is in flight; buyCallback consumes it once the server has
     * answered.
     */
    private Purchase pendingPurchase;
    /**
     * Starts as SETUP_FAILED, so if billing is never set up (no Play services), sectionsCallback
     * renders the server banners directly without querying prices.
     */
    private PurchaseManager.PurchaseStatus setupStatus = PurchaseManager.PurchaseStatus.SETUP_FAILED;
    /**
     * Reward of the video offer last clicked, set in onShowAdsClick and credited by adsCallback.
     * It defaults to 1 until an offer is clicked.
     */
    private int adPoints = 1;

    /**
     * Set only in the SETUP_SUCCEEDED branch of sectionsCallback, so onPriceAdded can show the
     * offers once billing has priced the banners.
     */
    private OfferList morePointsSections;

    /**
     * Handles google play billing
     */
    private PurchaseManager.PurchaseListener billingListener = new PurchaseManager.PurchaseListener() {
        @Override
        public void onStatusUpdated(PurchaseManager.PurchaseStatus status) {
            // Both handled statuses record the outcome and then load the sections, so the first
            // load with billing waits for setup to finish. Any other status leaves setupStatus and
            // the list untouched.
            switch (status) {
                case SETUP_FAILED:
                    setupStatus = status;
                    loadSections();
                    break;
                case SETUP_SUCCEEDED:
                    setupStatus = status;
                    loadSections();
                    break;
            }
        }

        @Override
        public void onPurchased(Purchase purchase) {
            //item bought, register the purchase on the server
            UiUtils.showProgressDialog(progressDialog, false);
            // The purchase is registered on the server first; consuming it is left to buyCallback,
            // after the server has answered.
            buyCall = new DotteryApi(getBaseContext()).buyProduct(purchase.getSku(), purchase.getOriginalJson());
            buyCall.enqueue(buyCallback);
            // Set after enqueue, but Retrofit delivers the callback later on the main thread, so
            // buyCallback always sees this purchase.
            pendingPurchase = purchase;
        }

        @Override
        public void onPriceAdded(ArrayList<BannerOffer> offers) {
            //render purchase options with their prices
            renderPurchaseOptions(offers);
            // Depends on morePointsSections having been stored by sectionsCallback before it
            // called queryInventory.
            adapter.swapData(morePointsSections.offers);
        }
    };
    private Callback<OfferList> sectionsCallback = new Callback<OfferList>() {
        @Override
        public void onResponse(Call<OfferList> call, Response<OfferList> response) {
            refreshLayout.setRefreshing(false);
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                // Without billing, banners are drawn from the server data as they are. With
                // billing, the list waits for onPriceAdded, unless there are no banners to price.
                switch (setupStatus) {
                    case SETUP_FAILED:
                        renderPurchaseOptions(response.body().banners);
                        adapter.swapData(response.body().offers);
                        break;
                    case SETUP_SUCCEEDED:
                        morePointsSections = response.body();
                        // An empty banner list gives billing nothing to price, so the offers are
                        // shown now; otherwise onPriceAdded renders banners and offers together.
                        if (response.body().banners.isEmpty()) {
                            adapter.swapData(response.body().offers);
                        } else {
                            billingHelper.queryInventory(response.body().banners);
                        }
                        break;
                }
            } else {
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<OfferList> call, Throwable t) {
            refreshLayout.setRefreshing(false);
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadSections();
        }
    };
    /**
     * handles Response from server after purchase and increments points for user after successful purchase
     */
    private Callback<PointsValue> buyCallback = new Callback<PointsValue>() {
        @Override
        public void onResponse(Call<PointsValue> call, Response<PointsValue> response) {
            // Cleared first, so onStart never sends a registration that has already been answered.
            buyCall = null;
            UiUtils.hideProgressDialog(progressDialog);
            // The purchase is consumed whether the server accepted it or rejected it.
            billingHelper.consumePurchase(pendingPurchase);
            if (response.isSuccessful()) {
                // For example, a body with 500 points shows 500 in the dialog, and a stored total
                // of 120 becomes 620.
                showResultDialog(getString(R.string.text_success_title), getString(R.string.text_success_description), response.body().points);
                addUserPoints(response.body().points);
            } else {
                ApiError error = new ApiError(response);
                showResultDialog(getString(R.string.text_points_fail), error.getMessage(), 0);
            }
        }

        @Override
        public void onFailure(Call<PointsValue> call, Throwable t) {
            // Cancelled by onStop: onStart asks again, and the progress dialog stays until then.
            if (call.isCanceled()) {
                return;
            }
            // A real connection failure clears buyCall, so onStart will not send the registration
            // again.
            buyCall = null;
            //server connection failed
            UiUtils.hideProgressDialog(progressDialog);
            showResultDialog(getString(R.string.text_connection_fail_title), getString(R.string.text_connection_fail_description), 0);
        }
    };
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing from the toolbar reports RESULT_CANCELED to the caller, while onDailyClick
            // reports RESULT_OK.
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    private MorePointsAdapter.UnavailableItemListener unavailableItemListener = new MorePointsAdapter.UnavailableItemListener() {
        @Override
        public void onUnavailableItemClick(long availableAfter) {
            UnavailableDialog dialog = new UnavailableDialog();
            Bundle args = new Bundle();
            // The dialog receives the time under the key "availableAfter".
            args.putLong("availableAfter", availableAfter);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "unavailableDialog");
        }
    };
    private MorePointsAdapter.PointsActionListener sectionClickListener = new MorePointsAdapter.PointsActionListener() {
        @Override
        public void onShowAdsClick(VideoOffer videoAds) {
            // Connectivity is checked first and an empty ad list second; showRandomAd reads
            // ads.get(0), so it needs at least one entry.
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                return;
            }

            if (videoAds.ads.isEmpty()) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_video_ad_not_available_description, R.color.color_red);
                return;
            }

            // Stored here because the reward is only credited later, in adsCallback, after
            // AdsActivity returns with request code 201.
            adPoints = videoAds.points;
            Random random = new Random();
            showRandomAd(random, videoAds.ads);
        }

        @Override
        public void onShareCodeClick() {
            Intent intent = new Intent(getBaseContext(), EnterCodeActivity.class);
            startActivity(intent);
        }

        @Override
        public void onOfferwallClick(OfferItem offerWalls) {
            Intent intent = new Intent(getBaseContext(), OfferWallsActivity.class);
            // Passes the sub-offers of the clicked item, with isNewView set, to the offer wall
            // screen.
            intent.putParcelableArrayListExtra("offers", offerWalls.subOffers);
            intent.putExtra("isNewView", true);
            startActivity(intent);
        }

        @Override
        public void onBuyPoints(String productId) {
            // The purchase flow result comes back through billingListener.onPurchased, which
            // registers it on the server.
            if (billingHelper != null) {
                billingHelper.buyItem(MorePointsActivity_New.this, productId);
            }
        }

        @Override
        public void onDailyClick() {
            // RESULT_OK tells the caller that the daily option was chosen.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onSteamClick(String points) {
            steamPoints = points;
            //ask the user for a steam id, the result arrives in onActivityResult
            Intent intent = new Intent(getBaseContext(), SteamIdActivity.class);
            // Request code 202 is matched in onActivityResult, which reads the "steamId" extra and
            // checks it on the server.
            startActivityForResult(intent, 202);
        }

        @Override
        public void onGiftUsClick() {
            Intent intent = new Intent(getBaseContext(), GiftersActivity.class);
            startActivity(intent);
        }
    };

    /**
     * shows the steam success dialog when the steam username check succeeds
     */
    private Callback<ResponseBody> steamCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Skips all UI work when the callback arrives after the activity has started
            // finishing.
            if (isActivityUnavailable()) {
                return;
            }
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                steamSuccessDialog.setPoints(steamPoints);
                steamSuccessDialog.show(getSupportFragmentManager(), "SuccessSteamDialog");
            } else {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, new ApiError(response).getMessage(),
                        R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (isActivityUnavailable()) {
                return;
            }
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    /**
     * Shared by the watched-ads and steam success dialogs. Closing either one shows progress and
     * reloads the sections, and sectionsCallback then hides the progress again.
     */
    private CloseListener dialogCallback = new CloseListener() {
        @Override
        public void onCloseClick() {
            UiUtils.showProgressDialog(progressDialog, false);
            loadSections();
        }
    };

    /**
     * after watched ads are registered on the server, updates points for the user
     */
    private Callback<ResponseBody> adsCallback = new Callback<ResponseBody>() {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (isActivityUnavailable()) {
                return;
            }

            if (response.isSuccessful()) {
                // The progress dialog is left showing on success; it is hidden by sectionsCallback
                // once dialogCallback reloads the sections.
                adsWatchedDialog.setPoints(adPoints);
                adsWatchedDialog.show(getFragmentManager(), "ads_watched");
                // Updates the stored total and the header with the reward saved in onShowAdsClick.
                addUserPoints(adPoints);
                adManager.showRandomAdIfNeededAndIncrementCounter();
            } else {
                UiUtils.hideProgressDialog(progressDialog);
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (isActivityUnavailable()) {
                return;
            }

            Log.d("AddPointForAdsCallback", "Unable to add points for watched ads", t);
            UiUtils.hideProgressDialog(progressDialog);

            // rootLayout is checked before the snackbar because it is the snackbar's anchor view.
            if (rootLayout != null) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
            }
        }
    };
    private View.OnClickListener purchaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the SKU that renderPurchaseOptions put on the banner view.
            String item = (String) v.getTag();
            //the tag holds the product id, delegate to the buy action
            sectionClickListener.onBuyPoints(item);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views, dialogs and the adapter are all set up before billing setup starts, because its
        // listener calls loadSections, whose callback uses refreshLayout, progressDialog and
        // adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_more_points_new);
        AnswersEvents.sendViewEvent("Get more");
        adManager = new AdManager(this);
        adsWatchedDialog = new AdsWatchedDialog();
        adsWatchedDialog.setDialogCallback(dialogCallback);

        steamSuccessDialog = new SteamSuccessDialog();
        steamSuccessDialog.setSteamCallback(dialogCallback);

        progressDialog = new ProcessProgressDialog(this);
        billingHelper = new PurchaseManager(this);
        initViews();
        setupToolbar();
        adapter = new MorePointsAdapter(this);
        adapter.setActionListener(sectionClickListener);
        adapter.setUnavailableItemListener(unavailableItemListener);
        RecyclerView.ItemDecoration decoration = new MorePointsDividerDecoration(this);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Shows the stored total right away; addUserPoints keeps this label in step with later
        // rewards.
        pointsText.setText(String.valueOf(PreferenceUtils.getIntProperty(this, R.string.user_points)));
        refreshLayout.setOnRefreshListener(refreshListener);
        // Without Play services, setupStatus stays SETUP_FAILED and the sections load at once.
        if (billingHelper.isGooglePlayServicesAvailable()) {
            billingHelper.setup(billingListener);
        } else {
            loadSections();
        }
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_get_points_rl_root);
        pointsText = (TextView) findViewById(R.id.get_points_tv_points);
        recyclerView = (RecyclerView) findViewById(R.id.get_points_rv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.get_points_swipe_container);
        paymentContainer = (LinearLayout) findViewById(R.id.get_points_payment_container);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.get_points_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_close);
            toolbar.setNavigationOnClickListener(navigationClickListener);
        }
    }

    /**
     * A purchase registration that onStop cancelled is sent again, so the paid purchase is still
     * granted and consumed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Only a registration cancelled by onStop is sent again. clone is needed because a
        // Retrofit Call can be enqueued once only.
        if (buyCall != null && buyCall.isCanceled()) {
            buyCall = buyCall.clone();
            buyCall.enqueue(buyCallback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The points, sections and steam calls are only cancelled here and are not sent again;
        // only buyCall is restored in onStart.
        if (pointsCall != null) {
            pointsCall.cancel();
        }
        if (sectionsCall != null) {
            sectionsCall.cancel();
        }
        if (buyCall != null) {
            buyCall.cancel();
        }
        if (steamCall != null) {
            steamCall.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the progress dialog so its window does not outlive the activity.
        UiUtils.hideProgressDialog(progressDialog);
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        if (adManager != null) {
            adManager.onActivityDestroyed();
        }
    }

    private void showResultDialog(String title, String description, int points) {
        PurchaseResultDialog.getInstance(title, description, points).show(getFragmentManager(), "ResultOfPurchaseDialog");
    }

    private void showRandomAd(Random random, ArrayList<AdNetwork> ads) {
        // With a single network it is used directly and lastAdType is left unchanged.
        AdNetwork adType = ads.get(0);
        if (ads.size() > 1) {
            //generate ad type if multiple ads
            int adTypeIndex = random.nextInt(ads.size());
            adType = ads.get(adTypeIndex);
            //here we should check if previous ad type was the same
            if (adType == lastAdType) {
                //regenerate it once again
                showRandomAd(random, ads);
                return;
            }
            lastAdType = adType;
        }
        Intent intent = new Intent(getBaseContext(), AdsActivity.class);
        intent.putExtra("adType", adType);
        intent.putExtra("adTypes", ads);
        // Sends the chosen network plus the full list. The result returns with request code 201.
        startActivityForResult(intent, 201);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing helper sees every result first. Only results it does not handle are passed
        // to super.
        if (billingHelper != null && billingHelper.getIabHelper() != null) {
            if (!billingHelper.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // A cancelled ad screen shows the not-available dialog. A cancelled steam id screen (202)
        // falls through and does nothing.
        if (resultCode == RESULT_CANCELED && requestCode == 201) {
            new VideoAdNotAvailableDialog().show(getFragmentManager(), "notAvailableDialog");
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    //update points on server, then add them here
                    if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                        UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                        return;
                    }
                    UiUtils.showProgressDialog(progressDialog, false);
                    // The reward is granted by the server first; adsCallback adds it locally only
                    // on success.
                    pointsCall = new DotteryApi(getBaseContext()).addPointForWatchedAds();
                    pointsCall.enqueue(adsCallback);
                    break;
                case 202:
                    //steam id entered
                    if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                        UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                        return;
                    }
                    String steamId = data.getStringExtra("steamId");
                    UiUtils.showProgressDialog(progressDialog, false);
                    // The entered steam id is checked on the server; steamCallback shows the
                    // success dialog with steamPoints.
                    steamCall = new DotteryApi(getBaseContext()).checkSteamUsername(steamId);
                    steamCall.enqueue(steamCallback);
                    break;
            }
        }
    }

    private void loadSections() {
        // A new Call is made on every load because a Retrofit Call runs once. It replaces the
        // reference that onStop cancels.
        sectionsCall = new DotteryApi(getBaseContext()).getMorePointsSections();
        sectionsCall.enqueue(sectionsCallback);
    }

    private void addUserPoints(int addPoints) {
        // Read-modify-write on the stored total, e.g. 40 stored plus 10 gives 50. The label is
        // then read back from the stored value.
        int points = PreferenceUtils.getIntProperty(getBaseContext(), R.string.user_points);
        points += addPoints;
        PreferenceUtils.setIntProperty(getBaseContext(), R.string.user_points, points);
        pointsText.setText(String.valueOf(PreferenceUtils.getIntProperty(getBaseContext(), R.string.user_points)));
    }

    private boolean isActivityUnavailable() {
        // Used by callbacks to skip UI work once the activity is finishing.
        return getBaseContext() == null || isFinishing();
    }

    /**
     * Creates top Purchase options for user to buy in app items.
     *
     * @param banners items to show as purchase options
     */
    private void renderPurchaseOptions(ArrayList<BannerOffer> banners) {
        // Cleared first, so reloading the sections replaces the banners instead of adding more.
        paymentContainer.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            View itemView = getLayoutInflater().inflate(R.layout.list_item_get_points_purchase, paymentContainer, false);
            BannerOffer item = banners.get(i);
            TextView title = (TextView) itemView.findViewById(R.id.item_get_points_tv_purchase_name);
            TextView points = (TextView) itemView.findViewById(R.id.item_get_points_tv_purchase_points);
            TextView save = (TextView) itemView.findViewById(R.id.item_get_points_tv_purchase_save);
            TextView price = (TextView) itemView.findViewById(R.id.item_get_points_tv_purchase_price);
            SimpleDraweeView icon = (SimpleDraweeView) itemView.findViewById(R.id.item_get_points_iv_purchase_icon);
            title.setText(item.getTitle());
            points.setText(item.getPoints());
            // The price is put into the text_price resource string, and the part after its colon
            // is colored white.
            price.setText(colorTextAfterColon(Color.WHITE, getString(R.string.text_price, item.getPrice(this))));
            icon.setImageURI(item.getImageUrl());
            //set save label if exists
            if (!TextUtils.isEmpty(item.getDiscountInfo())) {
                save.setText(item.getDiscountInfo());
            } else {
                // INVISIBLE keeps the label's space, so banners with and without a discount keep
                // the same layout.
                save.setVisibility(View.INVISIBLE);
            }
            // The SKU is stored as the tag, and purchaseClickListener passes it to billing as the
            // product id.
            itemView.setTag(item.sku);
            itemView.setOnClickListener(purchaseClickListener);
            paymentContainer.addView(itemView);
        }
    }

    /**
     * Recolors the part of the text that follows the first colon
     *
     * @param color The color to set.
     * @param text  text to be recolored
     * @return text with the part after the colon colored
     */
    private SpannableString colorTextAfterColon(int color, String text) {
        int endPosition = text.length();
        SpannableString result = new SpannableString(text);
        //start should be character, that follows after colon character
        int startPosition = text.indexOf(":") + 1;
        ForegroundColorSpan spans = new ForegroundColorSpan(color);
        result.setSpan(spans, startPosition, endPosition, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
