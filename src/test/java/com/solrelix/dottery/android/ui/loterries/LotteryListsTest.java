/*
 * Drives MainActivity's lottery tabs under Robolectric against the inherited backend, clicking
 * real rows and buttons and then checking both the views and what DotteryApi reports afterwards.
 * Each test builds a fresh MainActivity, switches tab, takes the RecyclerView from the fragment
 * found by tag and acts on rows by position. Results of a click are never asserted at once: each
 * check is preceded by a waitFor on a visible sign that the work finished. The private helpers
 * seed 21 applied lotteries, fire a pull-to-refresh by hand and check the details intent.
 */
package com.solrelix.dottery.android.ui.loterries;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrelix.dottery.android.DotteryApplication;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.ui.BackendScreenTest;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.get_points.MorePointsActivity;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 my lotteries, J2 winners and J3 daily lotteries, as MainActivity's tabs show them. */
@RunWith(RobolectricTestRunner.class)
public class LotteryListsTest extends BackendScreenTest {

    @Test
    public void dailyLotteryRowAppliesAndTakesPoints() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = rows(fragmentView(main, "AllLotteries"), R.id.user_lotteries_rv, 3);
        final View row = row(list, 0);
        assertEquals("Dragonclaw Hook", text(row, R.id.list_item_all_tv_item_name));
        assertEquals("Alchemist, Immortal", text(row(list, 1), R.id.list_item_all_tv_hero_rarity));
        // Points and the static ad counter are read before the click so the asserts below check
        // deltas: a profile at 100 points must read 90 afterwards, and the counter must have grown
        // by exactly one.
        int points = answer(new DotteryApi(context).getUserProfile()).points;
        int ads = DotteryApplication.adCounter;

