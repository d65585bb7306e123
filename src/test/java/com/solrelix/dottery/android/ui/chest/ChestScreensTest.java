/*
 * Exercises the chest screens against the test backend: the chest list with its winners feed, the
 * hero filter, and the details screen that opens a chest and then shows or exchanges the reward.
 * showList hosts the list in a bare FragmentActivity, while open builds the details screen from an
 * intent and taps its open button once the chest has loaded. An opening may yield either points or
 * an item, so tests loop until the reward or refusal they need comes. awayAndBack stops and
 * restarts a screen so that answers land while it is in the background, and dialogs are support
 * fragments looked up by tag.
 */
package com.solrelix.dottery.android.ui.chest;

import com.solrelix.dottery.android.ui.BackendScreenTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.model.LevelItem;
import com.solrelix.dottery.android.realm.RealmStorage;
import com.solrelix.dottery.android.ui.get_points.MorePointsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChestScreensTest extends BackendScreenTest {

    /**
     * Opening chest 1 through the API until an item is won gives the winners feed something to
     * show.
     */
    @Test
    public void chestListShowsWinnersAndOpensDetailsThenReportsTheOpening() throws Exception {
        while (new DotteryApi(context).openChest(1).execute().body().item.getType() != RewardType.ITEM) ;
        // A one-element array lets the anonymous listener record the callback for the assertion at
        // the end.
        final boolean[] opened = {false};
        FragmentActivity host = showList(new ChestListFragment.ChestOpenedListener() {
            @Override
            public void onChestOpened() {
                opened[0] = true;
            }
        });
        final RecyclerView rows = (RecyclerView) host.findViewById(R.id.chests_rv);
        // Waits until at least three rows are bound.
        waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        // Looked up on each pass: a reload of the list may bind the winners row anew.
        waitFor(() -> {
            RecyclerView.ViewHolder top = rows.findViewHolderForAdapterPosition(0);
            return top != null && ((RecyclerView) top.itemView.findViewById(R.id.chest_details_rv_winners_feed))
                    .getAdapter().getItemCount() > 0;
        });
        // Row 1 is the rare chest, and its action button starts ChestDetailsActivity for a result,
        // passing its id and rarity.
        View rare = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("RARE CHEST", text(rare, R.id.item_chest_tv_title));

        assertTrue(rare.findViewById(R.id.item_chest_btn_action).performClick());
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ChestDetailsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.intent.getIntExtra("id", 0));
        assertEquals("rare", next.intent.getStringExtra("rarity"));
        // An OK result from the details screen must reach the listener as onChestOpened.
        shadowOf(host).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(opened[0]);
    }

    @Test
    public void aHeroPickedOnTheFilterScreenNarrowsTheListAndAnyClearsIt() throws Exception {
        // Closed before its heroes arrive: the late answer must not reach the storage it closed.
        Robolectric.buildActivity(FilterActivity.class).create().start().resume().pause().stop().destroy();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        waitFor(() -> {
            RecyclerView heroes = (RecyclerView) filter.findViewById(R.id.heroes_rv);
            return heroes != null && heroes.findViewHolderForAdapterPosition(0) != null;
        });
        // Picking Axe stores it as the filter and finishes the screen with RESULT_OK.
        View axe = ((RecyclerView) filter.findViewById(R.id.heroes_rv)).getChildAt(0);
        assertEquals("Axe", text(axe, R.id.list_item_hero_tv));
        axe.performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Built before the list: the list's winners ticker re-posts itself, so no later screen can idle the looper.
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class).setup().get();

        FragmentActivity host = showList(null);
        final RecyclerView rows = (RecyclerView) host.findViewById(R.id.chests_rv);
        // Filtered by Axe the list holds two chests, and after Any it holds three.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(text(host, R.id.chests_tv_filter).contains("Axe"));
        host.findViewById(R.id.chests_tv_filter).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Any clears the stored filter at once, and its result code is handed to the list as the
        // answer to its pick request.
        again.findViewById(R.id.filter_tv_any).performClick();
        assertNull(new RealmStorage().getFilter());
        shadowOf(host).receiveResult(pick.intent, shadowOf(again).getResultCode(), null);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertTrue(text(host, R.id.chests_tv_filter).contains(context.getString(R.string.text_any)));
    }

    @Test
    public void openingShowsTheRewardAndAWonItemExchangesForPoints() throws Exception {
        ActivityController<ChestDetailsActivity> controller;
        ChestDetailsActivity details;
        View item;
        // Opens chest 1 again until the reward is an item rather than points, each time waiting
        // for one of the two reward views and for the XP label to fill in.
        do {
            controller = open(1, "rare");
            details = controller.get();
            final ChestDetailsActivity shown = details;
            waitFor(() -> shown.findViewById(R.id.open_chest_reward_ll_root) != null
                    || shown.findViewById(R.id.open_chest_reward_points_tv_points_value) != null);
            waitFor(() -> text(shown, R.id.chest_details_tv_xp).endsWith("XP"));
            item = details.findViewById(R.id.open_chest_reward_ll_root);
        } while (item == null);
        assertEquals("Fiery Soul", text(item, R.id.open_chest_reward_item_tv_item_name));

        // The exchange needs confirmation, and the success dialog is awaited after awayAndBack, so
        // its answer arrives while the screen is stopped.
        item.findViewById(R.id.open_chest_reward_change_skin_btn_change).performClick();
        DialogFragment confirm = dialog(details, "DialogExchange");
        confirm.getDialog().findViewById(R.id.exchange_btn_exchange).performClick();
        awayAndBack(controller);
        DialogFragment success = dialog(details, "DialogExchangeSuccess");
        // The success dialog reports 15 points, and closing it finishes the screen with RESULT_OK.
        assertTrue(text(success.getDialog().findViewById(android.R.id.content), R.id.dialog_exchange_success_tv_points).contains("15"));
        success.getDialog().findViewById(R.id.dialog_exchange_success_btn_close).performClick();
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void aChestOpenedAsTheUserLeavesShowsItsRewardOnReturn() throws Exception {
        // The chest is opened and the screen left at once, so the reward has to appear after the
        // return, and back then yields RESULT_OK.
        ActivityController<ChestDetailsActivity> controller = open(1, "rare");
        awayAndBack(controller);
        final ChestDetailsActivity details = controller.get();
        waitFor(() -> details.findViewById(R.id.open_chest_reward_ll_root) != null
                || details.findViewById(R.id.open_chest_reward_points_tv_points_value) != null);
        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void aWonItemsRarityReadsUnderATurkishDeviceLanguage() throws Exception {
        // The backend now gives Lina's item the mythical rarity in place of rare.
        restartBackend("\"rarity\": \"rare\", \"hero\": \"Lina\"", "\"rarity\": \"mythical\", \"hero\": \"Lina\"");
        signUp("1");
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            View item;
            do {
                final ChestDetailsActivity details = open(1, "rare").get();
                waitFor(() -> details.findViewById(R.id.open_chest_reward_ll_root) != null
                        || details.findViewById(R.id.open_chest_reward_points_tv_points_value) != null);
                item = details.findViewById(R.id.open_chest_reward_ll_root);
            } while (item == null);
            // The rarity label must still end with the localized mythical text.
            assertTrue(text(item, R.id.open_chest_reward_item_tv_rarity).endsWith(context.getString(R.string.text_mythical)));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void lowLevelAndNoPointsGetTheirOwnDialogs() throws Exception {
        // Chest 2 is legendary and out of a new user's reach, so opening it shows the low-level
        // dialog with the required level filled in.
        ChestDetailsActivity locked = open(2, "legendary").get();
        assertFalse(text(dialog(locked, "DialogLowLevel").getDialog().findViewById(android.R.id.content), R.id.low_level_tv_locked_till_level).isEmpty());

        while (new DotteryApi(context).openChest(1).execute().isSuccessful()) ;
        // The loop above keeps opening chest 1 until the backend refuses, which leaves too few
        // points, so this opening shows the not-enough dialog once its answer lands.
        ActivityController<ChestDetailsActivity> poorScreen = open(1, "rare");
        awayAndBack(poorScreen);
        ChestDetailsActivity poor = poorScreen.get();
        dialog(poor, "not_enough_dialog").getDialog().findViewById(R.id.dialog_not_enough_points_btn_get_points).performClick();
        assertEquals(MorePointsActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());

        // Recreated with its screen, as on rotation, the dialog still leads to the points screen.
        ActivityController<ChestDetailsActivity> turned = open(1, "rare");
        dialog(turned.get(), "not_enough_dialog");
        turned.recreate();
        dialog(turned.get(), "not_enough_dialog").getDialog().findViewById(R.id.dialog_not_enough_points_btn_get_points).performClick();
        assertEquals(MorePointsActivity.class.getName(), shadowOf(turned.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Hosts a ChestListFragment with the given listener, which may be null, in a plain
     * FragmentActivity; commitNow adds it at once so its views exist on return.
     */
    private static FragmentActivity showList(ChestListFragment.ChestOpenedListener listener) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChestListFragment list = new ChestListFragment();
        list.setOnChestOpenedCallback(listener);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return host;
    }

    /** The user leaves the screen long enough for its answers to come, and returns. */
    private static void awayAndBack(ActivityController<?> controller) {
        // Waits one full second of wall-clock time between stop and start rather than idling by a
        // fixed amount.
        controller.pause().stop();
        long back = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > back);
        controller.start().resume();
    }

    /** Shows the chest's details and taps "Open" once they have loaded. */
    private ActivityController<ChestDetailsActivity> open(int id, String rarity) throws Exception {
        // Waits for the chest name to load, then taps open; performClick returning true means a
        // click listener ran.
        Intent intent = new Intent(context, ChestDetailsActivity.class).putExtra("id", id).putExtra("rarity", rarity);
        ActivityController<ChestDetailsActivity> controller = Robolectric.buildActivity(ChestDetailsActivity.class, intent).setup();
        final ChestDetailsActivity details = controller.get();
        waitFor(() -> !text(details, R.id.chest_details_tv_chest_name).isEmpty());
        assertTrue(details.findViewById(R.id.chest_details_btn_open_now).performClick());
        return controller;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        // Polls the support fragment manager until a fragment with the tag exists, then returns it
        // as a support DialogFragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
