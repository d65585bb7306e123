/*
 * Runs the lottery details screen and its full-screen gallery against the test backend. Tests open
 * LotteryDetailsActivity with an intent from intent(), which carries the lottery id and the
 * ALL_LOTTERIES ordinal. They then wait for the item name to show the backend's data before
 * clicking. Point totals are read back from the server profile, and result codes and started
 * intents from the shadow activity.
 */
package com.solrelix.dottery.android.ui.loterries;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.ui.BackendScreenTest;
import com.solrelix.dottery.android.ui.get_points.NotEnoughPointsDialog;
import com.solrelix.dottery.android.ui.loterries.details.FullScreenGalleryActivity;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 the details screen (apply, raise, no points, back) and J5 its gallery. */
@RunWith(RobolectricTestRunner.class)
public class LotteryDetailsTest extends BackendScreenTest {

    @Test
    public void applyThenRaiseTakePointsMakeMeLeaderAndSystemBackReturns579() {
        // A rival applies first, then the test signs up as the user it plays, so lottery 1 has two
        // participants.
        signUp("rival");
        answer(new DotteryApi(context).applyLottery(1));
        signUp("1");
        LotteryDetailsActivity details = open(1);
        waitFor(() -> text(details, R.id.lottery_details_tv_item_name).equals("Dragonclaw Hook"));
        assertEquals("Ann Gifter", text(details, R.id.lottery_details_tv_gifted_from_name));
        // Points are read before applying, so the wait below can compare against the total paid.
        int points = answer(new DotteryApi(context).getUserProfile()).points;

        details.findViewById(R.id.lottery_details_btn_apply).performClick();
        waitFor(() -> details.findViewById(R.id.lottery_details_btn_raise).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.lottery_details_btn_raise).performClick();
        // Apply and raise together must take exactly 20 points from this user.
        waitFor(() -> answer(new DotteryApi(context).getUserProfile()).points == points - 20);

        assertEquals(View.GONE, details.findViewById(R.id.lottery_details_btn_apply).getVisibility());
        assertEquals(getString(R.string.text_your_chance), text(details, R.id.lottery_details_tv_chance));
        ViewGroup participants = (ViewGroup) details.findViewById(R.id.lottery_details_ll_participants);
        // The three children are the participants title at index 0, then the rival and this user,
        // which is why the loop starts at 1.
        waitFor(() -> participants.getChildCount() == 3);
        for (int i = 1; i < 3; i++) {
            View row = participants.getChildAt(i);
            boolean leader = row.findViewById(R.id.participant_ll_leader).getVisibility() == View.VISIBLE;
            // The leader mark must show only on the row named with text_you.
            assertEquals(getString(R.string.text_you).equals(text(row, R.id.participant_tv_name)), leader);
        }
        details.onBackPressed();
        // System back must finish the screen with result code 579.
        assertEquals(579, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
    }

    @Test
    public void reusedForARunningLotteryAfterAFinishedOneListsItsParticipantsUnderTheTitle() {
        // This user applies to both lotteries, then the backend moves on by 700, so lottery 2 has
        // ended while lottery 1 is still running.
        answer(new DotteryApi(context).applyLottery(1));
        answer(new DotteryApi(context).applyLottery(2));
        backend.advance(700);
        ActivityController<LotteryDetailsActivity> controller =
                Robolectric.buildActivity(LotteryDetailsActivity.class, intent(2)).setup();
        LotteryDetailsActivity details = controller.get();
        waitFor(() -> text(details, R.id.lottery_details_tv_item_name).equals("Golden Baby Roshan"));

        // newIntent reuses the same activity instance for lottery 1, so the check is that it
        // reloads rather than keeping lottery 2's data.
        controller.newIntent(intent(1));

        waitFor(() -> text(details, R.id.lottery_details_tv_item_name).equals("Dragonclaw Hook"));
        ViewGroup participants = (ViewGroup) details.findViewById(R.id.lottery_details_ll_participants);
        assertEquals(R.id.lottery_details_tv_participants_title, participants.getChildAt(0).getId());
        // Two children: the title first, then the single participant this user became by applying
        // to lottery 1.
        assertEquals(2, participants.getChildCount());
    }

    @Test
    public void applyWithoutPointsShowsTheMorePointsDialog() {
        while (await(new DotteryApi(context).applyLottery(1)).isSuccessful()) ;
        LotteryDetailsActivity details = open(1);
        waitFor(() -> details.findViewById(R.id.lottery_details_btn_raise).getVisibility() == View.VISIBLE);

        details.findViewById(R.id.lottery_details_btn_raise).performClick();

        // The dialog under not_enough_dialog must be a NotEnoughPointsDialog.
        waitFor(() -> details.getSupportFragmentManager().findFragmentByTag("not_enough_dialog") instanceof NotEnoughPointsDialog);
    }

    @Test
    public void galleryImageOpensFullScreenAtItsPosition() {
        LotteryDetailsActivity details = open(3);
        ViewPager pager = (ViewPager) details.findViewById(R.id.image_gallery_pager);
        // Lottery 3 has exactly one gallery image.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals("1 / 1", text(details, R.id.image_gallery_tv_position));
        // The pager is measured and laid out at 600 by 400, so it creates the page view that is
        // clicked next.
        pager.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 600, 400);

        pager.getChildAt(0).performClick();

        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(FullScreenGalleryActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(0, full.getIntExtra("position", -1));
        // The full-screen intent carries position 0 and the image list, whose first entry is the
        // lottery's image path.
        assertTrue(full.getStringArrayListExtra("images").get(0).endsWith("lotteries/paradox.png"));
        FullScreenGalleryActivity gallery = Robolectric.buildActivity(FullScreenGalleryActivity.class, full).setup().get();
        // The full-screen gallery shows the same position text as the details screen.
        assertEquals("1 / 1", text(gallery, R.id.fullscreen_gallery_tv_position));
        gallery.findViewById(R.id.fullscreen_gallery_btn_close).performClick();
        assertTrue(gallery.isFinishing());
    }

    private LotteryDetailsActivity open(int lotteryId) {
        return Robolectric.buildActivity(LotteryDetailsActivity.class, intent(lotteryId)).setup().get();
    }

    private Intent intent(int lotteryId) {
        return new Intent(context, LotteryDetailsActivity.class)
                .putExtra("lotteryId", lotteryId)
                .putExtra("screenOrdinal", AnswersEvents.LotteryListType.ALL_LOTTERIES.ordinal());
    }

    private String getString(int id) {
        return context.getString(id);
    }
}
