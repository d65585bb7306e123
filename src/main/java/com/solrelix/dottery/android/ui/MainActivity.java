/*
 * Runs the app's main screen. A bottom radio group selects which fragment fills the main
 * container. Three of those tabs have a dropdown chooser under the toolbar title that switches
 * between two pages, and the chosen page is kept in a state field so later visits to the tab open
 * the same page. The points button instead opens a separate screen for a result and then re-checks
 * the tab that was active before. On each resume a profile request refreshes stored points, the
 * user id, the payments flag and the level bar, then shows either the update dialog or the random
 * points dialog; that dialog's click sends the free points request, and the end of its animation
 * opens the redeem dialog.
 */
package com.solrelix.dottery.android.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.solrelix.dottery.android.AdManager;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.UserProfileResponse;
import com.solrelix.dottery.android.model.ABTesting;
import com.solrelix.dottery.android.realm.RealmStorage;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.service.MessagingService;
import com.solrelix.dottery.android.ui.auth.LoginActivity;
import com.solrelix.dottery.android.ui.auth.LogoutDialog;
import com.solrelix.dottery.android.ui.chest.ChestListFragment;
import com.solrelix.dottery.android.ui.get_points.MorePointsActivity;
import com.solrelix.dottery.android.ui.get_points.OfferWallsActivity;
import com.solrelix.dottery.android.ui.history.ChestHistoryFragment;
import com.solrelix.dottery.android.ui.history.LotteryHistoryFragment;
import com.solrelix.dottery.android.ui.loterries.adapter.AllLotteriesFragment;
import com.solrelix.dottery.android.ui.loterries.finished.FinishedLotteriesFragment;
import com.solrelix.dottery.android.ui.loterries.userlotteries.UserLotteriesFragment;
import com.solrelix.dottery.android.ui.profile.ProfileFragment;
import com.solrelix.dottery.android.ui.profile.WebViewActivity;
import com.solrelix.dottery.android.ui.util.GcmTokenRegistrar;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ChooseLotteriesWinnersViewGroup;
import com.solrelix.dottery.android.ui.widget.ChooseTreasuresHistoryViewGroup;
import com.solrelix.dottery.android.ui.widget.ChooseUserLotteriesHistoryViewGroup;
import com.solrelix.dottery.android.ui.widget.LevelProgressLayout;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import okhttp3.ResponseBody;

/**
 * Requests are cancelled in onStop. The rate-us dialog is shown at most once: it is gated by
 * preferences and posted with a delay on a handler whose pending post onDestroy removes.
 */
public class MainActivity extends AppCompatActivity {

    private RadioGroup mainRadioGroup;
    /**
     * Remembers which of its two pages the all-lotteries tab shows. The tab listener reads it to
     * pick the fragment, and the chooser callback compares against it so that picking the page
     * already shown loads nothing. It starts at LOTTERIES, so the first visit opens the lotteries
     * list.
     */
    private ChooseLotteriesWinnersViewGroup.LotteriesOrWinners lotteriesWinnersState = ChooseLotteriesWinnersViewGroup.LotteriesOrWinners.LOTTERIES;
    /**
     * Same role for the chests tab; it starts at TREASURES, so the chest list is the first page.
     */
    private ChooseTreasuresHistoryViewGroup.TreasuresOrHistory treasuresHistoryState = ChooseTreasuresHistoryViewGroup.TreasuresOrHistory.TREASURES;
    /**
     * Same role for the my-lotteries tab; it starts at USER_LOTTERIES.
     */
    private ChooseUserLotteriesHistoryViewGroup.UserLotteriesOrHistory userLotteriesState = ChooseUserLotteriesHistoryViewGroup.UserLotteriesOrHistory.USER_LOTTERIES;

    private TypefacedTextView toolbarTitle;
    private RelativeLayout rootLayout;
    private View dimView;
    private ViewGroup chooserContainer;
    private ChooseTreasuresHistoryViewGroup treasuresHistoryView;
    private ChooseLotteriesWinnersViewGroup lotteriesWinnersView;
    private ChooseUserLotteriesHistoryViewGroup userLotteriesView;
    private ImageView chooserArrow;
    private AdManager adManager;

