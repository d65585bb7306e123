/*
 * Shows one chest fetched by the id passed in the intent, lets the user open it, and then reveals
 * the reward. Opening flows from the open button through the open request, which stores the new
 * level, slides the reward list away while a video chosen by rarity plays, and then hands the won
 * item to ChestRewardManager. That manager may start a countdown here and offer to exchange the
 * item for points through a confirm dialog, an exchange request and a success dialog that closes
 * the screen. The stopped flag, set between onStop and onStart, makes the open and exchange
 * answers wait so their dialogs are shown only on a started screen. chestOpened decides whether
 * leaving returns RESULT_OK.
 */
package com.solrelix.dottery.android.ui.chest;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.Chest;
import com.solrelix.dottery.android.api.model.LevelItem;
import com.solrelix.dottery.android.api.model.Score;
import com.solrelix.dottery.android.model.Rarity;
import com.solrelix.dottery.android.player.PlayerCallbacks;
import com.solrelix.dottery.android.player.PlayerController;
import com.solrelix.dottery.android.realm.RealmStorage;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.ui.LevelUpDialogFragment;
import com.solrelix.dottery.android.ui.XpAnimator;
import com.solrelix.dottery.android.ui.get_points.MorePointsActivity;
import com.solrelix.dottery.android.ui.get_points.NotEnoughPointsDialog;
import com.solrelix.dottery.android.ui.profile.WebViewActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.LevelProgressLayout;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.Map;

