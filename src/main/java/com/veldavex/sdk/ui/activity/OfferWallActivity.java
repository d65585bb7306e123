/*
 * Shows one ListView whose adapter the four tabs swap between incentivised offers, app offers,
 * surveys and click history, each tab tap starting a fresh request, with showStatus reporting
 * loading, empty and error states. onCreate opens on the incentivised offers, sends an offer-wall
 * impression and tells OfferWallManager the wall opened; onDestroy cancels the held history loader
 * and reports the wall closed. The adapters call back into onOfferClick and onSurveyClick, which
 * open a browser page or SurveyActivity.
 */
package com.veldavex.sdk.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavex.sdk.OfferWallConfig;
import com.veldavex.sdk.ResourceIds.LayoutIds;
import com.veldavex.sdk.ResourceIds.StringIds;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.OfferTransaction;
import com.veldavex.sdk.model.SurveyOffer;
import com.veldavex.sdk.model.SurveyResponse;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.network.task.ImpressionSender;
import com.veldavex.sdk.network.task.OffersTask;
import com.veldavex.sdk.network.task.RedirectSurveyLoader;
import com.veldavex.sdk.network.task.SurveyLoader;
import com.veldavex.sdk.network.task.UserInfoLoader;
import com.veldavex.sdk.sdk.OfferWallManager;
import com.veldavex.sdk.ui.adapter.ClickHistoryAdapter;
import com.veldavex.sdk.ui.activity.surveys.SurveyActivity;
import com.veldavex.sdk.ui.adapter.CurrencyOfferAdapter;
import com.veldavex.sdk.ui.adapter.FilterableArrayAdapter;
import com.veldavex.sdk.ui.adapter.OfferListAdapter;
import com.veldavex.sdk.ui.adapter.SurveyAdapter;
import com.veldavex.sdk.util.SdkUtils;

import java.util.ArrayList;

/**
 * The offer wall: the offers of the configured app and its non-incentivised app offers, each
 * opening its offer URL in the browser, the surveys, and the history of the user's clicks, from which a missing reward is reported.
 */
