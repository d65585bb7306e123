/*
 * Lists offer-wall entries in a RecyclerView and opens the chosen provider's SDK or screen when an
 * entry is tapped. onCreate builds the toolbar and the list, starts the Fyber SDK with the stored
 * user id, then fills the adapter. The rows come from an "offers" parcelable list in the intent
 * or, when that is absent, from a server request whose callback flattens each OfferItem's
 * sub-offers. One progress dialog covers both that request and Fyber offer-wall requests, and
 * every callback hides it. Entries that are not yet available open an UnavailableDialog carrying
 * their wait value.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.fyber.Fyber;
import com.veldavex.sdk.VeldaVexSdk;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.more_points.Offer;
import com.solrelix.dottery.android.api.model.more_points.OfferItem;
import com.solrelix.dottery.android.api.model.more_points.OfferList;
import com.solrelix.dottery.android.ui.get_points.more_points_new.MorePointsDividerDecoration;
import com.solrelix.dottery.android.ui.get_points.offerwalls.SuperSonicActivity;
import com.solrelix.dottery.android.ui.get_points.offerwalls.TapJoyActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.util.decoration.SpacingItemDecoration;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.util.ArrayList;

public class OfferWallsActivity extends AppCompatActivity {

    /**
     * Shared by the server load and the Fyber request; created in onCreate before either can
     * start.
     */
    private ProcessProgressDialog progressDialog;
    private OffersAdapter offersAdapter;
    private RelativeLayout rootLayout;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Routes a tapped available entry by its adType; an adType with no case here does nothing.
     */
    private OffersAdapter.OfferwallClickListener offerwallClickListener = new OffersAdapter.OfferwallClickListener() {
        @Override
        public void onOfferwallClick(OfferItem offer) {
            switch (offer.adType) {
                case VELDAVEX:
                    // Only the one-time configuration differs between the branches; both then
                    // create the offer wall and show it.
                    if (!VeldaVexSdk.getInstance().isInitialized()) {
                        // The user id is stored as an int preference and converted to a string for
                        // the SDKs.
                        String userId = String.valueOf(PreferenceUtils.getIntProperty(getBaseContext(),
                                R.string.user_id));

                        VeldaVexSdk.getInstance().configInit(
                                getString(R.string.veldavex_app_id),
                                getString(R.string.veldavex_app_secret),
                                userId
                        );

                        com.veldavex.sdk.sdk.OfferWallManager.getInstance().create(OfferWallsActivity.this);
                        com.veldavex.sdk.sdk.OfferWallManager.getInstance().showOfferWall(OfferWallsActivity.this);
                    } else {
                        com.veldavex.sdk.sdk.OfferWallManager.getInstance().create(OfferWallsActivity.this);
                        com.veldavex.sdk.sdk.OfferWallManager.getInstance().showOfferWall(OfferWallsActivity.this);
                    }
                    break;
                case TAPJOY:
                    // TapJoy and IronSource each have their own activity, which is started here.
                    Intent intent = new Intent(getBaseContext(), TapJoyActivity.class);
                    startActivity(intent);
                    break;
                case FYBER:
                    // The request is asynchronous; fyberListener hides the progress dialog on both
                    // success and error.
                    com.fyber.requesters.OfferWallRequester.
                            create(fyberListener)
                            .request(OfferWallsActivity.this);
                    UiUtils.showProgressDialog(progressDialog, false);
                    break;
                case IRONSRC:
                    Intent ironSrcIntent = new Intent(getBaseContext(), SuperSonicActivity.class);
                    startActivity(ironSrcIntent);
                    break;
                case PERSONALY:
                    // Personaly is initialised on first use with the app hash and the user id,
                    // then shows offers directly.
                    if (!ly.persona.sdk.Personaly.isInitialized()) {
                        String userId = String.valueOf(PreferenceUtils.getIntProperty(getBaseContext(),
                                R.string.user_id));

                        String appHash = getString(R.string.personaly_app_hash);

                        ly.persona.sdk.Personaly.init(getApplicationContext(), appHash, userId);
                        ly.persona.sdk.Personaly.showOffers();
                    } else {
                        ly.persona.sdk.Personaly.showOffers();
                    }
                    break;
                case IXTEVEL:
                    // The user id is passed as an extra, so IxteVelWebActivity must read the
                    // "userId" key.
                    String userId = String.valueOf(PreferenceUtils.getIntProperty(getBaseContext(),
                            R.string.user_id));

                    Intent ixteVelIntent = new Intent(getBaseContext(), IxteVelWebActivity.class);
                    ixteVelIntent.putExtra("title", getString(R.string.text_get_more_points_title));
                    ixteVelIntent.putExtra("userId", userId);
                    startActivity(ixteVelIntent);
                    break;
            }
        }
    };

    /**
     * Receives the result of the Fyber offer-wall request started from the click handler.
     */
    com.fyber.requesters.RequestCallback fyberListener = new com.fyber.requesters.RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            UiUtils.hideProgressDialog(progressDialog);
            // The SDK supplies a ready intent for its offer wall, which is started as is.
            startActivity(intent);
        }

        @Override
        public void onRequestError(com.fyber.requesters.RequestError error) {
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, "Something wrong with request", R.color.color_red);
        }
    };
    /**
     * The adapter has already scaled the item's availableAfter by 1000; for example 90 arrives
     * here as 90000.
     */
    private OffersAdapter.UnavailableItemListener unavailableClickListener = new OffersAdapter.UnavailableItemListener() {
        @Override
        public void onUnavailableItemClick(long availableAfter) {
            UnavailableDialog unavailableDialog = new UnavailableDialog();

            Bundle arguments = new Bundle();
            arguments.putLong("availableAfter", availableAfter);
            unavailableDialog.setArguments(arguments);

            // Shown through the platform fragment manager, not the support one.
            unavailableDialog.show(OfferWallsActivity.this.getFragmentManager(), "unavailableDialog");
        }
    };

    private Callback<OfferList> morePointsCallback = new Callback<OfferList>() {
        @Override
        public void onResponse(Call<OfferList> call, Response<OfferList> response) {
            // Hidden first, so the dialog closes on success and on an error response alike.
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                ArrayList<OfferItem> offers = new ArrayList<>();
                // Each OfferItem section contributes its sub-offers, and other Offer kinds are
                // skipped. For example, sections with 3 and 2 sub-offers around one other offer
                // give 5 rows.
                for (Offer offer : response.body().offers) {
                    if (offer instanceof OfferItem) {
                        offers.addAll(((OfferItem) offer).subOffers);
                    }
                }
                offersAdapter.swapData(offers);
            } else {
                // The error message is taken from the unsuccessful response body.
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<OfferList> call, Throwable throwable) {
            UiUtils.hideProgressDialog(progressDialog);
            // Network or parsing failures show a generic message.
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerwalls);

        AnswersEvents.sendViewEvent("Offerwalls");

        // This is null when the caller passes no list, which triggers the server load below.
        ArrayList<OfferItem> offers = getIntent().getParcelableArrayListExtra("offers");
        // True selects card rows with dividers; the default false gives plain rows with spacing.
        boolean isNewView = getIntent().getBooleanExtra("isNewView", false);

        // Initialize toolbar
        setupToolbar();

        // Initialize RecyclerView with platforms
        setupOffersList(isNewView);

        // Started in onCreate so the SDK has the user id and token before any Fyber entry can be
        // tapped.
        startFyberRequest();

        // progressDialog and rootLayout are set before the data load, because the callbacks and
        // the dialog call below use them.
        progressDialog = new ProcessProgressDialog(this);
        rootLayout = (RelativeLayout) findViewById(R.id.offerwalls_rl_root);

        if (offers != null) {
            offersAdapter.swapData(offers);
        } else {
            // The request is enqueued before the dialog is shown, but Retrofit delivers callbacks
            // on the main thread, so the hide comes after this show.
            loadMorePoints();
            UiUtils.showProgressDialog(progressDialog, false);
        }
    }

    private void loadMorePoints() {
        // A new API client is built for each load.
        DotteryApi apiService = new DotteryApi(getBaseContext());
        apiService.getMorePointsSections().enqueue(morePointsCallback);
    }

    private void startFyberRequest() {
        String userId = String.valueOf(PreferenceUtils.getIntProperty(getBaseContext(),
                R.string.user_id));

        Fyber
                .with(getString(R.string.fyber_app_id), this)
                .withUserId(userId)
                .withSecurityToken(getString(R.string.fyber_security_token))
                .start();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.offerwalls_toolbar);
        setSupportActionBar(toolbar);

        // The toolbar title is hidden, and the close icon finishes the activity.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            toolbar.setNavigationIcon(R.drawable.ic_close);
            toolbar.setNavigationOnClickListener(closeClickListener);
        }
    }

    private void setupOffersList(boolean isNewView) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.offerwalls_rv_offers);

        offersAdapter = new OffersAdapter(this, isNewView);
        offersAdapter.setOfferwallListener(offerwallClickListener);
        offersAdapter.setUnavailableListener(unavailableClickListener);

        RecyclerView.ItemDecoration decoration = new MorePointsDividerDecoration(this);
        SpacingItemDecoration spacing = new SpacingItemDecoration(this);

        // Both decorations are built, but only the one matching the view mode is attached.
        recyclerView.addItemDecoration(isNewView ? decoration : spacing);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(offersAdapter);
    }
}