public class ChestDetailsActivity
        extends AppCompatActivity
        implements PlayerCallbacks.OnPlayerCreatedListener {

    /**
     * Read from the "id" extra, which gives 0 when the extra is missing; the same id is sent both
     * to load the chest and to open it.
     */
    private int chestId;

    private SimpleExoPlayerView videoView;
    private LinearLayout rewardsLayout;
    private TextView pointsText;
    private Button openButton;
    private TextView chestNameText;
    private TextView heroText;
    private TypefacedTextView toolbarText;
    private ImageView backButton;
    private RelativeLayout rootLayout;
    private TextView rewardsTitle;
    private FrameLayout containerFrame;
    private TextView rewardEmailText;
    private RelativeLayout scrollRoot;
    private LevelProgressLayout levelProgress;
    private TextView xpText;

    private ChestRewardsRenderer rewardsRenderer;

    private ProgressDialog progressDialog;

    private Call<Chest> chestCall;

    /**
     * Set only after a successful open answer; back and close then return RESULT_OK instead of a
     * plain finish.
     */
    private boolean chestOpened;
    /**
     * Body of the successful open answer, null until then. The end of the slide-out reads its
     * item, and exchangeItem reads its wonItemId.
     */
    private LevelItem openResult;
    /**
     * Rarity string from the intent; it is added to the view event and picks which chest video
     * onPlayerCreated loads.
     */
    private String rarity;

    private ChestRewardManager rewardManager;

    private final float animationScale = 3.0f;
    /**
     * Durations in milliseconds of the two slides, which run one after the other, so the whole
     * motion takes 400 + 3100 = 3500 ms.
     */
    private final long slideInDuration = 400;
    private final long slideOutDuration = 3100;
    private RealmStorage levelRepository;
    private NotEnoughPointsDialog.GetMoreListener morePointsListener;
    private Call<LevelItem> openChestCall;
    /** An open answer that came while the screen was stopped; onStart handles it. */
    private Response<LevelItem> stoppedOpenAnswer;
    /** An exchange answer that came while the screen was stopped; onStart handles it. */
    private Response<Score> stoppedExchangeAnswer;
    private boolean stopped;
    /**
     * Fired by the level progress bar; it reads the level that the open answer saved and shows the
     * level-up dialog with its value and bonus points.
     */
    private LevelProgressLayout.LevelUpCallback levelUpListener = new LevelProgressLayout.LevelUpCallback() {
        @Override
        public void onLevelUp() {
            Level level = levelRepository.getLevel();
            LevelUpDialogFragment.newInstance(level.realmGet$value(),
                    level.realmGet$bonusPoints())
                    .show(getSupportFragmentManager(), "LevelUpDialog");
        }
    };
    /**
     * ChestRewardManager calls this once its own reward animation ends, so the XP change and the
     * new bar values appear only after the item is shown; its timer request is forwarded to
     * startTimer.
     */
    private ChestRewardManager.RewardAnimationListener rewardListener
            = new ChestRewardManager.RewardAnimationListener() {
        @Override
        public void onRewardAnimationEnd() {
            Level level = levelRepository.getLevel();
            showXpGain(level.realmGet$xpChanged());
            levelProgress.setValues(level.realmGet$value(),
                    level.realmGet$currentXp(),
                    level.realmGet$maxXp());
        }

        @Override
        public void onStartTimer(int seconds) {
            startTimer(seconds);
        }
    };
    /**
     * Opens the levels info page in a web view, taking both the title and the url from string
     * resources.
     */
    private View.OnClickListener levelsInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getBaseContext(), WebViewActivity.class)
                    .putExtra("title",
                            ChestDetailsActivity.this.getString(R.string.text_levels_title))
                    .putExtra("url",
                            ChestDetailsActivity.this.getString(R.string.levels_url));
            ChestDetailsActivity.this.startActivity(intent);
        }
    };

    /**
     * Built in onCreate with playerListener for events and this activity as the listener that
     * onPlayerCreated answers; the lifecycle methods below start and release it.
     */
    private PlayerController exoPlayerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chest_details);

        // Created first because the level progress bar, the open answer and the listeners all read
        // or write the stored level; onDestroy closes it.
        levelRepository = new RealmStorage();

        chestId = getIntent().getIntExtra("id", 0);
        rarity = getIntent().getStringExtra("rarity");

        // Runs after rarity is read, since the event includes it.
        trackChestView();

        progressDialog = new ProcessProgressDialog(this);

        exoPlayerController = new PlayerController(this, playerListener, this);

        bindViews();

        // bindViews has to run before this line, because the manager gets the scroll root and the
        // email text view and would get null otherwise.
        rewardManager = new ChestRewardManager(this,
                scrollRoot,
                rewardEmailText,
                exchangeClickListener);
        rewardManager.setRewardAnimationListener(rewardListener);

        rewardsRenderer = new ChestRewardsRenderer(this, rewardsLayout);

        backButton.setOnClickListener(closeClickListener);

        xpAnimator = new XpAnimator(this);
        levelProgress.setLevelUpCallback(levelUpListener);

        // With no connection nothing is requested: the chest fields stay empty and the level bar
        // is neither filled nor clickable.
        if (!NetworkUtils.isInternetAvailable(this)) {
            UiUtils.showSnackbar(this, rootLayout,
                    R.string.error_no_internet_connection,
                    R.color.color_red);
        } else {
            // The progress dialog stays up until chestCallback hides it on success or failure.
            UiUtils.showProgressDialog(progressDialog, false);
            chestCall = new DotteryApi(this).getChest(chestId);
            chestCall.enqueue(chestCallback);

            Level level = levelRepository.getLevel();
            levelProgress.setValues(level.realmGet$value(),
                    level.realmGet$currentXp(),
                    level.realmGet$maxXp());
            levelProgress.setOnClickListener(levelsInfoClickListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each init call has a matching release in the opposite step: initAfter23 with
        // releaseAfter23 in onStart/onStop, and initPre23 with releasePre23 in onResume/onPause.
        exoPlayerController.initAfter23();
        stopped = false;
        // Each stored answer is cleared before it is replayed through its own callback. If the
        // callback stores a new answer, that one is kept and not wiped after the call.
        if (stoppedOpenAnswer != null) {
            Response<LevelItem> answer = stoppedOpenAnswer;
            stoppedOpenAnswer = null;
            openChestCallback.onResponse(openChestCall, answer);
        }
        if (stoppedExchangeAnswer != null) {
            Response<Score> answer = stoppedExchangeAnswer;
            stoppedExchangeAnswer = null;
            exchangeCallback.onResponse(exchangeCall, answer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        exoPlayerController.initPre23();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open request still in flight is kept: the chest is opened on the server, so its
        // answer is shown when the user comes back. onDestroy cancels it.
        exoPlayerController.releasePre23();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        exoPlayerController.releaseAfter23();
    }

    @Override
    protected void onDestroy() {
        // Each call, the timer and the animator may still be null when that request or countdown
        // never started, hence the checks.
        super.onDestroy();
        if (chestCall != null) {
            chestCall.cancel();
        }
        if (openChestCall != null) {
            openChestCall.cancel();
        }
        if (xpAnimator != null) {
            xpAnimator.shutdown();
        }
        if (levelRepository != null) {
            levelRepository.close();
        }
        if (exchangeCall != null) {
            exchangeCall.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Ticks and the end of the countdown are forwarded to this listener; while it is null, the
     * ticks are ignored.
     */
    public void setOnTimerChangedCallback(ChestRewardManager.TimerListener callback) {
        this.timerCallback = callback;
    }

    private CountDownTimer countDownTimer;
    private ChestRewardManager.TimerListener timerCallback;

    /**
     * The listener set here is told of a successful exchange before the success dialog is shown.
     */
    public void setExchangeSuccessCallback(ChestRewardManager.ExchangeSuccessCallback callback) {
        exchangeSuccessListener = callback;
    }

    private XpAnimator xpAnimator;

    /**
     * Fills the XP label from the text_xp_increase format with the gained amount, then animates
     * that label.
     */
    private void showXpGain(int xp) {
        if (xpAnimator != null) {
            xpText.setText(String.format(getString(R.string.text_xp_increase), xp));
            xpAnimator.setView(xpText);
            xpAnimator.showXpAnimation();
        }
    }

    /**
     * The "Hero" detail joins the hero extra and the rarity with a space, so a hero "Axe" with
     * rarity "RARE" gives "Axe RARE".
     */
    private void trackChestView() {
        String heroName = getIntent().getStringExtra("heroName");
        Map<String, String> details = new ArrayMap<>();
        details.put("Hero", heroName + " " + rarity);
        AnswersEvents.sendViewEvent("Chest description", rarity, details);
    }

    private ChestRewardManager.ExchangeClickListener exchangeClickListener
            = new ChestRewardManager.ExchangeClickListener() {
        @Override
        public void onExchangeClicked(int points) {
            // Looks up the dialog by its tag so a second tap does not stack another confirmation.
            // The new dialog is kept in exchangeDialog so the timer's end can dismiss it.
            Fragment dialog = getSupportFragmentManager().findFragmentByTag("DialogExchange");
            if (dialog == null || !(dialog instanceof ConfirmExchangeDialog)) {
                exchangeDialog = ConfirmExchangeDialog.newInstance(points);
                exchangeDialog.setConfirmExchangeCallback(exchangeConfirmListener);
                exchangeDialog.show(getSupportFragmentManager(), "DialogExchange");
            }
        }
    };

    private ConfirmExchangeDialog exchangeDialog;
    private ConfirmExchangeDialog.ConfirmExchangeCallback exchangeConfirmListener
            = new ConfirmExchangeDialog.ConfirmExchangeCallback() {
        @Override
        public void onExchangeConfirmed() {
            exchangeItem();
        }
    };
    /**
     * When the exchange succeeds, the success listener is told first and then a dialog shows the
     * points from the answer. A failed answer shows the server error message as a snackbar.
     */
    private Callback<Score> exchangeCallback = new Callback<Score>() {
        @Override
        public void onResponse(Call<Score> call, Response<Score> response) {
            // A stopped screen cannot show dialogs, so the answer waits until it starts again.
            if (stopped) {
                stoppedExchangeAnswer = response;
                return;
            }
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                if (exchangeSuccessListener != null) {
                    exchangeSuccessListener.onExchangeSuccess();
                }

                ExchangeSuccessDialog successDialog = ExchangeSuccessDialog
                        .newInstance(response.body().points);
                successDialog.setSuccessDialogCallback(exchangeDismissListener);
                successDialog.show(getSupportFragmentManager(), "DialogExchangeSuccess");
            } else {
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(),
                        R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<Score> call, Throwable t) {
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error,
                    R.color.color_red);
        }
    };
    /**
     * Closing the success dialog ends the screen with RESULT_OK, so the caller sees a change just
     * as after an open.
     */
    private ExchangeSuccessDialog.DismissListener exchangeDismissListener
            = new ExchangeSuccessDialog.DismissListener() {
        @Override
        public void onDismiss() {
            setResult(RESULT_OK);
            finish();
        }
    };
    private ChestRewardManager.ExchangeSuccessCallback exchangeSuccessListener;

    private void bindViews() {
        rewardsLayout = (LinearLayout) findViewById(R.id.chest_details_ll_rewards);
        pointsText = (TextView) findViewById(R.id.chest_details_tv_points);
        openButton = (Button) findViewById(R.id.chest_details_btn_open_now);
        chestNameText = (TextView) findViewById(R.id.chest_details_tv_chest_name);
        heroText = (TextView) findViewById(R.id.chest_details_tv_hero);
        toolbarText = (TypefacedTextView) findViewById(R.id.chest_details_tv_toolbar);
        backButton = (ImageView) findViewById(R.id.chest_details_iv_back);
        rootLayout = (RelativeLayout) findViewById(R.id.chest_details_rl_root);
        rewardsTitle = (TextView) findViewById(R.id.chest_details_tv_rewards_title);
        containerFrame = (FrameLayout) findViewById(R.id.chest_details_fl_container);
        rewardEmailText = (TextView) findViewById(R.id.chest_details_tv_open_chest_reward_email);
        scrollRoot = (RelativeLayout) findViewById(R.id.chest_details_rl_scrollview_root);
        videoView = (SimpleExoPlayerView) findViewById(R.id.chest_details_video_view);
        levelProgress = (LevelProgressLayout) findViewById(R.id.chest_details_level_progress);
        xpText = (TextView) findViewById(R.id.chest_details_tv_xp);
    }

    /**
     * Unlike the open and exchange answers, this answer is not held back while the screen is
     * stopped: it only fills views and shows snackbars.
     */
    private Callback<Chest> chestCallback = new Callback<Chest>() {
        @Override
        public void onResponse(Call<Chest> call, Response<Chest> response) {
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                bindChest(response.body());
            } else {
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(),
                        R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<Chest> call, Throwable t) {
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error,
                    R.color.color_red);
        }
    };
    /**
     * The open request is sent only when a connection exists; the progress dialog shown here is
     * hidden by openChestCallback.
     */
    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout,
                        R.string.error_no_internet_connection,
                        R.color.color_red);
            } else {
                UiUtils.showProgressDialog(progressDialog, false);
                openChestCall = new DotteryApi(getBaseContext()).openChest(chestId);
                openChestCall.enqueue(openChestCallback);
            }
        }
    };
    private Callback<LevelItem> openChestCallback = new Callback<LevelItem>() {
        @Override
        public void onResponse(Call<LevelItem> call, Response<LevelItem> response) {
            // A stopped screen cannot show dialogs, so the answer waits until it starts again.
            if (stopped) {
                stoppedOpenAnswer = response;
                return;
            }
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                // The level is saved before the animation starts, because rewardListener and
                // levelUpListener read it back from levelRepository once the animations end.
                levelRepository.saveLevel(response.body().level);
                openResult = response.body();
                chestOpened = true;

                RewardType type = response.body().item.getType();
                // This is done before the animation because it only sets a stored preference.
                markItemWon(type);

                playRewardAnimation();
            } else {
                ApiError error = new ApiError(response);
                // NO_POINTS and LOW_LEVEL get their own dialogs; every other error type shows the
                // server message as a snackbar.
                switch (error.getErrorType()) {
                    case NO_POINTS:
                        showNotEnoughPointsDialog();
                        break;
                    case LOW_LEVEL:
                        showLowLevelDialog(error.getMessage());
                        break;
                    default:
                        UiUtils.showSnackbar(getBaseContext(),
                                rootLayout,
                                error.getMessage(),
                                R.color.color_red);
                        break;
                }
            }
        }

        @Override
        public void onFailure(Call<LevelItem> call, Throwable t) {
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error,
                    R.color.color_red);
        }
    };
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same rule as onBackPressed: after a successful open the caller gets RESULT_OK.
            if (chestOpened) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
    };

    private void bindChest(Chest chest) {
        pointsText.setText(String.valueOf(chest.points));
        chestNameText.setText(chest.name.toUpperCase());
        heroText.setText(chest.hero);
        toolbarText.setText(chest.name.toUpperCase());
        // Letter spacing for the toolbar title.
        toolbarText.setSpacing(3f);
        openButton.setText(chest.openButtonText);
        // The open listener is attached only once the chest has loaded, so the chest cannot be
        // opened before its details are shown.
        openButton.setOnClickListener(openClickListener);

        rewardsRenderer.swapData(chest.rewards);
    }

    /**
     * The flag is set only for an ITEM reward and only when the stored launch count is above 2. A
     * count of 3 sets it; a count of 2 leaves it unchanged.
     */
    private void markItemWon(RewardType type) {
        if (type == RewardType.ITEM) {
            if (PreferenceUtils.getIntProperty(this, R.string.app_launch_count) > 2) {
                PreferenceUtils.setBooleanProperty(this, R.string.chest_item_was_won, true);
            }
        }
    }

    /**
     * Shows the level message sent by the server under the "DialogLowLevel" tag.
     */
    private void showLowLevelDialog(String message) {
        LowLevelDialog dialog = LowLevelDialog.newInstance(message);
        if (!dialog.isAdded() && !dialog.isVisible()) {
            dialog.show(getSupportFragmentManager(), "DialogLowLevel");
        }
    }

    /**
     * Each call builds a new dialog and a new listener; its "get more" action opens
     * MorePointsActivity.
     */
    private void showNotEnoughPointsDialog() {
        NotEnoughPointsDialog dialog = new NotEnoughPointsDialog();

        morePointsListener = new NotEnoughPointsDialog.GetMoreListener() {
            @Override
            public void getMorePoints() {
                Intent intent = new Intent(getBaseContext(), MorePointsActivity.class);
                startActivity(intent);
            }
        };
        dialog.setOnGetMoreListener(morePointsListener);
        dialog.show(getSupportFragmentManager(), "not_enough_dialog");
    }

    private void playRewardAnimation() {
        // The rewards title and the container are hidden first so that only the reward list moves.
        rewardsTitle.setVisibility(View.GONE);
        containerFrame.setVisibility(View.GONE);

        RelativeLayout.LayoutParams rewardsParams =
                (RelativeLayout.LayoutParams) rewardsLayout.getLayoutParams();

        // With a right margin of 20 px, the slide-in moves the list from 0 to -40 px in 400 ms
        // while slowing down. The slide-out then runs from -40 to 40 + width over 3100 ms while
        // speeding up, pushing the list past the right edge.
        ObjectAnimator slideInAnim
                = ObjectAnimator.ofFloat(
                        rewardsLayout, View.TRANSLATION_X,
                0, -rewardsParams.rightMargin * 2);
        slideInAnim.setDuration(slideInDuration);
        slideInAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator slideOutAnim
                = ObjectAnimator.ofFloat(
                        rewardsLayout, View.TRANSLATION_X,
                -rewardsParams.rightMargin * 2,
                rewardsParams.rightMargin * 2 + rewardsLayout.getWidth());
        slideOutAnim.setDuration(slideOutDuration);
        slideOutAnim.setInterpolator(new AccelerateInterpolator());
        // The listener sits only on the slide-out. The video therefore starts when the slide-out
        // begins, 400 ms in, and the reward is handed over when it ends.
        slideOutAnim.addListener(rewardAnimationListener);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(slideInAnim, slideOutAnim);
        set.start();
    }

    private Animator.AnimatorListener rewardAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            exoPlayerController.playWhenReady();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The list is hidden once it is off screen, and then the manager shows the won item
            // from the stored open answer.
            rewardsLayout.setVisibility(View.GONE);
            rewardManager.swapData(openResult.item);
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };
    /**
     * Every player event is ignored; playback is driven only by the animation listener and the
     * controller.
     */
    private ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {}

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        @Override
        public void onLoadingChanged(boolean isLoading) {}

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        @Override
        public void onPlayerError(ExoPlaybackException error) {}

        @Override
        public void onPositionDiscontinuity() {}
    };

    @Override
    public void onBackPressed() {
        // After a successful open, back returns RESULT_OK; otherwise it falls through to the
        // normal back handling.
        if (chestOpened) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPlayerCreated() {
        // The rare video is the default. The switch replaces it only for MYTHICAL and LEGENDARY,
        // so RARE and any other value play the rare video.
        Uri videoUri = Uri.fromFile(new File("//android_asset/video/rare_chest.mp4"));

        Rarity rarityValue = Rarity.getCheckedValue(rarity);
        switch (rarityValue) {
            case RARE:
                videoUri = Uri.fromFile(new File("//android_asset/video/rare_chest.mp4"));
                break;
            case MYTHICAL:
                videoUri = Uri.fromFile(new File("//android_asset/video/mythical_chest.mp4"));
                break;
            case LEGENDARY:
                videoUri = Uri.fromFile(new File("//android_asset/video/legendary_chest.mp4"));
                break;
            default:
                break;
        }

        // Attaches the controller's player to the view and hides its playback controls.
        videoView.setPlayer(exoPlayerController.getExoPlayer());
        videoView.setUseController(false);
        videoView.setResizeMode(3);

        // Sets the source and prepares the player here; the animation listener's playWhenReady
        // call starts playback.
        exoPlayerController.setDataSource(videoUri);
        exoPlayerController.prepare();
    }

    private void startTimer(int seconds) {
        // For 30 seconds the timer runs 30000 ms with a tick each 1000 ms. A tick at 29000 ms
        // remaining reports 29 to the listener.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timerCallback != null) {
                    int secondsLeft = (int) millisUntilFinished / 1000;
                    timerCallback.onTimerCountChanged(secondsLeft);
                }
            }

            @Override
            public void onFinish() {
                if (timerCallback != null) {
                    timerCallback.onTimerEnded();
                }

                // Dismissing allows state loss because the countdown can end after the activity
                // state is saved. Ending the timer then withdraws the pending exchange
                // confirmation.
                if (exchangeDialog != null) {
                    exchangeDialog.dismissAllowingStateLoss();
                }
            }
        };
        countDownTimer.start();
    }

    private Call<Score> exchangeCall;

    /**
     * Called only from the confirm dialog, which the reward manager offers after a successful
     * open, so openResult has been set by then.
     */
    private void exchangeItem() {
        if (!NetworkUtils.isInternetAvailable(this)) {
            UiUtils.showSnackbar(this,
                    rootLayout,
                    R.string.error_no_internet_connection,
                    R.color.color_red);
        } else {
            UiUtils.showProgressDialog(progressDialog, false);
            // The id of the won item from the open answer is sent; exchangeCallback hides the
            // progress dialog and handles the answer.
            exchangeCall = new DotteryApi(this).exchangeItem(openResult.wonItemId);
            exchangeCall.enqueue(exchangeCallback);
        }
    }

}