    /**
     * Last tab checked other than the points button. toggleChooser uses it to pick which chooser
     * to animate, and onActivityResult checks it to see whether the profile tab is current.
     */
    private int checkedButtonId;
    /**
     * Zero except during the points button's re-check of the previous tab. While it equals
     * checkedButtonId, the tab listener returns before reloading a fragment.
     */
    private int previousCheckedId;
    private FreePointsDialog redeemPointsDialog;
    /**
     * Points offered by the random points dialog, set from the profile response or from the
     * profile fragment. Zero keeps that dialog from being shown, and the value is also passed on
     * to the redeem dialog.
     */
    private int pointsQuantity;
    private UpdateAppDialog updateAppDialog;
    private ProfileFragment profileFragment;
    private RandomPointsDialogFragment randomPointsDialog;
    /**
     * These three calls are kept in fields only so that onStop can cancel whichever one is in
     * flight.
     */
    private Call<ResponseBody> freePointsCall;
    private Call<UserProfileResponse> userProfileCall;
    private Call<ResponseBody> signOutCall;
    /**
     * An UpdateAppDialog built with the rate-us texts, not the update texts.
     */
    private UpdateAppDialog rateUsDialog;

    /**
     * Created in onCreate on the main thread, so posted runnables run on the main thread.
     * onDestroy removes the rate-us post and then sets the field to null.
     */
    private Handler handler;
    private Runnable rateUsRunnable;
    private LevelProgressLayout levelProgressLayout;
    private XpAnimator xpAnimator;
    private TextView xpTextView;
    private RealmStorage levelStore;

    /**
     * Used as the duration of the dim fade in animateDim, in milliseconds, not as a delay.
     */
    private final int defaultDelayMs = 500;
    /**
     * Duration of the chooser arrow rotation, in milliseconds.
     */
    private final int defaultDurationMs = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        levelStore = new RealmStorage();
        // Registers the push token when the registrar decides one is needed; the sign-out path
        // later removes it.
        new GcmTokenRegistrar(this).registerGcmTokenIfRequire();

        initFacebook();
        // Must run before the listener assignments below, which dereference the views it looks up.
        initViews();
        adManager = new AdManager(this);

        dimView.setOnClickListener(dimClickListener);
        lotteriesWinnersView.setChooseFragmentCallback(lotteriesWinnersListener);
        treasuresHistoryView.setChooseFragmentCallback(treasuresListener);
        userLotteriesView.setChooseFragmentCallback(userLotteriesListener);

        // Runs before the rate-us check because showRateUsIfNeeded shows rateUsDialog, which is
        // built here.
        initDialogs();
        // Counting this launch before shouldShowRateUs lets it take part. For example, a stored
        // count of 2 becomes 3 here, which passes the launchCount > 2 test on this launch.
        incrementLaunchCount();
        // The handler must exist before any chest-opened event calls scheduleRateUs.
        initRateUsHandler();
        if (shouldShowRateUs()) {
            showRateUsIfNeeded();
        }

        // Set before the setChecked calls below, so that checking a button fires this listener and
        // loads the tab's first fragment.
        mainRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Set before the switch below, since setting a click listener makes the title clickable
        // again after the profile tab has disabled it.
        toolbarTitle.setOnClickListener(chooserToggleListener);

        // The "type" extra is an ordinal into NotificationTarget. Without the extra it falls back
        // to 0, which picks the enum's first constant.
        int notificationType = getIntent().getIntExtra("type", 0);
        MessagingService.NotificationTarget target = MessagingService.NotificationTarget.values()[notificationType];
        // Only these two targets check a button here; any other constant leaves every tab
        // unchecked at this point.
        switch (target) {
            case PROFILE:
                ((RadioButton) findViewById(R.id.main_btn_profile)).setChecked(true);
                break;
            case DEFAULT:
                ((RadioButton) findViewById(R.id.main_btn_all_lotteries)).setChecked(true);
                break;
        }

