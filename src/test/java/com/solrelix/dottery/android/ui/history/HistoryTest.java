/*
 * Tests both history lists that MainActivity opens through its toolbar chooser, with rows loaded
 * from the test backend. history() picks a tab, opens the chooser, waits for the chosen history
 * entry to become enabled, and returns the HistoryFragment's view; rows() and row() then read its
 * list. Some tests raise the start points to 600 and open chests through DotteryApi so the chest
 * history has more than one page. Started activities are checked with assertStarted, which
 * consumes each queued intent in turn.
 */
package com.solrelix.dottery.android.ui.history;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.model.ChestCoins;
import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.ui.BackendScreenTest;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.chest.RewardType;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.profile.TradeUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J6 lottery history and J7 chest history, reached through MainActivity's choosers. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends BackendScreenTest {

    @Test
    public void wonLotteryAsksForTheTradeUrlAndOpensItsDetails() {
        answer(new DotteryApi(context).applyLottery(2));
        // Moves the backend on by 700, so lottery 2, which this user applied to, has ended before
        // the screen loads.
        backend.advance(700);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = rows(history(main, R.id.main_btn_my_lotteries, 2), R.id.history_rv, 1);
        View row = row(list, 0);
        assertEquals("Golden Baby Roshan", text(row, R.id.item_history_tv_name));

        // Tapping the status asks for the trade URL, while tapping the rest of the row opens the
        // lottery's details.
        row.findViewById(R.id.item_history_tv_status).performClick();
        assertStarted(main, TradeUrlActivity.class);
        row.performClick();
        Intent details = assertStarted(main, LotteryDetailsActivity.class);
        assertEquals(2, details.getIntExtra("lotteryId", 0));
    }

    @Test
    public void chestHistoryLoadsTheSecondPageAndAsksForTheTradeUrl() throws Exception {
        // The user signed up next starts with 600 points instead of 100, which is enough for the
        // many chest openings below.
        restartBackend("\"start_points\": 100", "\"start_points\": 600");
        signUp("rich");
        boolean itemWon = false;
        int opened = 0, pointsOpening = -1, points = 0;
        // Opens at least 11 chests and keeps going until an item has been won, so the history has
        // a second page. pointsOpening ends as the index of the last opening that paid points, and
        // points holds that amount.
        for (; opened < 11 || !itemWon; opened++) {
            ChestEntry won = answer(new DotteryApi(context).openChest(1)).item;
            itemWon |= won.getType() == RewardType.ITEM;
            if (won.getType() == RewardType.POINTS) {
                pointsOpening = opened;
                points = ((ChestCoins) won).amount;
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = rows(history(main, R.id.main_btn_chests, 1), R.id.history_rv, 10);
        // Rows are newest first; a points row shows the points that opening gave.
        View pointsRow = row(list, opened - 1 - pointsOpening);
        assertEquals(points + " points", text(pointsRow, R.id.item_history_tv_name));
        assertEquals(String.valueOf(points), text(pointsRow, R.id.item_history_tv_points));

        // Reaching the tenth row must make the list load more, so the adapter grows past 10.
        row(list, 9);
        waitFor(() -> list.getAdapter().getItemCount() > 10);

        // Scans rows from the top for the first whose status mentions the trade URL. Tapping that
        // status opens TradeUrlActivity, but tapping the row itself starts nothing.
        for (int i = 0; ; i++) {
            View status = row(list, i).findViewById(R.id.item_history_tv_status);
            if (!text(row(list, i), R.id.item_history_tv_status).contains("trade URL")) continue;
            status.performClick();
            assertStarted(main, TradeUrlActivity.class);
            row(list, i).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            return;
        }
    }

    @Test
    public void chestHistoryLeftWhileLoadingLoadsOnReturn() {
        answer(new DotteryApi(context).openChest(1));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View history;
        synchronized (backend) {
            // The chooser is opened and the screen stopped while the backend's monitor is held, so
            // the history load is still pending. Restart and resume must finish it.
            history = history(controller.get(), R.id.main_btn_chests, 1);
            controller.pause().stop();
        }
        controller.restart().resume();

        rows(history, R.id.history_rv, 1);
    }

    @Test
    public void emptyLaterPageKeepsTheChestHistoryShown() throws Exception {
        restartBackend("\"start_points\": 100", "\"start_points\": 600");
        signUp("rich");
        // Eleven openings give the first loaded page 10 rows with at least one more entry beyond
        // it.
        for (int opened = 0; opened < 11; opened++) {
            answer(new DotteryApi(context).openChest(1));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View history = history(main, R.id.main_btn_chests, 1);
        RecyclerView list = rows(history, R.id.history_rv, 10);
        // The second page is asked for another user, whose history is empty.
        PreferenceUtils.setStringProperty(context, R.string.token_key,
                new DotteryApi(context).signInViaFB("new", "new@example.com").execute().body().accessToken);

        row(list, 2);
        // The test waits up to two seconds for the error view. Whether or not it appears in time,
        // the list must then still be visible and the error hidden.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> history.findViewById(R.id.history_tv_error).getVisibility() == View.VISIBLE
                || System.currentTimeMillis() > end);

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.history_tv_error).getVisibility());
    }

    /** Opens a tab, then its chooser's history entry (chooser 1 is the chests', 2 my lotteries'). */
    private static View history(MainActivity main, int tab, int chooser) {
        // Clicking the toolbar title opens the chooser. The child index then picks which history
        // entry is clicked.
        main.findViewById(tab).performClick();
        main.findViewById(R.id.main_toolbar_title).performClick();
        View choice = ((ViewGroup) main.findViewById(R.id.main_fl_choose_fragment)).getChildAt(chooser)
                .findViewById(R.id.item_choose_fragment_rl_history_container);
        // The history entry starts disabled, so clicking too early would do nothing.
        waitFor(choice::isEnabled);
        choice.performClick();
        return fragmentView(main, "HistoryFragment");
    }

    private static Intent assertStarted(MainActivity main, Class<?> activity) {
        // Reading the next started intent removes it from the queue, so the following call sees
        // the one after.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }
}