        // performClick returns true only when a click listener is attached, so this also fails if
        // the apply button has none.
        assertTrue(row.findViewById(R.id.list_item_all_btn_apply).performClick());
        // The raise button turning visible is the sign that the apply request came back; the row
        // is looked up again on each poll instead of reusing row.
        waitFor(() -> row(list, 0).findViewById(R.id.list_item_all_btn_raise).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, row(list, 0).findViewById(R.id.list_item_all_btn_apply).getVisibility());
        assertEquals(points - 10, answer(new DotteryApi(context).getUserProfile()).points);
        assertEquals(ads + 1, DotteryApplication.adCounter);
    }

    @Test
    public void applyRefusedByTheServerShowsItsMessage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = rows(fragmentView(main, "AllLotteries"), R.id.user_lotteries_rv, 3);
        assertEquals("Manifold Paradox", text(row(list, 2), R.id.list_item_all_tv_item_name));

        // The backend refuses this third lottery for the user, and the snackbar must carry the
        // server's own text.
        row(list, 2).findViewById(R.id.list_item_all_btn_apply).performClick();

        // snackbar_text is the text view inside a Material Snackbar, so it exists in the decor
        // view only once a snackbar is shown.
        waitFor(() -> main.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        assertEquals("Reach level 3 first", text(main, R.id.snackbar_text));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.list_item_all_btn_apply).getVisibility());
    }

    @Test
    public void myLotteryRowOpensDetailsForResult() {
        // Applying through the API before the activity is built gives the My lotteries tab exactly
        // one row.
        answer(new DotteryApi(context).applyLottery(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn_my_lotteries).performClick();
        RecyclerView list = rows(fragmentView(main, "UserLotteries"), R.id.user_lotteries_rv, 1);

        row(list, 0).performClick();

        // My-lottery rows start the details screen for a result, so the intent comes from the
        // for-result queue together with its request code.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(579, next.requestCode);
        assertDetails(next.intent, 1, AnswersEvents.LotteryListType.MY_LOTTERIES);
    }

    @Test
    public void winnersShowTheWinnerAndOpenDetails() {
        // Lottery 2 is applied to and the backend clock moved on by 700 so that the winners tab
        // then lists it as one finished row with a winner's name.
        answer(new DotteryApi(context).applyLottery(2));
        backend.advance(700);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toolbar title opens the list chooser, whose winners entry must be enabled before a
        // click on it does anything.
        main.findViewById(R.id.main_toolbar_title).performClick();
        waitFor(() -> main.findViewById(R.id.item_choose_fragment_rl_winners_container).isEnabled());
        main.findViewById(R.id.item_choose_fragment_rl_winners_container).performClick();
        RecyclerView list = rows(fragmentView(main, "FinishedLotteries"), R.id.finished_lotteries_rv, 1);

        assertEquals("Golden Baby Roshan", text(row(list, 0), R.id.list_item_finished_tv_item_name));
        assertEquals("Player 3", text(row(list, 0), R.id.list_item_finished_tv_user_name));
        row(list, 0).performClick();

        // Winner rows start details without a result, unlike my-lottery rows, so the plain
        // started-activity queue is read.
        assertDetails(shadowOf(main).getNextStartedActivity(), 2, AnswersEvents.LotteryListType.WINNERS_LOTTERIES);
    }

    @Test
    public void raiseWithoutPointsOffersMorePoints() {
        // Applying to lottery 1 repeatedly spends points until the backend refuses; the loop stops
        // at the first failed response, which must be the no-points error.
        Response<?> applied;
        do {
            applied = await(new DotteryApi(context).applyLottery(1));
        } while (applied.isSuccessful());
        assertEquals(ApiError.ErrorType.NO_POINTS, new ApiError(applied).getErrorType());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn_my_lotteries).performClick();
        RecyclerView list = rows(fragmentView(main, "UserLotteries"), R.id.user_lotteries_rv, 1);

        // Raise on the applied row needs points the user no longer has, so it must bring up the
        // dialog tagged get_more_points.
        row(list, 0).findViewById(R.id.list_item_all_btn_raise).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("get_more_points") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("get_more_points");
        dialog.getDialog().findViewById(R.id.dialog_not_enough_points_btn_get_points).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MorePointsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void winnersLeftWhileLoadingLoadOnReturnWithoutTheErrorPlaceholder() {
        answer(new DotteryApi(context).applyLottery(2));
        backend.advance(700);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_toolbar_title).performClick();
        waitFor(() -> main.findViewById(R.id.item_choose_fragment_rl_winners_container).isEnabled());
        View winners;
        // The click, the fragment lookup and the pause/stop all run in one block synchronized on
        // backend, so nothing else locking that object runs until the activity is stopped.
        synchronized (backend) {
            main.findViewById(R.id.item_choose_fragment_rl_winners_container).performClick();
            winners = fragmentView(main, "FinishedLotteries");
            controller.pause().stop();
        }
        controller.restart().resume();

        // After restart and resume the list must still reach its one row, with the placeholder
        // container hidden.
        rows(winners, R.id.finished_lotteries_rv, 1);
        assertEquals(View.GONE, winners.findViewById(R.id.finished_lotteries_rl_placeholder_container).getVisibility());
    }

    @Test
    public void nextPageAfterAFailedRefreshAddsToTheRowsShown() throws Exception {
        // Once their 600 s end passes, the same 21 lotteries fill both lists, so one paging check
        // runs on winners and then on My lotteries.
        appliedLotteries();
        backend.advance(700);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_toolbar_title).performClick();
        waitFor(() -> main.findViewById(R.id.item_choose_fragment_rl_winners_container).isEnabled());
        main.findViewById(R.id.item_choose_fragment_rl_winners_container).performClick();
        assertNextPageAfterAFailedRefreshAdds(fragmentView(main, "FinishedLotteries"), R.id.finished_lotteries_rv,
                R.id.finished_lotteries_swipe_container, R.id.finished_lotteries_tv_error);

        main.findViewById(R.id.main_btn_my_lotteries).performClick();
        assertNextPageAfterAFailedRefreshAdds(fragmentView(main, "UserLotteries"), R.id.user_lotteries_rv,
                R.id.user_lotteries_swipe_container, R.id.user_lotteries_tv_error);
    }

    @Test
    public void refreshToAnEmptyPageShowsThePlaceholderAndTheListStillScrolls() throws Exception {
        appliedLotteries();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn_my_lotteries).performClick();
        View mine = fragmentView(main, "UserLotteries");
        RecyclerView list = rows(mine, R.id.user_lotteries_rv, 10);
        row(list, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getHeight() < 20000);
        // Signing up as another user makes the refresh that follows return an empty page.
        signUp("new");

        pullToRefresh(mine, R.id.user_lotteries_swipe_container);
        waitFor(() -> mine.findViewById(R.id.user_lotteries_tv_error).getVisibility() == View.VISIBLE);
        // Scrolling a list that has just been emptied must not throw.
        list.scrollBy(0, 2000);

        assertEquals(context.getString(R.string.error_no_available_lotteries), text(mine, R.id.user_lotteries_tv_error));
    }

    /** Two pages shown, a refresh refused, then the third page: it adds to the first two. */
    private void assertNextPageAfterAFailedRefreshAdds(View root, int listId, int swipeId, int errorId) {
        // Two pages of 10 load first: 10 rows shown, then row 2 reached and the count waited up to
        // 20.
        RecyclerView list = rows(root, listId, 10);
        row(list, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Swapping the saved token for "expired" makes the refresh end in the error text; the real
        // token is put back afterwards so the next page can load.
        String token = PreferenceUtils.getStringProperty(context, R.string.token_key);
        PreferenceUtils.setStringProperty(context, R.string.token_key, "expired");
        pullToRefresh(root, swipeId);
        waitFor(() -> root.findViewById(errorId).getVisibility() == View.VISIBLE);
        PreferenceUtils.setStringProperty(context, R.string.token_key, token);

        // Reaching row 12 asks for the third page, which holds the one remaining lottery: rows
        // kept give 10 + 10 + 1 = 21, while rows cleared by the failed refresh would not.
        row(list, 12);
        waitFor(() -> list.getAdapter().getItemCount() != 20);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    /** The test's own seed adds 21 one-ticket lotteries that end in 600 s; the user applies to each. */
    private void appliedLotteries() throws Exception {
        // The seed begins with the very text passed to restartBackend for replacing, so the 21
        // objects, ids 10 to 30 inclusive and each ending in a comma, land right after the opening
        // bracket ahead of the existing entries.
        StringBuilder seed = new StringBuilder("\"lotteries\": [");
        for (int id = 10; id <= 30; id++) {
            // starts_in -600 and ends_in 600 make each lottery already open and due to end 600 s
            // later, which is why callers advance the backend by 700.
            seed.append("{\"id\": ").append(id).append(", \"name\": \"Lottery ").append(id).append("\", \"price\": 1, ")
                    .append("\"type\": 1, \"rarity\": 1, \"hero\": \"Axe\", \"competition\": \"dota 2\", ")
                    .append("\"starts_in\": -600, \"ends_in\": 600, \"min_level\": 1, \"image\": \"lotteries/hook.png\", ")
                    .append("\"type_icon\": \"types/single.png\", \"description\": \"\", \"info\": null},");
        }
        restartBackend("\"lotteries\": [", seed.toString());
        // The backend has just restarted, so the user signs up before applying to each of the 21
        // lotteries.
        signUp("1");
        for (int id = 10; id <= 30; id++) {
            answer(new DotteryApi(context).applyLottery(id));
        }
    }

    /**
     * setRefreshing(true) only shows the spinner without calling the listener, so the listener is
     * read from SwipeRefreshLayout's private mListener field and invoked as a pull would.
     */
    private static void pullToRefresh(View root, int swipeId) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(swipeId);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /**
     * The defaults 0 and -1 differ from every id and ordinal passed here, so a missing extra fails
     * the check.
     */
    private static void assertDetails(Intent intent, int lotteryId, AnswersEvents.LotteryListType from) {
        assertEquals(LotteryDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(lotteryId, intent.getIntExtra("lotteryId", 0));
        assertEquals(from.ordinal(), intent.getIntExtra("screenOrdinal", -1));
    }
}
