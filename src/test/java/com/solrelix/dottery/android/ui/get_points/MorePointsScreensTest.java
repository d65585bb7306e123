/*
 * Drives the more-points screens under Robolectric against the backend that BackendScreenTest
 * provides. Each test checks that every row leads where it should and that the server's point
 * total changes only when it should. Each test builds a hub with hub(), which waits until the
 * hub's list has rows. It then taps rows by title through tap() and row(), which scroll the list
 * until a matching row is bound. Started intents are read back from the shadow activity, and child
 * results are fed in with receiveResult. Points are read from the server through profilePoints().
 * The billing service instance is filled by one test and emptied after every test by clearStore().
 */
package com.solrelix.dottery.android.ui.get_points;

import com.solrelix.dottery.android.ui.BackendScreenTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.model.more_points.OfferItem;
import com.solrelix.dottery.android.api.model.more_points.SteamIdActivity;
import com.solrelix.dottery.android.ui.get_points.ads.AdNetwork;
import com.solrelix.dottery.android.ui.get_points.ads.OfferNetwork;
import com.solrelix.dottery.android.ui.get_points.ads.AdsActivity;
import com.solrelix.dottery.android.ui.get_points.more_points_new.MorePointsActivity_New;
import com.solrelix.dottery.android.ui.get_points.offerwalls.SuperSonicActivity;
import com.solrelix.dottery.android.ui.get_points.offerwalls.TapJoyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MorePointsScreensTest extends BackendScreenTest {

    /**
     * Runs after every test, so products listed or owned in one test never show up in a later
     * hub's price rows.
     */
    @After
    public void clearStore() {
        IInAppBillingService.StandIn.INSTANCE.clear();
    }

    @Test
    public void watchedVideoCreditsItsPointsAndAMissingAdSaysSo() throws Exception {
        // Unity's rewarded placement gets ready after its default one; it is the rewarded one that plays.
        Intent unity = new Intent(context, AdsActivity.class).putExtra("adType", AdNetwork.UNITY)
                .putExtra("adTypes", new ArrayList<>(Collections.singletonList(AdNetwork.UNITY)));
        // A Unity-only ad screen is run on its own first, and it must finish with RESULT_OK before
        // the hub is involved at all.
        AdsActivity unityAd = Robolectric.buildActivity(AdsActivity.class, unity).setup().get();
        waitFor(unityAd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unityAd).getResultCode());

        MorePointsActivity hub = hub();
        tap(hub, "Watch a video");
        ShadowActivity.IntentForResult ad = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(AdsActivity.class.getName(), ad.intent.getComponent().getClassName());
        // Whichever ad type the hub picks, it must be one of the types it passes in the adTypes
        // list.
        assertTrue(((ArrayList<?>) ad.intent.getSerializableExtra("adTypes")).contains(ad.intent.getSerializableExtra("adType")));

        AdsActivity shown = Robolectric.buildActivity(AdsActivity.class, ad.intent).setup().get();
        waitFor(shown::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
        // Turned while its ad loads, the screen starts the ad anew and still reports it.
        AdsActivity turned = Robolectric.buildActivity(AdsActivity.class, ad.intent).setup().recreate().get();
        waitFor(turned::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
        // Robolectric does not route a child's result back by itself, so the OK result is handed
        // to the hub directly. The later 105 is the starting 100, which the purchase test also
        // sees unchanged, plus 5 for the watched video.
        shadowOf(hub).receiveResult(ad.intent, Activity.RESULT_OK, null);
        // The ads_watched fragment is looked up in the platform fragment manager, not the support
        // one.
        waitFor(() -> hub.getFragmentManager().findFragmentByTag("ads_watched") != null);
        assertEquals(105, profilePoints());

        // A cancelled result for the same request makes the hub show its not-available dialog
        // instead.
        shadowOf(hub).receiveResult(ad.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> hub.getFragmentManager().findFragmentByTag("notAvailableDialog") != null);
    }

    @Test
    public void steamIdFromTheSteamScreenEarnsTheReward() throws Exception {
        MorePointsActivity hub = hub();
        tap(hub, "Steam name");
        SteamIdActivity steam = runForResult(hub, SteamIdActivity.class);
        WebView page = (WebView) steam.findViewById(R.id.steam_id_wv);
        String login = "https://steamcommunity.com/login/mobile";
        // The login page as first loaded, its cookies just cleared: no id yet.
        shadowOf(page).getWebViewClient().onPageFinished(page, login);
        assertFalse(steam.isFinishing());
        // The cookie carries the id before its separator. On the next page-finished callback, the
        // screen reads it and puts only the id into its result intent.
        CookieManager.getInstance().setCookie(login, "steamLogin=76561198000000001%7C%7Cabc");
        shadowOf(page).getWebViewClient().onPageFinished(page, login);
        assertEquals("76561198000000001", shadowOf(steam).getResultIntent().getStringExtra("steamId"));
        // handBack returns the Steam screen's result to the hub. The 120 that follows is the
        // starting 100 plus 20 for the id.
        handBack(hub, steam);
        waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag("SuccessSteamDialog") != null);
        assertEquals(120, profilePoints());
        closeSteamDialogOffline(hub);
    }

    @Test
    public void purchasesAreUnpaidAndAnUnverifiedOwnedOneEarnsNothing() throws Exception {
        // The billing service lists one product with its price and holds one owned purchase whose
        // JSON and signature the test supplies.
        IInAppBillingService.StandIn.INSTANCE.list("points_100", "$0.99");
        String forged = "{\"productId\":\"points_100\",\"purchaseToken\":\"t1\"}";
        IInAppBillingService.StandIn.INSTANCE.own(forged, "c2lnbmF0dXJl");
        MorePointsActivity hub = hub();
        waitFor(() -> row(hub, "100 points") != null);
        // The price column shows the price string from the billing listing, not one from the
        // backend.
        assertEquals("$0.99", ((TextView) row(hub, "100 points").findViewById(R.id.item_get_points_tv_price)).getText().toString());

        tap(hub, "100 points");
        // Tapping the row leaves the points at the starting 100, and no purchase result dialog is
        // added.
        assertEquals(100, profilePoints());
        assertEquals(null, hub.getFragmentManager().findFragmentByTag("ResultOfPurchaseDialog"));
    }

    @Test
    public void newScreenLocksAWatchedVideoAndItsDailyRowResultIsForwardedByTheOldOne() throws Exception {
        // With this flag on, the old hub hands over to MorePointsActivity_New instead of showing
        // its own list.
        PreferenceUtils.setBooleanProperty(context, R.string.is_payments_ab_testing_enabled, true);
        // One ad watch is recorded on the server before any screen opens, so tapping the new hub's
        // video row shows unavailableDialog.
        new DotteryApi(context).addPointForWatchedAds().execute();
        MorePointsActivity old = Robolectric.buildActivity(MorePointsActivity.class).setup().get();
        Intent forwarded = shadowOf(old).getNextStartedActivity();
        assertTrue(old.isFinishing());
        // The forward flag sends the new screen's result on to whoever started the old one, which
        // has already finished.
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        MorePointsActivity_New hub = Robolectric.buildActivity(MorePointsActivity_New.class, forwarded).setup().get();
        tap(hub, "Watch a video");
        waitFor(() -> hub.getFragmentManager().findFragmentByTag("unavailableDialog") != null);
        tap(hub, "Steam name");
        ShadowActivity.IntentForResult steam = shadowOf(hub).getNextStartedActivityForResult();
        // The Steam id result is fed in directly, without running the Steam screen.
        shadowOf(hub).receiveResult(steam.intent, Activity.RESULT_OK, new Intent().putExtra("steamId", "76561198000000001"));
        waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag("SuccessSteamDialog") != null);
        closeSteamDialogOffline(hub);
        // Tapping the daily row ends the new hub with RESULT_OK, which the forward flag routes
        // past the old screen.
        tap(hub, "Daily points");
        assertTrue(hub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
    }

    @Test
    public void offerWallRowsOpenTheirProvidersWalls() throws Exception {
        MorePointsActivity hub = hub();
        // In the hub, the Tapjoy row opens the walls screen, which receives the offers to list as
        // a parcelable extra.
        tap(hub, "Tapjoy");
        Intent walls = shadowOf(hub).getNextStartedActivity();
        ArrayList<OfferItem> offers = walls.getParcelableArrayListExtra("offers");
        OfferWallsActivity wallsScreen = Robolectric.buildActivity(OfferWallsActivity.class, walls).setup().get();
        tap(wallsScreen, "Tapjoy");
        assertEquals(TapJoyActivity.class.getName(), shadowOf(wallsScreen).getNextStartedActivity().getComponent().getClassName());
        // The backend offers two walls. The test then appends four more, built by wall(), one for
        // each remaining network.
        assertEquals(2, offers.size());

        offers.add(wall("Supersonic", OfferNetwork.IRONSRC));
        offers.add(wall("Surveys", OfferNetwork.IXTEVEL));
        offers.add(wall("Offers", OfferNetwork.VELDAVEX));
        offers.add(wall("Fyber", OfferNetwork.FYBER));
        // The walls screen is rebuilt from the same intent with the longer list, and each appended
        // wall must open its own screen.
        OfferWallsActivity more = Robolectric.buildActivity(OfferWallsActivity.class, walls.putExtra("offers", offers)).setup().get();
        tap(more, "Supersonic");
        assertEquals(SuperSonicActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        tap(more, "Surveys");
        Intent surveys = shadowOf(more).getNextStartedActivity();
        assertEquals(IxteVelWebActivity.class.getName(), surveys.getComponent().getClassName());
        // The surveys web screen is given the hub's title string as its title.
        assertEquals(context.getString(R.string.text_get_more_points_title), surveys.getStringExtra("title"));
        tap(more, "Offers");
        assertEquals(com.veldavex.sdk.ui.activity.OfferWallActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        tap(more, "Fyber");
        // The Fyber row does not start its activity within the click, so the test polls until one
        // is queued and then checks that it is a view intent.
        waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(more).getNextStartedActivity().getAction());
    }

    /** Closes the Steam success dialog with the backend gone: the reload fails, and its loading dialog goes too. */
    private void closeSteamDialogOffline(FragmentActivity hub) {
        DialogFragment success = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("SuccessSteamDialog");
        // The backend is stopped before the click, so the reload that closing the dialog starts
        // must fail.
        backend.stop();
        success.getDialog().findViewById(R.id.dialog_steam_btn_close).performClick();
        // At this point the latest dialog is the loading dialog opened by that reload. It must be
        // dismissed once the error snackbar shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.text_internal_error), snackbar(hub));
        assertFalse(loading.isShowing());
    }

    private static OfferItem wall(String title, OfferNetwork network) {
        // Only the title and network are set; every other OfferItem field keeps its default.
        OfferItem offer = new OfferItem();
        offer.title = title;
        offer.adType = network;
        return offer;
    }

    private MorePointsActivity hub() throws Exception {
        MorePointsActivity hub = Robolectric.buildActivity(MorePointsActivity.class).setup().get();
        // Rows in the list mean the hub's first load has come back, so taps after this find real
        // entries.
        waitFor(() -> ((RecyclerView) hub.findViewById(R.id.get_points_rv)).getChildCount() > 0);
        return hub;
    }

    /** The points on the server once the calls that the screen made have come back. */
    private int profilePoints() {
        return answer(new DotteryApi(context).getUserProfile()).points;
    }

    /** Taps the action of the row whose title is given. */
    private static void tap(Activity screen, String title) throws Exception {
        waitFor(() -> row(screen, title) != null);
        View row = row(screen, title);
        View action = row.findViewById(R.id.item_get_points_btn_action);
        // Clicks the row's action button, or the row itself if it has none. performClick returns
        // true only when a click listener ran, so a row with no handler fails here.
        assertTrue((action != null ? action : row).performClick());
    }

    /** Scrolls the list row by row to the one whose title is given; null while it is not listed. */
    private static View row(Activity screen, String title) {
        // The walls screen keeps its offers in its own list view; every other screen uses the
        // hub's list.
        RecyclerView list = (RecyclerView) screen.findViewById(screen instanceof OfferWallsActivity ? R.id.offerwalls_rv_offers : R.id.get_points_rv);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to, then the list is measured and laid out at its current
            // size. Without that layout pass, the holder for a newly scrolled position is not
            // bound and lookup returns null.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView titleView = holder == null ? null : (TextView) holder.itemView.findViewById(R.id.item_get_points_tv_title);
            // Titles match ignoring case, so "Tapjoy" also finds a row titled "TAPJOY".
            if (titleView != null && title.equalsIgnoreCase(titleView.getText().toString())) return holder.itemView;
        }
        // Returns null when no bound row matches, for example while the adapter is still empty.
        // tap() relies on this to keep polling.
        return null;
    }
}