        // The animator exists only from here on. showXpIncrease and onDestroy both check it for
        // null.
        xpAnimator = new XpAnimator(this);
        levelProgressLayout.setLevelUpCallback(levelUpListener);
        levelProgressLayout.setOnClickListener(levelClickListener);
    }

    /**
     * Wraps showRateUsIfNeeded in one Runnable instance so that onDestroy can remove exactly this
     * post from the handler.
     */
    private void initRateUsHandler() {
        handler = new Handler();
        rateUsRunnable = new Runnable() {
            @Override
            public void run() {
                showRateUsIfNeeded();
            }
        };
    }

    /**
     * Reads the stored count, treats any negative value as 0 and writes back count + 1. For
     * example, a stored 4 becomes 5, and a stored -1 becomes 1.
     */
    private void incrementLaunchCount() {
        int appLaunchCount = PreferenceUtils.getIntProperty(this, R.string.app_launch_count);
        int appLaunchCountValue = appLaunchCount > 0 ? appLaunchCount : 0;

        int newLaunchCount = appLaunchCountValue + 1;
        PreferenceUtils.setIntProperty(this, R.string.app_launch_count, newLaunchCount);
    }

    /**
     * Shows the dialog and then sets the shown flag. Later calls, and shouldShowRateUs, then see
     * the flag and skip the dialog, so it appears once per install.
     */
    private void showRateUsIfNeeded() {
        boolean hasBeenShown = PreferenceUtils.getBooleanProperty(this, R.string.rateus_was_shown);
        if (!hasBeenShown) {
            rateUsDialog.show(getFragmentManager(), "RateUsDialog");
            PreferenceUtils.setBooleanProperty(this, R.string.rateus_was_shown, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first. Its response can open the update dialog or
        // the random points dialog.
        loadUserProfile();
        // A free points request that onStop cancelled is asked again, so the spin gets its answer.
        if (freePointsCall != null && freePointsCall.isCanceled()) loadFreePoints();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 185 is the request code the points button passes to startActivityForResult in
                // the tab listener.
                case 185:
                    // When another tab is current, toggling the unchecked profile button checks
                    // it. The tab listener then creates a fresh ProfileFragment that loads its own
                    // data, so there is no separate update.
                    if (checkedButtonId != R.id.main_btn_profile) {
                        ((RadioButton) findViewById(R.id.main_btn_profile)).toggle();
                        return;
                    }
                    if (profileFragment != null) profileFragment.updateProfile();
                    break;
                // Reloads the stored level into the level bar, setting both the current level and
                // its XP range.
                case 579:
                    Level level = levelStore.getLevel();
                    levelProgressLayout.setCurrentLevel(level.value);
                    levelProgressLayout.setValues(level.value, level.currentXp, level.maxXp);
                    break;
            }
        } else {
            // Any result other than RESULT_OK refreshes the last profile fragment created. The
            // field keeps that fragment even after another tab has replaced it.
            if (profileFragment != null) profileFragment.updateProfile();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls are cancelled when the activity stops so their callbacks never touch views after
        // that. onResume starts the profile request again, and the free points request if it was
        // cancelled.
        if (signOutCall != null) signOutCall.cancel();
        if (freePointsCall != null) freePointsCall.cancel();
        if (userProfileCall != null) userProfileCall.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending post before the handler is set to null keeps a scheduled rate-us
        // from running after destruction.
        handler.removeCallbacks(rateUsRunnable);
        handler = null;

        if (xpAnimator != null)xpAnimator.shutdown();
        if (adManager != null) adManager.onActivityDestroyed();
    }

    /**
     * Formats the XP text with the amount, for example 15 into R.string.text_xp_increase, and
     * hands the text view to the animator. Nothing is shown before onCreate has created the
     * animator.
     */
    private void showXpIncrease(int xpChanged) {
        if (xpAnimator != null) {
            xpTextView.setText(String.format(getString(R.string.text_xp_increase), xpChanged));
            xpAnimator.setView(xpTextView);
            xpAnimator.showXpAnimation();
        }
    }

    /**
     * Showing the chooser turns the arrow from 0 to 180 degrees, and hiding it turns the arrow
     * back from 180 to 0, over defaultDurationMs.
     */
    private void rotateChooserArrow(boolean show) {
        float cameFrom = show? 0.f : 180.f;
        float goesTo = show? 180.f : 0.f;
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(chooserArrow, View.ROTATION, cameFrom, goesTo);
        objectAnimator.setDuration(defaultDurationMs);
        objectAnimator.start();
    }

    /**
     * The dim and the arrow always animate. Only the three chooser tabs also show or hide a
     * chooser, and showing passes the remembered state so the current page is marked. For any
     * other checkedButtonId only the dim and the arrow move.
     */
    private void toggleChooser(boolean show) {
        animateDim(show);
        switch (checkedButtonId) {
            case R.id.main_btn_all_lotteries:
                if (show) lotteriesWinnersView.show(lotteriesWinnersState);
                else lotteriesWinnersView.hide();
                break;
            case R.id.main_btn_chests:
                if (show) treasuresHistoryView.show(treasuresHistoryState);
                else treasuresHistoryView.hide();
                break;
            case R.id.main_btn_my_lotteries:
                if (show) userLotteriesView.show(userLotteriesState);
                else userLotteriesView.hide();
                break;
        }
    }

    /**
     * Disabling the dim while it hides stops its click listener from firing during the fade-out.
     */
    private void animateDim(final boolean show) {
        dimView.setEnabled(show);
        float alpha = show ? 1.f : 0.f;
        rotateChooserArrow(show);
        ViewCompat.animate(dimView)
                .alpha(alpha)
                .setDuration(defaultDelayMs)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        // Both the dim and the chooser container are made visible at the start
                        // even when hiding, so the fade runs on visible views.
                        view.setVisibility(View.VISIBLE);
                        chooserContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // GONE on the container at the end is what chooserToggleListener reads to
                        // choose the next direction. Title clicks are turned back on here, after
                        // being disabled in that listener.
                        int visibility = show ? View.VISIBLE : View.GONE;
                        view.setVisibility(visibility);
                        chooserContainer.setVisibility(visibility);
                        toolbarTitle.setClickable(true);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // On cancel only the dim is hidden; the container's visibility and the
                        // title's clickability stay as they were.
                        view.setVisibility(View.GONE);
                    }
                })
                .withLayer()
                .start();
    }

    /**
     * replace removes whatever fragment the main container held. No back stack entry is added, so
     * Back does not return to the previous tab's page.
     */
    private void showFragment(Fragment fragment, String tag, int titleId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment, tag)
                .commit();

        toolbarTitle.setText(getString(titleId));
        toolbarTitle.setSpacing(3.f);
    }

    private LevelProgressLayout.LevelUpCallback levelUpListener = new LevelProgressLayout.LevelUpCallback() {
        @Override
        public void onLevelUp() {
            // The dialog takes the level number and bonus points from the store at the moment of
            // level-up.
            Level level = levelStore.getLevel();
            LevelUpDialogFragment.newInstance(level.value, level.bonusPoints).show(getSupportFragmentManager(), "LevelUpDialog");
        }
    };

    private ChooseUserLotteriesHistoryViewGroup.UserLotteriesHistoryCallback userLotteriesListener = new ChooseUserLotteriesHistoryViewGroup.UserLotteriesHistoryCallback() {
        @Override
        public void onTypeClick() {
            // Picking an entry only starts the hide. The page switch happens in onLayoutIsHidden.
            toggleChooser(false);
        }

        @Override
        public void onLayoutIsHidden(ChooseUserLotteriesHistoryViewGroup.UserLotteriesOrHistory value) {
            // Null, or the page already shown, leaves the current fragment in place. Otherwise the
            // state is updated first, so a later tab switch reopens this page.
            if (value == null) return;
            if (userLotteriesState == value) return;
            userLotteriesState = value;

            switch (value) {
                case USER_LOTTERIES:
                    UserLotteriesFragment userLotteriesFragment = new UserLotteriesFragment();
                    userLotteriesFragment.setInterstitialCallback(interstitialCallback);
                    // The user lotteries page gets the ad and XP callbacks; the history page takes
                    // neither.
                    userLotteriesFragment.setXpIncreasedCallback(xpIncreasedListener);
                    showFragment(userLotteriesFragment, "UserLotteries", R.string.text_my_lotteries);
                    break;
                case HISTORY:
                    LotteryHistoryFragment lotteryHistoryFragment = new LotteryHistoryFragment();
                    showFragment(lotteryHistoryFragment, "HistoryFragment", R.string.text_history);
                    break;
            }
        }
    };

    private ChooseTreasuresHistoryViewGroup.TreasuresHistoryCallback treasuresListener = new ChooseTreasuresHistoryViewGroup.TreasuresHistoryCallback() {
        @Override
        public void onTypeClick() {
            toggleChooser(false);
        }

        @Override
        public void onLayoutIsHidden(ChooseTreasuresHistoryViewGroup.TreasuresOrHistory value) {
            if (value == null) return;
            if (treasuresHistoryState == value) return;
            treasuresHistoryState = value;

            switch (value) {
                case TREASURES:
                    ChestListFragment listFragment = new ChestListFragment();
                    listFragment.setOnChestOpenedCallback(chestOpenedListener);
                    showFragment(listFragment, "ChestsFragment", R.string.text_treasures);
                    break;
                case HISTORY:
                    ChestHistoryFragment historyFragment = new ChestHistoryFragment();
                    showFragment(historyFragment, "HistoryFragment", R.string.text_history);
                    break;
            }
        }
    };

    private View.OnClickListener levelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the web view with the levels title and URL passed as "title" and "url" extras.
            Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.text_levels_title));
            intent.putExtra("url", getString(R.string.levels_url));
            startActivity(intent);
        }
    };

    private ChooseLotteriesWinnersViewGroup.LotteriesWinnersCallback lotteriesWinnersListener = new ChooseLotteriesWinnersViewGroup.LotteriesWinnersCallback() {
        @Override
        public void onTypeClick() {
            toggleChooser(false);
        }

        @Override
        public void onLayoutIsHidden(ChooseLotteriesWinnersViewGroup.LotteriesOrWinners value) {
            if (value == null) return;
            if (lotteriesWinnersState == value) return;
            lotteriesWinnersState = value;

            switch (value) {
                case LOTTERIES:
                    AllLotteriesFragment allLotteriesFragment = new AllLotteriesFragment();
                    allLotteriesFragment.setInterstitialCallback(interstitialCallback);
                    allLotteriesFragment.setXpIncreasedCallback(xpIncreasedListener);
                    showFragment(allLotteriesFragment, "AllLotteries", R.string.text_daily_lotteries);
                    break;
                case WINNERS:
                    FinishedLotteriesFragment finishedLotteriesFragment = new FinishedLotteriesFragment();
                    showFragment(finishedLotteriesFragment, "FinishedLotteries", R.string.text_winners);
                    break;
            }
        }
    };
    /**
     * Passed to the two lottery list fragments. Each call lets the ad manager decide whether to
     * show an ad, and advances its counter.
     */
    private AdShowListener interstitialCallback = new AdShowListener() {
        @Override
        public void onShowAd() {
            adManager.showRandomAdIfNeededAndIncrementCounter();
        }
    };

    private View.OnClickListener chooserToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title stays unclickable until animateDim's end handler runs. A second tap during
            // the fade therefore cannot start an opposite toggle.
            toolbarTitle.setClickable(false);
            // A GONE container means the chooser is closed, so this tap opens it; any other
            // visibility closes it.
            boolean chooserIsHidden = chooserContainer.getVisibility() == View.GONE;
            toggleChooser(chooserIsHidden);
        }
    };

    private View.OnClickListener dimClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the dimmed area closes the chooser without changing the page.
            toggleChooser(false);
        }
    };

    private XpIncreasedCallback xpIncreasedListener = new XpIncreasedCallback() {
        @Override
        public void onXpIncreased(Level level) {
            // Saves the new level first, then shows the floating XP gain and moves the bar to the
            // new current and maximum XP.
            levelStore.saveLevel(level);
            showXpIncrease(level.xpChanged);
            levelProgressLayout.setValues(level.value, level.currentXp, level.maxXp);
        }
    };

    private ChestListFragment.ChestOpenedListener chestOpenedListener = new ChestListFragment.ChestOpenedListener() {
        @Override
        public void onChestOpened() {
            // Reads the level back from the store rather than from an argument, then sets both the
            // level number and the XP range on the bar.
            Level level = levelStore.getLevel();
            levelProgressLayout.setCurrentLevel(level.value);
            levelProgressLayout.setValues(level.value, level.currentXp, level.maxXp);
            // A chest win may be what makes the rate-us conditions true, so they are checked again
            // here.
            if (shouldShowRateUs()) {
                scheduleRateUs();
            }
        }
    };

    /**
     * True only when the dialog has never been shown, a chest item has been won and there have
     * been at least three launches. For example, with the flag unset, a win recorded and a count
     * of 3, the result is true; with a count of 2 it is false.
     */
    private boolean shouldShowRateUs() {
        boolean isShown = PreferenceUtils.getBooleanProperty(this, R.string.rateus_was_shown);
        boolean chestItemWasWon = PreferenceUtils.getBooleanProperty(this, R.string.chest_item_was_won);
        int launchCount = PreferenceUtils.getIntProperty(this, R.string.app_launch_count);
        return !isShown && chestItemWasWon && launchCount > 2;
    }

    private void scheduleRateUs() {
        // Posts the rate-us check one second later. showRateUsIfNeeded checks the shown flag again
        // when it runs.
        handler.postDelayed(rateUsRunnable, 1000);
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // The points button never becomes checkedButtonId, so toggleChooser and
            // onActivityResult still see the tab that was active before it.
            if (checkedId != R.id.main_btn_points) {
                checkedButtonId = checkedId;
                // Outside the points re-check previousCheckedId is 0, so this return fires only
                // for that re-check.
                if (checkedButtonId == previousCheckedId) return;
            }
            switch (checkedId) {
                case R.id.main_btn_my_lotteries:
                    // The fragment, the title and the tag all follow the remembered state, so the
                    // tab reopens on the page last chosen in its chooser.
                    Fragment frag = (userLotteriesState == ChooseUserLotteriesHistoryViewGroup.UserLotteriesOrHistory.USER_LOTTERIES)
                            ? new UserLotteriesFragment() : new LotteryHistoryFragment();
                    if (frag instanceof UserLotteriesFragment) {
                        ((UserLotteriesFragment) frag).setInterstitialCallback(interstitialCallback);
                        ((UserLotteriesFragment) frag).setXpIncreasedCallback(xpIncreasedListener);
                    }
                    int userLotteries = (userLotteriesState == ChooseUserLotteriesHistoryViewGroup.UserLotteriesOrHistory.USER_LOTTERIES)
                            ? R.string.text_my_lotteries : R.string.text_history;
                    String tag = (userLotteriesState == ChooseUserLotteriesHistoryViewGroup.UserLotteriesOrHistory.USER_LOTTERIES)
                            ? "UserLotteries" : "LotteryHistory";
                    showFragment(frag, tag, userLotteries);
                    chooserArrow.setVisibility(View.VISIBLE);
                    toolbarTitle.setClickable(true);
                    break;
                case R.id.main_btn_profile:
                    // A new profile fragment is created on every visit and kept in the field, so
                    // that later result and dialog events can refresh it.
                    profileFragment = new ProfileFragment();
                    profileFragment.setProfileScreenCallback(dialogCallback);
                    showFragment(profileFragment, "ProfileFragment", R.string.text_title_profile);
                    // Profile has no chooser, so the arrow is hidden and title taps are disabled.
                    chooserArrow.setVisibility(View.GONE);
                    toolbarTitle.setClickable(false);
                    break;
                case R.id.main_btn_chests:
                    Fragment fragment = (treasuresHistoryState == ChooseTreasuresHistoryViewGroup.TreasuresOrHistory.TREASURES)
                            ? new ChestListFragment() : new ChestHistoryFragment();
                    if (fragment instanceof ChestListFragment) {
                        ((ChestListFragment) fragment).setOnChestOpenedCallback(chestOpenedListener);
                    }
                    int chests = (treasuresHistoryState == ChooseTreasuresHistoryViewGroup.TreasuresOrHistory.HISTORY)
                            ? R.string.text_history : R.string.text_treasures;
                    String historyTag = (treasuresHistoryState == ChooseTreasuresHistoryViewGroup.TreasuresOrHistory.HISTORY)
                            ? "ChestHistoryFragment" : "ChestsFragment";
                    showFragment(fragment, historyTag, chests);
                    chooserArrow.setVisibility(View.VISIBLE);
                    toolbarTitle.setClickable(true);
                    break;
                case R.id.main_btn_all_lotteries:
                    Fragment allLotteriesFragment = (lotteriesWinnersState == ChooseLotteriesWinnersViewGroup.LotteriesOrWinners.LOTTERIES)
                            ? new AllLotteriesFragment() : new FinishedLotteriesFragment();
                    if (allLotteriesFragment instanceof AllLotteriesFragment) {
                        ((AllLotteriesFragment) allLotteriesFragment).setInterstitialCallback(interstitialCallback);
                        ((AllLotteriesFragment) allLotteriesFragment).setXpIncreasedCallback(xpIncreasedListener);
                    }
                    int lotteries = (lotteriesWinnersState == ChooseLotteriesWinnersViewGroup.LotteriesOrWinners.LOTTERIES)
                            ? R.string.text_daily_lotteries : R.string.text_winners;
                    String fragTag = (lotteriesWinnersState == ChooseLotteriesWinnersViewGroup.LotteriesOrWinners.LOTTERIES)
                            ? "AllLotteries" : "FinishedLotteries";
                    showFragment(allLotteriesFragment, fragTag, lotteries);
                    toolbarTitle.setClickable(true);
                    chooserArrow.setVisibility(View.VISIBLE);
                    break;
                case R.id.main_btn_points:
                    Intent intent = new Intent(getBaseContext(), MorePointsActivity.class);
                    // Trace with the chests tab current: checkedButtonId stays the chests id,
                    // previousCheckedId takes it, and re-checking the chests button calls this
                    // listener again. That call returns at the equality test, so no fragment
                    // loads, and previousCheckedId goes back to 0.
                    startActivityForResult(intent, 185);
                    // Re-check the previous tab; matching previousCheckedId keeps its fragment from being reloaded
                    previousCheckedId = checkedButtonId;
                    ((RadioButton) findViewById(checkedButtonId)).setChecked(true);
                    previousCheckedId = 0;
                    break;
            }
        }
    };

    private void initViews() {
        // All three chooser views are built in code and added to one container. Each one is shown
        // or hidden on its own in toggleChooser.
        mainRadioGroup = (RadioGroup) findViewById(R.id.main_rg);
        toolbarTitle = (TypefacedTextView) findViewById(R.id.main_toolbar_title);
        rootLayout = (RelativeLayout) findViewById(R.id.main_rl_root);
        dimView = findViewById(R.id.main_view_dim);
        chooserContainer = (FrameLayout) findViewById(R.id.main_fl_choose_fragment);
        lotteriesWinnersView = new ChooseLotteriesWinnersViewGroup(this);
        chooserContainer.addView(lotteriesWinnersView);
        treasuresHistoryView = new ChooseTreasuresHistoryViewGroup(this);
        chooserContainer.addView(treasuresHistoryView);
        userLotteriesView = new ChooseUserLotteriesHistoryViewGroup(this);
        chooserContainer.addView(userLotteriesView);
        chooserArrow = (ImageView) findViewById(R.id.main_iv_chooser);
        levelProgressLayout = (LevelProgressLayout) findViewById(R.id.main_level_progress);
        xpTextView = (TextView) findViewById(R.id.main_tv_xp);
    }

    private void initFacebook() {
        // Initializes the Facebook SDK only if it is not initialized yet.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }

    private void loadUserProfile() {
        // Each call builds a new API object and replaces the stored call, so onStop cancels the
        // latest one.
        userProfileCall = new DotteryApi(getBaseContext()).getUserProfile();
        userProfileCall.enqueue(userProfileCallback);
    }

    private void loadFreePoints() {
        // The new call replaces the field, which onStop cancels and onResume checks.
        freePointsCall = new DotteryApi(getBaseContext()).getFreePoints(12);
        freePointsCall.enqueue(freePointsCallback);
    }

    private void showRandomPointsDialog() {
        // Needs a non-zero quantity. The isAdded check keeps the same dialog fragment from being
        // added a second time.
        if (pointsQuantity != 0 && !randomPointsDialog.isAdded()) {
            randomPointsDialog.show(getFragmentManager(), "RandomPointsDialog");
        }
    }

    private void initDialogs() {
        updateAppDialog = new UpdateAppDialog();
        // No arguments of its own: the dialog shows its default update texts.
        updateAppDialog.setArguments(new Bundle());
        updateAppDialog.setOnDialogCallback(updateAppDismissListener);

        String rateUsTitle = getString(R.string.rateus_popup_title);
        String rateUsDescription = getString(R.string.rateus_popup_description);
        String ctaMessage = getString(R.string.rateus_popup_cta);
        String neutralAction = getString(R.string.rateus_popup_close);
        // Built from the four rate-us strings. Unlike the update dialog, it has no dismiss
        // callback set here.
        rateUsDialog = UpdateAppDialog.getInstance(rateUsTitle, rateUsDescription, ctaMessage, neutralAction);

        // Dialogs restored with a re-created activity are reused, so they get their listeners
        // again.
        redeemPointsDialog = (FreePointsDialog) getFragmentManager().findFragmentByTag("RedeemFreePointsDialog");
        if (redeemPointsDialog == null) redeemPointsDialog = new FreePointsDialog();
        redeemPointsDialog.setRedeemPointsClickListener(redeemPointsListener);

        randomPointsDialog = (RandomPointsDialogFragment) getFragmentManager().findFragmentByTag("RandomPointsDialog");
        if (randomPointsDialog == null) randomPointsDialog = new RandomPointsDialogFragment();
        randomPointsDialog.setRandomPointsDialogCallback(randomPointsListener);
    }

    private UpdateAppDialog.DismissCallback updateAppDismissListener = new UpdateAppDialog.DismissCallback() {
        @Override
        public void onDismiss() {
            // When the update dialog is dismissed, the random points dialog is offered; it still
            // needs a non-zero quantity.
            showRandomPointsDialog();
        }
    };

    private FreePointsDialog.RedeemPointsListener redeemPointsListener = new FreePointsDialog.RedeemPointsListener() {
        @Override
        public void redeemPointsClickListener() {
            // Opens the offer walls screen with the "isNewView" extra set to true.
            Intent moreOffers = new Intent(getBaseContext(), OfferWallsActivity.class);
            moreOffers.putExtra("isNewView", true);
            startActivity(moreOffers);
        }
    };

    private RandomPointsDialogFragment.RandomPointsCallback randomPointsListener = new RandomPointsDialogFragment.RandomPointsCallback() {
        @Override
        public void onRandomPointsClick() {
            // The dialog's click starts the free points request. Its answer arrives in
            // freePointsCallback.
            loadFreePoints();
        }

        @Override
        public void onAnimationEnd() {
            if (profileFragment != null) {
                // The profile is refreshed before the redeem dialog opens, and that dialog then
                // receives the current quantity.
                profileFragment.updateProfile();
            }
            redeemPointsDialog.show(getFragmentManager(), "RedeemFreePointsDialog");
            redeemPointsDialog.setPointsQuantity(pointsQuantity);
        }

        @Override
        public void onNoInternet() {
            // Shows the no-connection snackbar, in red, over the root layout.
            UiUtils.showSnackbar(MainActivity.this, rootLayout, R.string.error_no_internet_connection, R.color.color_red);
        }
    };

    private Callback<ResponseBody> freePointsCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                // On success the random points dialog is told not to repeat its animation.
                randomPointsDialog.setAnimationRepeat(false);
            } else {
                // On a server error the dialog is closed and the message parsed from the error
                // response is shown.
                randomPointsDialog.dismiss();
                ApiError apiError = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, apiError.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A call that onStop cancelled keeps the spin; onResume asks again.
            if (call.isCanceled()) return;
            randomPointsDialog.dismiss();
            Log.d("FreePointsCallback", "Unable to get free points", t);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    private MainActivity.DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onOpenDialog(int pointsQuantity) {
            // Stores the quantity before showing, because showRandomPointsDialog reads the field
            // and skips on zero.
            MainActivity.this.pointsQuantity = pointsQuantity;
            showRandomPointsDialog();
        }

        @Override
        public void onOpenLogoutDialog() {
            LogoutDialog logoutDialog = new LogoutDialog();
            logoutDialog.setMainLogoutCallback(logoutListener);
            logoutDialog.show(getFragmentManager(), "LogoutDialogMainActivity");
        }
    };

    /**
     * Implemented by dialogCallback and handed to ProfileFragment, so the profile screen can open
     * the points and logout dialogs through this activity.
     */
    public interface DialogCallback {
        void onOpenDialog(int pointsQuantity);
        void onOpenLogoutDialog();
    }

    private LogoutDialog.LogoutListener logoutListener = new LogoutDialog.LogoutListener() {
        @Override
        public void onConfirmLogout() {
            // Without a connection only a snackbar is shown and no request is sent.
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                signOutCall = new DotteryApi(getBaseContext()).signOut();
                signOutCall.enqueue(signOutCallback);
            }
        }
    };

    private Callback<ResponseBody> signOutCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                // A successful sign-out clears the stored token, push id, points, user id and
                // other per-user flags. It also removes the push token and ends any Facebook or VK
                // session.
                PreferenceUtils.clearPreferences(getBaseContext(), R.string.token_key);
                PreferenceUtils.clearPreferences(getBaseContext(), R.string.key_fcm_registration_id);
                PreferenceUtils.clearPreferences(getBaseContext(), R.string.enter_code_after_registration_was_showed);
                PreferenceUtils.clearPreferences(getBaseContext(), R.string.user_points);
                PreferenceUtils.clearPreferences(getBaseContext(), R.string.user_id);
                PreferenceUtils.clearPreferences(getBaseContext(), R.string.is_payments_ab_testing_enabled);

                new GcmTokenRegistrar(getBaseContext()).removeToken();

                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }

                if (VKAccessToken.currentToken() != null) {
                    VKSdk.logout();
                }

                // The login screen is started and this activity finishes, so Back does not return
                // to the signed-out main screen.
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
                finish();
            } else {
                ApiError apiError = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, apiError.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Network failures show a generic error snackbar and leave the session unchanged.
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    private Callback<UserProfileResponse> userProfileCallback = new Callback<UserProfileResponse>() {
        @Override
        public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
            if (response.isSuccessful()) {
                // The points from the response are always written. The user id is written only
                // when it differs from the stored one.
                PreferenceUtils.setIntProperty(getBaseContext(), R.string.user_points, response.body().points);

                if (response.body().id != PreferenceUtils.getIntProperty(getBaseContext(), R.string.user_id)) {
                    PreferenceUtils.setIntProperty(getBaseContext(), R.string.user_id, response.body().id);
                }

                // Payments are enabled when the A/B variant's ordinal equals ADVANCED's ordinal.
                boolean isPaymentsEnabled = response.body().abTesting.variantOrdinal == ABTesting.Variant.ADVANCED.ordinal();
                PreferenceUtils.setBooleanProperty(getBaseContext(), R.string.is_payments_ab_testing_enabled, isPaymentsEnabled);

                // Read later by showRandomPointsDialog and passed to the redeem dialog.
                pointsQuantity = response.body().availablePoints;

                Level level = response.body().level;
                // The level is saved together with the user's email, and the bar gets the new XP
                // range.
                levelStore.saveLevel(level, response.body().email);
                levelProgressLayout.setValues(level.value, level.currentXp, level.maxXp);

                // A server API version above 36 means this build is outdated
                int apiVersion = Integer.valueOf(response.headers().get("API-Version"));
                if (apiVersion > 36) {
                    // When the update dialog is shown, the random points dialog is not offered
                    // now; it appears when the update dialog is dismissed, through
                    // updateAppDismissListener.
                    if (!updateAppDialog.isAdded()) {
                        updateAppDialog.show(getFragmentManager(), "UpdateAppDialog");
                    }
                } else {
                    // A current build goes straight to the random points dialog, which still needs
                    // a non-zero quantity.
                    showRandomPointsDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<UserProfileResponse> call, Throwable t) {
            // A failed profile request is only logged; the screen keeps its earlier values.
            Log.d("UserProfileCallback", "Unable to get user profile", t);
        }
    };

    /**
     * Implemented by xpIncreasedListener and set on the two lottery list fragments, which pass an
     * updated Level after XP changes.
     */
    public interface XpIncreasedCallback {
        void onXpIncreased(Level level);
    }
}