public class OfferWallActivity extends Activity implements CurrencyOfferAdapter.CurrencyOfferClickListener,
        OfferListAdapter.OfferClickListener, SurveyAdapter.SurveyClickListener {
    private ListView listView;
    private TextView statusView;
    /**
     * The four adapters are made once in onCreate and kept across tab switches; each load hands
     * its results to the same adapter through addItems.
     */
    private CurrencyOfferAdapter offerAdapter;
    private OfferListAdapter appsAdapter;
    private SurveyAdapter surveyAdapter;
    private ClickHistoryAdapter historyAdapter;
    /**
     * Held in a field, unlike the other tasks, so onDestroy can cancel the history request it
     * runs.
     */
    private final UserInfoLoader userInfoLoader = new UserInfoLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ot_activity_offer_wall);
        OfferWallManager.initImageLoader(this);
        listView = (ListView) findViewById(ViewIds.ot_list);
        statusView = (TextView) findViewById(ViewIds.ot_status);
        offerAdapter = new CurrencyOfferAdapter(this, this);
        appsAdapter = new OfferListAdapter(this, this);
        surveyAdapter = new SurveyAdapter(this, this);
        // Tied to OFFER_WALL, the same placement loadHistory requests with.
        historyAdapter = new ClickHistoryAdapter(this, PlacementType.OFFER_WALL);
        findViewById(ViewIds.ot_offers_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOffers(true);
            }
        });
        findViewById(ViewIds.ot_apps_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOffers(false);
            }
        });
        findViewById(ViewIds.ot_surveys_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSurveys();
            }
        });
        findViewById(ViewIds.ot_history_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistory();
            }
        });
        // The wall opens on the incentivised offers tab.
        loadOffers(true);
        new ImpressionSender().sendImpressions(null, PlacementType.OFFER_WALL);
        // Runs in every onCreate, so an activity recreated by the system reports the wall opened
        // again, matched by onWallClosed in each onDestroy.
        OfferWallManager.getInstance().onWallOpened();
    }

    @Override
    protected void onDestroy() {
        userInfoLoader.cancelAsyncTask();
        OfferWallManager.getInstance().onWallClosed();
        super.onDestroy();
    }

    /**
     * Incentivised offers pay the user in the app's currency; the others are app installs.
     */
    private void loadOffers(boolean incentivised) {
        // Both offer adapters are FilterableArrayAdapter<Offer>, so one listener serves either
        // tab; the choice is final because the listener captures it.
        final FilterableArrayAdapter<Offer> adapter = incentivised ? offerAdapter : appsAdapter;
        listView.setAdapter(adapter);
        showStatus(getString(StringIds.ot_loading));
        OffersTask.OffersListener listener = new OffersTask.OffersListener() {
            @Override
            public void onSuccessful(String currencyName, int offersCount, ArrayList<Offer> offers) {
                offerAdapter.setCurrencyName(currencyName);
                adapter.addItems(offers);
                // No offers shows the no-offers text; any offers hide the status line, since
                // showStatus(null) sets it GONE.
                showStatus(offers.isEmpty() ? getString(StringIds.ot_no_offers) : null);
            }

            @Override
            public void onError(OTException error) {
                showStatus(error.getMessage());
            }
        };
        // The loaders may throw before a request goes out; the message is then shown just as the
        // listener's onError would show it.
        try {
            if (incentivised) {
                new OffersTask().loadOffers(listener);
            } else {
                new OffersTask().loadNonIncentOffers(listener);
            }
        } catch (OTException e) {
            showStatus(e.getMessage());
        }
    }

    /**
     * The server answers with the list of surveys, or with questions to ask first, or with a page
     * to open.
     */
    private void loadSurveys() {
        listView.setAdapter(surveyAdapter);
        showStatus(getString(StringIds.ot_loading));
        try {
            new SurveyLoader().loadSurvey(new SurveyLoader.QuestionnaireCallback() {
                @Override
                public void onSuccessful(SurveyResponse response) {
                    showStatus(null);
                    // The answers are tried in order: a survey list fills the adapter, otherwise a
                    // redirect URL opens in the browser, otherwise non-empty questions open
                    // SurveyActivity with the intro and an empty offer id; an answer with none of
                    // these leaves the list as it was with the status hidden.
                    if (response.getSurveyEntity() != null) {
                        surveyAdapter.setCurrencyName(response.getSurveyEntity().getCurrency());
                        surveyAdapter.addItems(response.getSurveyEntity().getSurveys());
                    } else if (response.getRedirectUrl() != null) {
                        SdkUtils.openInWebBrowser(OfferWallActivity.this, Uri.parse(response.getRedirectUrl()));
                    } else if (!response.getQuestions().isEmpty()) {
                        SurveyActivity.start(OfferWallActivity.this, response.getQuestions(), response.getSurveyIntro(), "");
                    }
                }

                @Override
                public void onError(OTException e) {
                    showStatus(e.getMessage());
                }
            });
        } catch (OTException e) {
            showStatus(e.getMessage());
        }
    }

    /**
     * Asks the server what the tapped survey needs, keyed by its offer id, which is passed as the
     * loader's second argument.
     */
    @Override
    public void onSurveyClick(final SurveyOffer offer) {
        try {
            new RedirectSurveyLoader().loadSurvey(new RedirectSurveyLoader.SurveyCallback() {
                @Override
                public void onSuccessful(RedirectSurveyLoader.SurveyOffer survey) {
                    // Questions are run in SurveyActivity with this offer's id and no intro;
                    // without them the survey's redirect URL opens in the browser.
                    if (survey.getQuestionsList() != null) {
                        SurveyActivity.start(OfferWallActivity.this, survey.getQuestionsList(), null, offer.getOfferId());
                    } else {
                        SdkUtils.openInWebBrowser(OfferWallActivity.this, Uri.parse(survey.getRedirectUrl()));
                    }
                }

                @Override
                public void onError(OTException e) {
                    showStatus(e.getMessage());
                }
            }, offer.getOfferId());
        } catch (OTException e) {
            showStatus(e.getMessage());
        }
    }

    private void loadHistory() {
        listView.setAdapter(historyAdapter);
        showStatus(getString(StringIds.ot_loading));
        // Credentials are read on each tap, so a later configInit is picked up by the next history
        // load.
        OfferWallConfig config = OfferWallConfig.getInstance();
        try {
            userInfoLoader.loadUserInfo(new UserInfoLoader.UserInfoListener() {
                @Override
                public void onSuccessful(String currencyName, ArrayList<OfferTransaction> results) {
                    historyAdapter.setCurrencyName(currencyName);
                    historyAdapter.addItems(results);
                    // An empty history shows the no-clicks text instead of an empty list.
                    showStatus(results.isEmpty() ? getString(StringIds.ot_no_clicks) : null);
                }

                @Override
                public void onError(OTException error) {
                    showStatus(error.getMessage());
                }
            }, config.getUserId(), config.getAppId(), config.getSecretKey(), PlacementType.OFFER_WALL);
        } catch (OTException e) {
            showStatus(e.getMessage());
        }
    }

    /**
     * null hides the status line; any other text, even an empty string, shows it.
     */
    private void showStatus(String message) {
        statusView.setText(message);
        statusView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onOfferClick(Offer offer) {
        // The offer URL is normalised with the user id from OfferWallConfig; when that gives null,
        // null is passed on as the Uri rather than parsed.
        String url = SdkUtils.normalizeOfferUrl(offer.getUrl(), OfferWallConfig.getInstance().getUserId());
        SdkUtils.openInWebBrowser(this, url == null ? null : Uri.parse(url));
    }
}
