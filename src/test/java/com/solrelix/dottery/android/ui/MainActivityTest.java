/*
 * Drives the main screen under Robolectric against a running test backend, checking profile
 * loading, the free-points spin, level-up announcements, the rate-us prompt, tab and title
 * switching, the points screen and logout. Each test signs a user up through the inherited
 * helpers, may change server state directly through DotteryApi, and then opens MainActivity to
 * watch its preferences, views and fragments. Dialogs sit in two fragment managers: the spin,
 * redeem, rate-us, update and logout dialogs are looked up in the framework manager, while the
 * level-up dialog and the main container use the support manager. Answers arrive asynchronously,
 * so checks poll with waitFor and idle the main looper before they read fragments.
 */
package com.solrelix.dottery.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solrelix.dottery.android.DotteryApplication;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.ui.auth.LoginActivity;
import com.solrelix.dottery.android.ui.get_points.MorePointsActivity;
import com.solrelix.dottery.android.ui.get_points.OfferWallsActivity;
import com.solrelix.dottery.android.ui.history.LotteryHistoryFragment;
import com.solrelix.dottery.android.realm.RealmStorage;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.ui.loterries.adapter.AllLotteriesFragment;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.loterries.userlotteries.UserLotteriesFragment;
import com.solrelix.dottery.android.ui.profile.ProfileFragment;
import com.solrelix.dottery.android.ui.widget.LevelProgressLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTest {

    @Test
    public void profileOnResumeFillsPrefsAndTheLevelBar() {
        // A new user starts with 100 points, as the later waits for 100 show, so one applied
        // lottery leaves the 90 awaited below.
        signUp("main");
        answer(new DotteryApi(context).applyLottery(1));
        MainActivity main = open();

        // Polls until the profile answer has been written to preferences, and only then reads the
        // user id and the level bar.
        waitFor(() -> PreferenceUtils.getIntProperty(context, R.string.user_points) == 90);
        assertEquals(3, PreferenceUtils.getIntProperty(context, R.string.user_id));
        LevelProgressLayout bar = (LevelProgressLayout) main.findViewById(R.id.main_level_progress);
        // The level bar's first child holds the level number and its second the XP progress bar,
        // whose maximum of 100 is the XP cap of level 1.
        assertEquals("1", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals(100, ((ProgressBar) bar.getChildAt(1)).getMax());
        // All lotteries is the tab shown when the screen opens.
        assertTrue(shown(main) instanceof AllLotteriesFragment);
    }

    @Test
    public void availablePointsAreSpunAndGiven() {
        signUp("free");
        MainActivity main = open();
        // Spinning grants 15 points, so the server profile goes from 100 to 115 before the redeem
        // dialog's OK is tapped.
        DialogFragment given = spin(main);
        assertEquals("15", ((TextView) given.getDialog().findViewById(R.id.dialog_free_points_tv_points)).getText().toString());
        assertEquals(115, answer(new DotteryApi(context).getUserProfile()).points);
        // Confirming the given points opens the offer walls with isNewView set to true.
        given.getDialog().findViewById(R.id.dialog_free_points_btn_ok).performClick();
        Intent offers = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferWallsActivity.class.getName(), offers.getComponent().getClassName());
        assertTrue(offers.getBooleanExtra("isNewView", false));
    }

    @Test
    public void theSpinAndTheGivenPointsOutliveARotation() {
        signUp("turn");
        // The controller is kept so that the same activity can be recreated twice, as on rotation:
        // once while the spin dialog is up and once after it has been spun.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        dialog(controller.get(), "RandomPointsDialog");
        controller.recreate();
        spin(controller.get());
        controller.recreate();

        MainActivity main = controller.get();
        // After the second recreation the spin dialog must be gone and the redeem dialog restored,
        // still showing 15 points.
        assertNull(main.getFragmentManager().findFragmentByTag("RandomPointsDialog"));
        DialogFragment given = dialog(main, "RedeemFreePointsDialog");
        assertEquals("15", ((TextView) given.getDialog().findViewById(R.id.dialog_free_points_tv_points)).getText().toString());
        given.getDialog().findViewById(R.id.dialog_free_points_btn_ok).performClick();
        assertEquals(OfferWallsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRotationWhileTheSpinAwaitsItsPointsKeepsTheSpin() throws Exception {
        signUp("midspin");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The busy loop after this tap asks the backend synchronously until the profile shows 115
        // points, so the spin is granted on the server while nothing idles the main looper; the
        // recreation therefore comes before the activity has handled the answer.
        dialog(controller.get(), "RandomPointsDialog").getDialog().findViewById(R.id.dialog_free_points_btn_ok).performClick();
        while (new DotteryApi(context).getUserProfile().execute().body().points != 115) Thread.sleep(10);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Recreated while the answer was pending, the activity must still hold the spin dialog.
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("RandomPointsDialog"));
    }

    @Test
    public void pointsTakenElsewhereAreReportedAndTheSpinCloses() {
        signUp("twice");
        MainActivity main = open();
        // Claiming free points through the API while the spin dialog is open makes the later tap
        // fail on the server, so the snackbar reports it and the dialog closes.
        DialogFragment spin = dialog(main, "RandomPointsDialog");
        answer(new DotteryApi(context).getFreePoints(12));
        spin.getDialog().findViewById(R.id.dialog_free_points_btn_ok).performClick();

        assertEquals("Come back later", snackbar(main));
        assertNull(main.getFragmentManager().findFragmentByTag("RandomPointsDialog"));
    }

    @Test
    public void noAvailablePointsNoSpin() {
        signUp("none");
        // Claiming the points before launch (100 to 115) leaves nothing to spin, so once the
        // profile has landed and the looper has idled, no spin dialog may exist.
        answer(new DotteryApi(context).getFreePoints(12));
        MainActivity main = open();

        waitFor(() -> PreferenceUtils.getIntProperty(context, R.string.user_points) == 115);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getFragmentManager().findFragmentByTag("RandomPointsDialog"));
    }

    @Test
    public void aLevelReachedElsewhereIsAnnouncedOnReturn() {
        signUp("climber");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first profile load, at 100 points, before spending any.
        waitFor(() -> PreferenceUtils.getIntProperty(context, R.string.user_points) == 100);
        // Ten applies at 10 XP each make 100 XP, the level-1 cap checked in the first test, so the
        // server now reports level 2; the pause and resume make the activity notice this on
        // return.
        for (int i = 0; i < 10; i++) answer(new DotteryApi(context).applyLottery(1));
        controller.pause().resume();

        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("LevelUpDialog") != null);
        android.support.v4.app.DialogFragment levelUp = (android.support.v4.app.DialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("LevelUpDialog");
        assertEquals("2", ((TextView) levelUp.getDialog().findViewById(R.id.level_up_tv_lvl_quantity)).getText().toString());
    }

    @Test
    public void aLevelFromTheLotteryScreenIsShownWithoutAnnouncement() {
        signUp("details");
        MainActivity main = open();
        waitFor(() -> PreferenceUtils.getIntProperty(context, R.string.user_points) == 100);
        // Stores level 2 with a 200 XP cap locally, then fakes an OK result from the lottery
        // details screen.
        Level reached = new Level();
        reached.realmSet$value(2);
        reached.realmSet$maxXp(200);
        new RealmStorage().saveLevel(reached);
        shadowOf(Looper.getMainLooper()).idle();
        main.startActivityForResult(new Intent(main, LotteryDetailsActivity.class), 579);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);

        // The bar must pick up level 2 from storage, and a further second of idling still brings
        // no LevelUpDialog.
        LevelProgressLayout bar = (LevelProgressLayout) main.findViewById(R.id.main_level_progress);
        assertEquals("2", ((TextView) bar.getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("LevelUpDialog"));
    }

    @Test
    public void rateUsIsAskedOnceAfterAWonChestFromTheThirdLaunch() {
        signUp("fan");
        // Marks a chest item as won, the condition this test sets before any launch.
        PreferenceUtils.setBooleanProperty(context, R.string.chest_item_was_won, true);
        // The first and second launches show nothing, the third shows the prompt, and the fourth,
        // after idling, shows it no more, so it is asked exactly once.
        open();
        assertNull(open().getFragmentManager().findFragmentByTag("RateUsDialog"));
        DialogFragment rateUs = dialog(open(), "RateUsDialog");
        assertEquals(context.getString(R.string.rateus_popup_title),
                ((TextView) rateUs.getDialog().findViewById(R.id.update_app_title)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(open().getFragmentManager().findFragmentByTag("RateUsDialog"));
    }

    @Test
    public void tabsSwitchTheScreens() {
        signUp("tabs");
        MainActivity main = open();
        main.findViewById(R.id.main_btn_my_lotteries).performClick();
        assertTrue(shown(main) instanceof UserLotteriesFragment);
        main.findViewById(R.id.main_btn_profile).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void theTitlesChooserSwitchesMyLotteriesToTheirHistory() {
        signUp("chooser");
        MainActivity main = open();
        main.findViewById(R.id.main_btn_my_lotteries).performClick();
        // Tapping the toolbar title opens the chooser, and two seconds of idling let its delayed
        // work run before the history entry of the third chooser child is tapped.
        main.findViewById(R.id.main_toolbar_title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup choosers = (ViewGroup) main.findViewById(R.id.main_fl_choose_fragment);
        choosers.getChildAt(2).findViewById(R.id.item_choose_fragment_rl_history_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(shown(main) instanceof LotteryHistoryFragment);
        // Picking a screen hides the chooser container again.
        assertEquals(View.GONE, choosers.getVisibility());
    }

    @Test
    public void dailyLotteriesChosenBackFromTheWinnersShowTheXpOfAnApply() {
        signUp("back");
        MainActivity main = open();
        // The first chooser child is used twice through the toolbar title, first to go to the
        // winners and then back to the lotteries, which is the route this test checks.
        ViewGroup chooser = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_fl_choose_fragment)).getChildAt(0);
        for (int container : new int[] {R.id.item_choose_fragment_rl_winners_container, R.id.item_choose_fragment_rl_lotteries_container}) {
            main.findViewById(R.id.main_toolbar_title).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            chooser.findViewById(container).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(R.id.user_lotteries_rv);
        // Each pass idles the looper until the adapter has bound at least one row.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getChildCount() > 0;
        });
        // The ad counter is read before the apply so that exactly one more can be expected after
        // it.
        int ads = DotteryApplication.adCounter;
        list.getChildAt(0).findViewById(R.id.list_item_all_btn_apply).performClick();

        // One apply earns 10 XP, shown as "+10 XP" in the toolbar and stored as the current XP of
        // the saved level.
        waitFor(() -> "+10 XP".equals(((TextView) main.findViewById(R.id.main_tv_xp)).getText().toString()));
        assertEquals(10, new RealmStorage().getLevel().currentXp);
        assertEquals(ads + 1, DotteryApplication.adCounter);
    }

    @Test
    public void pointsButtonOpensMorePointsAndAGoodResultShowsTheProfile() {
        signUp("points");
        MainActivity main = open();
        main.findViewById(R.id.main_btn_points).performClick();
        // MorePointsActivity is started for a result with request code 185, and the all-lotteries
        // tab stays checked while it is open.
        ShadowActivity.IntentForResult points = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MorePointsActivity.class.getName(), points.intent.getComponent().getClassName());
        assertEquals(185, points.requestCode);
        assertTrue(((RadioButton) main.findViewById(R.id.main_btn_all_lotteries)).isChecked());

        // An OK result from it switches the main container to the profile.
        shadowOf(main).receiveResult(points.intent, Activity.RESULT_OK, null);
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void aNewerApiAsksForAnUpdateInsteadOfOfferingPoints() throws Exception {
        // Restarts the backend with its api_version raised from 36 to 37, so the app meets a newer
        // API and shows the update dialog in place of the spin.
        restartBackend("\"api_version\": 36", "\"api_version\": 37");
        signUp("old");
        MainActivity main = open();

        DialogFragment update = dialog(main, "UpdateAppDialog");
        assertEquals("Update required", ((TextView) update.getDialog().findViewById(R.id.update_app_title)).getText().toString());
        assertNull(main.getFragmentManager().findFragmentByTag("RandomPointsDialog"));
    }

    @Test
    public void logoutFromTheProfileSignsOutAndReturnsToLogin() {
        signUp("bye");
        // Sets the code-screen flag so that the test can check that logout clears it.
        PreferenceUtils.setBooleanProperty(context, R.string.enter_code_after_registration_was_showed, true);
        MainActivity main = open();
        // Waits for the profile to fill in the user id, so the cleared value checked later can
        // only come from logout.
        waitFor(() -> PreferenceUtils.getIntProperty(context, R.string.user_id) == 3);
        main.findViewById(R.id.main_btn_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.profile_rl_logout).performClick();
        AlertDialog confirm = (AlertDialog) dialog(main, "LogoutDialogMainActivity").getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceUtils.getStringProperty(context, R.string.token_key));
        assertFalse(PreferenceUtils.getBooleanProperty(context, R.string.enter_code_after_registration_was_showed));
        assertEquals(Integer.MIN_VALUE, PreferenceUtils.getIntProperty(context, R.string.user_id));
    }

    @Test
    public void aRefusedLogoutKeepsTheSession() {
        String token = signUp("stay");
        MainActivity main = open();
        main.findViewById(R.id.main_btn_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Signs the session out on the server first, so the logout from the screen is refused with
        // "Sign in first" and the stored token must stay.
        answer(new DotteryApi(context).signOut());
        main.findViewById(R.id.profile_rl_logout).performClick();
        ((AlertDialog) dialog(main, "LogoutDialogMainActivity").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("Sign in first", snackbar(main));
        assertFalse(main.isFinishing());
        assertEquals(token, PreferenceUtils.getStringProperty(context, R.string.token_key));
    }

    /**
     * Builds MainActivity and runs it through setup, so it is created, started and resumed; each
     * call makes a new instance over the same preferences.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls until the framework fragment manager holds a fragment with the tag, then returns it
     * cast to the framework DialogFragment.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Spins the random points dialog and waits for the dialog of the points given. */
    private static DialogFragment spin(MainActivity main) {
        dialog(main, "RandomPointsDialog").getDialog().findViewById(R.id.dialog_free_points_btn_ok).performClick();
        // Each pass idles the main looper by 200 ms of its clock, letting the spin's delayed steps
        // run, until the redeem dialog has been added.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return main.getFragmentManager().findFragmentByTag("RedeemFreePointsDialog") != null;
        });
        return dialog(main, "RedeemFreePointsDialog");
    }

    /**
     * Idles the main looper first so that pending fragment transactions have run, then returns
     * what the support manager holds in the main container.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
