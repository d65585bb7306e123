/*
 * Shows one lottery's details: it loads the lottery from the server by the id in the launch
 * intent, then renders its name, points, rarity, chance, timer, winner or participant list, and
 * lets the user apply or raise. A load starts in onCreate, onNewIntent, a pull-to-refresh or
 * onStart. Each goes through detailsCallback to showDetails, which sets the mode and then calls
 * updateStatus, showWinner, showTypeInfo and addParticipants. The apply and raise buttons send one
 * apply request whose answer goes through the same showDetails and also stores and animates the
 * returned level. The fields detailsCall and applyCall hold the pending requests so that onStop
 * can cancel them and onStart can reload. The level bar is filled from local storage, and a
 * level-up reported by that bar opens a dialog.
 */
package com.solrelix.dottery.android.ui.loterries.details;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.LotteryAdditionalInfo;
import com.solrelix.dottery.android.api.model.LotteryDetailsResponse;
import com.solrelix.dottery.android.api.model.Participant;
import com.solrelix.dottery.android.api.model.Winner;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Rarity;
import com.solrelix.dottery.android.realm.RealmStorage;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.ui.ImageGalleryFragment;
import com.solrelix.dottery.android.ui.LevelUpDialogFragment;
import com.solrelix.dottery.android.ui.XpAnimator;
import com.solrelix.dottery.android.ui.get_points.MorePointsActivity;
import com.solrelix.dottery.android.ui.get_points.NotEnoughPointsDialog;
import com.solrelix.dottery.android.ui.gifters.GiftersActivity;
import com.solrelix.dottery.android.ui.profile.WebViewActivity;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.LevelProgressLayout;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LotteryDetailsActivity extends AppCompatActivity {
    private RelativeLayout rootLayout;
    private TextView itemName;
    private TextView timer;
    private TextView pointsFinished;
    private TextView pointsValue;
    private TextView descriptionText;
    private Button applyButton;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Pending details request. detailsCallback clears it on an answer or a real failure, but
     * leaves it set when it was cancelled; onStart relies on that to see a cancelled, still-held
     * call and reload.
     */
    private Call<LotteryDetailsResponse> detailsCall;
    /**
     * Pending apply request, handled like detailsCall: it is cleared on an answer or a real
     * failure and left set, cancelled, when onStop stopped it.
     */
    private Call<LotteryDetailsResponse> applyCall;
    private LinearLayout participantsLayout;
    private TextView winnerSelectedTime;
    private View pointsContainer;
    private TextView chanceLabel;
    private TextView participantsTitle;
    private TextView participantsValue;
    private TextView heroWithRarity;
    private Button joinedButton;
    private Button raiseButton;
    private TextView chanceValue;
    private TextView heroName;
    private TextView rarity;
    private ProgressDialog progressDialog;

    private TextView userName;
    private SimpleDraweeView avatar;
    private ImageView crown;

    /**
     * Constant order matters: showDetails picks the mode by indexing values() with the server's
     * lotteryType, so 0 is RAISE, 1 NO_RAISE and 2 POINTSBACK; reordering changes how every server
     * type is shown.
     */
    enum LotteryDetailsMode{
        RAISE,
        NO_RAISE,
        POINTSBACK
    }

    /**
     * Null until the first successful showDetails; updateStatus and addParticipants read it, and
     * both run inside showDetails after it is set.
     */
    private LotteryDetailsMode mode;
    /**
     * Read from the "lotteryId" extra, default 0, in onCreate and onNewIntent; every details and
     * apply request sends it.
     */
    private int lotteryId;

    /**
     * Created and committed in addImageGallery; showDetails feeds it images only once isAdded() is
     * true.
     */
    private ImageGalleryFragment imageGalleryFragment;
    private RelativeLayout winnerLayout;
    private TextView prizeText;
    private RelativeLayout typeContainer;
    private SimpleDraweeView giftedFromAvatar;
    private TextView giftedFromTitle;
    private TextView giftedFromName;
    /**
     * Opened in onCreate and closed in onDestroy; read for the level bar and written after each
     * successful apply.
     */
    private RealmStorage realmManager;
    private XpAnimator xpAnimation;

    private LevelProgressLayout levelProgress;
    private TextView xpText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_details);
        // Only sends analytics from the intent and touches no view, so it may run before
        // bindViews.
        readIntentExtras();

        // A missing extra gives 0, and the request below is still sent with that id.
        lotteryId = getIntent().getIntExtra("lotteryId", 0);

        realmManager = new RealmStorage();

        Toolbar lotteryDetailsToolbar = (Toolbar)findViewById(R.id.lottery_details_toolbar);
        setSupportActionBar(lotteryDetailsToolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            lotteryDetailsToolbar.setNavigationIcon(R.drawable.ic_back);
            lotteryDetailsToolbar.setNavigationOnClickListener(backClickListener);
        }

        // Created before any request so the show and hide calls in the callbacks always find a
        // dialog.
        progressDialog = new ProcessProgressDialog(this);

        // Must run before the listeners below are attached, or swipeRefresh and the buttons would
        // still be null.
        bindViews();

        swipeRefresh.setColorSchemeResources(R.color.timer_blue);
        swipeRefresh.setOnRefreshListener(refreshListener);
        applyButton.setOnClickListener(applyClickListener);
        // Raise and apply share one listener, so raising sends the same apply request as the first
        // join.
        raiseButton.setOnClickListener(applyClickListener);

        xpAnimation = new XpAnimator(this);
        levelProgress.setLevelUpCallback(levelUpListener);

        addImageGallery();

        // Without network nothing is requested and the level bar gets neither values nor a click
        // listener; the refresh listener is already attached, so pulling down can still load the
        // details.
        if(!NetworkUtils.isInternetAvailable(this)){
            UiUtils.showSnackbar(this, rootLayout, R.string.error_no_internet_connection, R.color.color_red);
        } else {
            // detailsCallback hides this dialog on an answer or a real failure; a cancelled call
            // returns before hiding it.
            UiUtils.showProgressDialog(progressDialog, false);
            detailsCall = new DotteryApi(this).getLotteryDetails(lotteryId);
            detailsCall.enqueue(detailsCallback);

            // The level comes from local storage, not from the details response, so the bar is
            // filled before the answer arrives.
            final Level levelModel = realmManager.getLevel();
            levelProgress.setValues(levelModel.realmGet$value(), levelModel.realmGet$currentXp(), levelModel.realmGet$maxXp());
            levelProgress.setOnClickListener(levelsClickListener);
        }

    }

    /**
     * Opens the levels page in WebViewActivity, passing the "title" and "url" extras from string
     * resources.
     */
    private View.OnClickListener levelsClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.text_levels_title));
            intent.putExtra("url", getString(R.string.levels_url));
            startActivity(intent);
        }
    };

    /**
     * The gallery calls these to turn pull-to-refresh off and back on. showDetails attaches it
     * only while there is no winner, the same condition under which swipeRefresh is enabled.
     */
    private ImageGalleryFragment.InterceptAllowCallback galleryListener =
            new ImageGalleryFragment.InterceptAllowCallback() {
                @Override
                public void onRefreshAllow() {
                    swipeRefresh.setEnabled(true);
                }

                @Override
                public void onRefreshDisallow() {
                    swipeRefresh.setEnabled(false);
                }
            };

    /**
     * Shared by every details load: onCreate, onNewIntent, the refresh listener and onStart.
     */
    private Callback<LotteryDetailsResponse> detailsCallback
            = new Callback<LotteryDetailsResponse>() {
        @Override
        public void onResponse(Call<LotteryDetailsResponse> call, Response<LotteryDetailsResponse> response) {
            // An answered call is not asked again in onStart.
            detailsCall = null;
            UiUtils.hideProgressDialog(progressDialog);
            swipeRefresh.setRefreshing(false);
            if(response.isSuccessful()){
                showDetails(response.body());
            } else {
                // ApiError reads the error response, and its message is shown in a red snackbar.
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<LotteryDetailsResponse> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart loads the details again.
            if (call.isCanceled()) {
                return;
            }
            detailsCall = null;
            UiUtils.hideProgressDialog(progressDialog);
            swipeRefresh.setRefreshing(false);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    /**
     * Reuses this activity for another lottery: only lotteryId changes and a new load is sent.
     * Analytics and views are not set up again, and the old content stays on screen until the
     * answer replaces it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lotteryId = intent.getIntExtra("lotteryId", 0);
        if(!NetworkUtils.isInternetAvailable(this)){
            UiUtils.showSnackbar(this, rootLayout, R.string.error_no_internet_connection, R.color.color_red);
        } else {
            UiUtils.showProgressDialog(progressDialog, false);
            detailsCall = new DotteryApi(this).getLotteryDetails(lotteryId);
            detailsCall.enqueue(detailsCallback);
            final Level levelModel = realmManager.getLevel();
            levelProgress.setValues(levelModel.realmGet$value(), levelModel.realmGet$currentXp(), levelModel.realmGet$maxXp());
        }
    }

    /**
     * Attached to the gifted-from title by showDetails when the lottery has a gifter.
     */
    private View.OnClickListener giftersClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            startActivity(new Intent(LotteryDetailsActivity.this, GiftersActivity.class));
        }
    };

    /**
     * Pending calls are cancelled when the activity stops, so callbacks do not touch views after
     * it leaves the screen. A cancelled call reaches onFailure, which shows no error.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(detailsCall != null){
            detailsCall.cancel();
        }
        // Its onFailure returns at once for a cancelled call, leaving applyCall set and cancelled
        // for onStart to find.
        if(applyCall != null){
            applyCall.cancel();
        }
    }

    /**
     * Details that onStop cancelled before their answer came are loaded again. A cancelled apply
     * is not sent twice: the details show whether it counted.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Example: the user taps apply and leaves before the answer; onStop cancels applyCall, and
        // on return applyCall.isCanceled() is true, so a details request is sent instead of a
        // second apply.
        if((detailsCall != null && detailsCall.isCanceled()) || (applyCall != null && applyCall.isCanceled())){
            // Cleared so the next onStart reloads only if the new details call below is cancelled
            // as well.
            applyCall = null;
            detailsCall = new DotteryApi(this).getLotteryDetails(lotteryId);
            detailsCall.enqueue(detailsCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // After this, realmManager must not be used; pending calls were cancelled in onStop, which
        // runs before onDestroy.
        super.onDestroy();
        if(realmManager != null) {
            realmManager.close();
        }
        if(xpAnimation != null) {
            xpAnimation.shutdown();
        }
    }

    /**
     * Puts count, the XP change from the apply answer, into the text_xp_increase format, hands
     * xpText to the animator and starts it; it does nothing when xpAnimation is null.
     */
    private void showXpGain(int count) {
        if(xpAnimation != null) {
            xpText.setText(String.format(getString(R.string.text_xp_increase), count));
            xpAnimation.setView(xpText);
            xpAnimation.showXpAnimation();
        }
    }

    /**
     * Without network the spinner is stopped at once. With network it keeps spinning until
     * detailsCallback calls setRefreshing(false). Unlike onCreate, no progress dialog is shown.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                swipeRefresh.setRefreshing(false);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                detailsCall = new DotteryApi(getBaseContext()).getLotteryDetails(lotteryId);
                detailsCall.enqueue(detailsCallback);
            }
        }
    };

    /**
     * Looks up every view field from activity_lottery_details; each cast must match the view type
     * in that layout or a ClassCastException is thrown.
     */
    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.lottery_details_rl_root);
        itemName = (TextView)findViewById(R.id.lottery_details_tv_item_name);
        timer = (TextView)findViewById(R.id.lottery_details_tv_timer);
        pointsValue = (TextView)findViewById(R.id.lottery_details_tv_points);
        descriptionText = (TextView)findViewById(R.id.lottery_details_tv_description);
        applyButton = (Button)findViewById(R.id.lottery_details_btn_apply);
        participantsLayout = (LinearLayout)findViewById(R.id.lottery_details_ll_participants);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.lottery_details_swipe_container);
        pointsFinished = (TextView)findViewById(R.id.lottery_details_tv_points_finished);
        winnerSelectedTime = (TextView)findViewById(R.id.lottery_details_tv_winner_selected_time);
        pointsContainer = findViewById(R.id.lottery_details_ll_points_container);

        userName = (TextView)findViewById(R.id.lottery_details_tv_user_name);
        avatar = (SimpleDraweeView)findViewById(R.id.lottery_details_iv_avatar);
        crown = (ImageView)findViewById(R.id.lottery_details_iv_crown);

        heroWithRarity = (TextView)findViewById(R.id.lottery_details_tv_hero_with_rarity);
        heroName = (TextView)findViewById(R.id.lottery_details_tv_hero_name);
        rarity = (TextView)findViewById(R.id.lottery_details_tv_rarity);
        participantsValue = (TextView)findViewById(R.id.lottery_details_tv_participants_value);
        chanceValue = (TextView)findViewById(R.id.lottery_details_tv_chance_value);
        chanceLabel = (TextView)findViewById(R.id.lottery_details_tv_chance);
        raiseButton = (Button)findViewById(R.id.lottery_details_btn_raise);
        joinedButton = (Button)findViewById(R.id.lottery_details_btn_joined);
        participantsTitle = (TextView) findViewById(R.id.lottery_details_tv_participants_title);
        winnerLayout = (RelativeLayout) findViewById(R.id.lottery_details_rl_winner);
        prizeText = (TextView) findViewById(R.id.lottery_details_tv_get_prize);
        typeContainer = (RelativeLayout) findViewById(R.id.lottery_details_rl_type_container);
        giftedFromAvatar = (SimpleDraweeView)findViewById(R.id.lottery_details_iv_gifted_from);
        giftedFromTitle = (TextView)findViewById(R.id.lottery_details_tv_gifted_from_title);
        giftedFromName = (TextView)findViewById(R.id.lottery_details_tv_gifted_from_name);
        levelProgress = (LevelProgressLayout)findViewById(R.id.lottery_details_tv_level_progress);
        xpText = (TextView)findViewById(R.id.lottery_details_tv_xp);
    }

    /**
     * Runs only when a "lotteryName" extra is present. screenOrdinal, default 0, indexes
     * LotteryListType.values(), so an out-of-range value throws. The view event depends on the
     * list type, while the screen analytics call is sent for any type.
     */
    private void readIntentExtras() {
        String lotteryName = getIntent().getStringExtra("lotteryName");
        if(lotteryName != null) {
            int lotteryScreenOrdinal = getIntent().getIntExtra("screenOrdinal", 0);
            switch (AnswersEvents.LotteryListType.values()[lotteryScreenOrdinal]) {
                case MY_LOTTERIES:
                    AnswersEvents.sendViewEvent("My lotteries - finished desc.", lotteryName);
                    break;
                case ALL_LOTTERIES:
                    AnswersEvents.sendViewEvent("Lottery description", lotteryName);
                    break;
                case WINNERS_LOTTERIES:
                    AnswersEvents.sendViewEvent("Winners page - lottery desc.", lotteryName);
                    break;
            }
            ScreenAnalytics.sendScreenAnalytics(getApplication(), LotteryDetailsActivity.class.getSimpleName(), null);
        }
    }

    /**
     * Server numbers are used as array indexes. lotteryType selects the mode and rarity selects
     * the Rarity, so values outside either enum throw ArrayIndexOutOfBoundsException.
     */
    private void showDetails(LotteryDetailsResponse details) {
                // Set first because updateStatus and addParticipants below both read mode.
                mode = LotteryDetailsMode.values()[details.lotteryType];
                itemName.setText(details.name);
                // Both points views get the same number; updateStatus decides which one is
                // visible.
                pointsFinished.setText(String.valueOf(details.points));
                pointsValue.setText(String.valueOf(details.points));
                showDescription(details.competition);
                Rarity rarity = Rarity.values()[details.rarity];
                String rarityString = getString(rarity.getStringValue());
                int color = ContextCompat.getColor(LotteryDetailsActivity.this, rarity.getColor());
                heroWithRarity.setText(String.format(getString(R.string.text_hero_rarity), details.heroName, rarityString));
                participantsValue.setText(String.valueOf(details.participantsCount));
                // Example: applied with raising allowed gives apply gone, joined gone and raise
                // visible; applied without raise gives joined visible and raise gone. When not
                // applied, raise keeps whatever visibility it had.
                applyButton.setVisibility(details.applied ? View.GONE : View.VISIBLE);
                joinedButton.setVisibility(details.applied && details.withoutRaise ? View.VISIBLE : View.GONE);
                if(details.applied) {
                    raiseButton.setVisibility(details.withoutRaise ? View.GONE : View.VISIBLE);
                }
                chanceLabel.setText(details.applied ? getString(R.string.text_your_chance) : getString(R.string.text_win_chance));
                // Runs after the button visibilities above, so for a finished lottery its GONE
                // settings override them.
                updateStatus(details);

                SpannableString heroNameSpannable =
                        colorBoldText(ContextCompat.getColor(this, R.color.color_description_details),
                                getString(R.string.text_hero_name, details.heroName));
                heroName.setText(heroNameSpannable);
                chanceValue.setText(formatChance(details.chance));
                // The gold color is set only for an applied user; no branch sets another color
                // afterwards.
                if(details.applied){
                    participantsValue.setTextColor(ContextCompat.getColor(LotteryDetailsActivity.this, R.color.all_lotteries_value_gold));
                    chanceValue.setTextColor(ContextCompat.getColor(LotteryDetailsActivity.this, R.color.all_lotteries_value_gold));
                }

                SpannableString rarityText = colorBoldText(color,
                        getString(R.string.text_rarity, rarityString));
                this.rarity.setText(rarityText);

                SpannableString timeText = finishTimeText(details.endTime);
                winnerSelectedTime.setText(timeText);

                // Pull-to-refresh works only while no winner is chosen; a finished lottery cannot
                // be reloaded this way.
                swipeRefresh.setEnabled(details.winner == null);

                // If the fragment is not attached yet, the images of this answer are not passed to
                // it.
                if(imageGalleryFragment != null && imageGalleryFragment.isAdded()) {
                    imageGalleryFragment.setInterceptAllowCallback(details.winner == null ? galleryListener : null);
                    imageGalleryFragment.setImages(details.images);
                }
                // Shown only to a winner who is the current user and whose prizeInfo is not empty;
                // colorText colors the part after the first colon.
                if(details.winner != null && details.winner.isCurrentUser && !TextUtils.isEmpty(details.winner.prizeInfo)){
                    String prizeLine = String.format(getString(R.string.text_lottery_details_get_prize), details.winner.prizeInfo);
                    SpannableString spannable = colorText(ContextCompat.getColor(this, R.color.all_lotteries_value_gold), prizeLine);
                    prizeText.setText(spannable);
                    prizeText.setVisibility(View.VISIBLE);
                }
                LotteryAdditionalInfo additionalInfo = details.additionalInfo;
                if(additionalInfo != null) {
                    showTypeInfo(additionalInfo);
                }

                if(details.giftedFrom != null){
                    giftedFromAvatar.setVisibility(View.VISIBLE);
                    giftedFromAvatar.setImageURI("http://media.example/" + details.giftedFrom.avatarUrl);
                    RelativeLayout.LayoutParams avatarLayoutParams = (RelativeLayout.LayoutParams)giftedFromAvatar.getLayoutParams();
                    // updateStatus has already hidden the winner time line for a finished lottery,
                    // so a gifted avatar there sits below the description instead.
                    avatarLayoutParams.addRule(RelativeLayout.BELOW, winnerSelectedTime.getVisibility() == View.VISIBLE ?
                            R.id.lottery_details_tv_winner_selected_time : R.id.lottery_details_tv_description);
                    giftedFromAvatar.setLayoutParams(avatarLayoutParams);

                    giftedFromTitle.setVisibility(View.VISIBLE);
                    giftedFromName.setVisibility(View.VISIBLE);
                    giftedFromName.setText(details.giftedFrom.getFullName());
                    giftedFromTitle.setOnClickListener(giftersClickListener);
                }

                // The list shows for a running lottery, or for a points-back lottery even after
                // the draw, and only with at least one participant. The title shows the count
                // while running and the bonus-points heading once a winner exists.
                if((details.winner == null || mode == LotteryDetailsMode.POINTSBACK) && details.participants.size() != 0) {
                    participantsLayout.setVisibility(View.VISIBLE);
                    participantsTitle.setText(details.winner == null ?
                            String.format(getString(R.string.text_participants_count), details.participantsCount) :
                            getString(R.string.text_bonus_points_winners));
                    // Child 0 is the title, and rows from an earlier load are dropped so a refresh
                    // does not duplicate them. Example: a title plus 5 rows makes 6 children, and
                    // removeViews(1, 5) leaves only the title.
                    if (participantsLayout.getChildCount() > 1)
                        participantsLayout.removeViews(1, participantsLayout.getChildCount() - 1);
                    addParticipants(participantsLayout, details);
                }
    }

    /**
     * Parses the server's HTML description; LinkMovementMethod makes its links clickable. API 24
     * and later use the flags overload, older versions the one-argument form.
     */
    private void showDescription(String text){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            descriptionText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            //noinspection deprecation
            descriptionText.setText(Html.fromHtml(text));
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Looks up the icon, title and description inside typeContainer, fills them and shows the
     * container; nothing here hides it again on a later load.
     */
    private void showTypeInfo(LotteryAdditionalInfo info){
        SimpleDraweeView iconView = (SimpleDraweeView) typeContainer
                .findViewById(R.id.lottery_details_iv_type_icon);
        TextView typeTitle = (TextView) typeContainer
                .findViewById(R.id.lottery_details_tv_type_title);
        TextView typeDescription = (TextView) typeContainer
                .findViewById(R.id.lottery_details_tv_type_description);

        iconView.setImageURI("http://media.example/" + info.iconUrl);
        typeTitle.setText(info.title);
        typeDescription.setText(info.description);
        typeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 33.3333 gives "33.33" and
     * 50.0 gives "50". The separator follows the default locale, and the result is placed into
     * text_percentage.
     */
    private String formatChance(double chance){
        DecimalFormat df = new DecimalFormat("#.##");
        String chanceString = df.format(chance);
        return String.format(getString(R.string.text_percentage), chanceString);
    }

    /**
     * Appends one inflated row per participant after the title; the leader index is computed once
     * before the loop.
     */
    private void addParticipants(LinearLayout participantsLayout, LotteryDetailsResponse details) {
        int whiteColor = ContextCompat.getColor(this, android.R.color.white);
        int goldColor = ContextCompat.getColor(this, R.color.all_lotteries_value_gold);
        int leaderPosition = findLeaderIndex(details.participants);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < details.participants.size(); i++) {
            // Inflated with no parent, so the row's own layout_ attributes are not applied and
            // addView gives it default LinearLayout params.
            RelativeLayout participant = (RelativeLayout) inflater.inflate(R.layout.layout_participants, null);
            SimpleDraweeView avatar = (SimpleDraweeView) participant.findViewById(R.id.participant_iv);
            TextView name = (TextView)participant.findViewById(R.id.participant_tv_name);
            TextView chance = (TextView)participant.findViewById(R.id.participant_tv_chance);
            View divider = participant.findViewById(R.id.participant_divider);
            TextView levelText = (TextView)participant.findViewById(R.id.participant_tv_level);
            Participant currentParticipant = details.participants.get(i);

            levelText.setText(String.valueOf(currentParticipant.level.realmGet$value()));

            // The mode decides the extra badge: POINTSBACK adds a place badge, RAISE marks the
            // leader row, and NO_RAISE adds nothing.
            switch (mode){
                case POINTSBACK:
                    showPointsBack(currentParticipant, participant);
                    break;
                case RAISE:
                    if(i == leaderPosition){
                        LinearLayout leaderContainer  =(LinearLayout)participant.findViewById(R.id.participant_ll_leader);
                        leaderContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case NO_RAISE:

                    break;
            }
            // Gold text and the "your chance" wording apply only to the current user's row, and
            // only when they have applied; every other row gets white text and the win-chance
            // wording.
            int color = details.applied && currentParticipant.isCurrentUser ? goldColor : whiteColor;
            String otherChance = String.format(getString(R.string.text_win_chance_format), formatChance(currentParticipant.chance));
            String myChance = String.format(getString(R.string.text_your_chance_format), formatChance(currentParticipant.chance));
            chance.setText(colorText(color, details.applied && currentParticipant.isCurrentUser ? myChance : otherChance));

            // The current user's avatar gets a gold border of width 2. That happens only when its
            // hierarchy already has rounding params; otherwise no border is drawn.
            if(currentParticipant.isCurrentUser){
                GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
                RoundingParams roundingParams = hierarchy.getRoundingParams();
                if(roundingParams != null) {
                    roundingParams.setBorder(ContextCompat.getColor(this, R.color.all_lotteries_value_gold), 2F);
                    hierarchy.setRoundingParams(roundingParams);
                    avatar.setHierarchy(hierarchy);
                }
            }
            avatar.setImageURI("http://media.example/" + currentParticipant.avatarUrl);
            name.setText(currentParticipant.isCurrentUser ? getString(R.string.text_you) : currentParticipant.getFullName());

            // The last row hides its divider, so no line follows the list.
            if(i == details.participants.size() - 1){
                divider.setVisibility(View.GONE);
            }
            participantsLayout.addView(participant);
        }
    }

    /**
     * A null pointsBack shows nothing. Places 1 to 3 get their own background, and any other place
     * returns before anything is made visible.
     */
    private void showPointsBack(Participant participant, RelativeLayout container) {
        if(participant.pointsBack != null){
            LinearLayout pointsBackContainer = (LinearLayout)container
                    .findViewById(R.id.participant_ll_pointsback);
            TextView pointsCount = (TextView)container.findViewById(R.id.participants_tv_points);
            TextView placeCount = (TextView)container.findViewById(R.id.participant_tv_place);
            switch (participant.pointsBack.place){
                case 1:
                    pointsBackContainer.setBackgroundResource(R.drawable.bg_pointsback_first_place);
                    break;
                case 2:
                    pointsBackContainer.setBackgroundResource(R.drawable.bg_pointsback_second_place);
                    break;
                case 3:
                    pointsBackContainer.setBackgroundResource(R.drawable.bg_pointsback_third_place);
                    break;
                default:
                    return;
            }
            placeCount.setText(String.valueOf(participant.pointsBack.place));
            placeCount.setVisibility(View.VISIBLE);
            pointsBackContainer.setVisibility(View.VISIBLE);
            pointsCount.setText(String.valueOf(participant.pointsBack.points));
        }
    }

    // Index of the participant marked as leader: the current user in first place loses it to a higher second chance
    private int findLeaderIndex(ArrayList<Participant> participants) {
        // The caller passes a non-empty list, since showDetails checks size() != 0.
        if(participants.size() == 1) return 0;
        if(participants.get(0).isCurrentUser) {
            // Example: the user is first with 30 and the second has 40, so 1 is returned; with
            // equal chances the user keeps 0. When the first entry is not the user, it is 0.
            return participants.get(0).chance >= participants.get(1).chance ? 0 : 1;
        }
        return 0;
    }

    /**
     * Colors from just after the first colon to the end: "Your chance: 25%" colors " 25%". Without
     * a colon, indexOf gives -1, so the whole text is colored from index 0.
     */
    private SpannableString colorText(int color, String text){
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), text.indexOf(":") + 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    /**
     * Same span range as colorText, plus a bold span over that range.
     */
    private SpannableString colorBoldText(int color, String text){
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), text.indexOf(":") + 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(":") + 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    /**
     * Borrows a Lottery object only to format endTime. The bold span covers the last characters of
     * the text, as many as the formatted time has, so it fits only if the resource string ends
     * with the time.
     */
    private SpannableString finishTimeText(long endTime){
        Lottery helper = new Lottery();
        helper.finishTime = endTime;
        String timeWhenWinnerWillSelected = helper.getFinishTime();
        SpannableString timeText = new SpannableString(getString(R.string.text_winner_will_be_selected_at, timeWhenWinnerWillSelected));
        timeText.setSpan(new StyleSpan(Typeface.BOLD), timeText.length() - timeWhenWinnerWillSelected.length(), timeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return timeText;
    }

    /**
     * A non-null winner means the lottery is finished; otherwise the layout is set for a running
     * lottery.
     */
    private void updateStatus(LotteryDetailsResponse details){
        if(details.winner != null) {
            if (mode != LotteryDetailsMode.POINTSBACK) {
                // Outside points-back mode, a finished lottery lists no participants, so existing
                // rows are removed; child 0, the title, is kept for later loads.
                participantsLayout.removeViews(1, participantsLayout.getChildCount() - 1);
                participantsLayout.setVisibility(View.GONE);
            }
            winnerSelectedTime.setVisibility(View.GONE);
            // The winner block goes below the description, or below the gifted avatar when there
            // is a gifter.
            RelativeLayout.LayoutParams winnerLayoutParams = (RelativeLayout.LayoutParams) winnerLayout.getLayoutParams();
            winnerLayoutParams.addRule(RelativeLayout.BELOW, details.giftedFrom == null ?
                    R.id.lottery_details_tv_description : R.id.lottery_details_iv_gifted_from
            );
            winnerLayout.setLayoutParams(winnerLayoutParams);

            // In points-back mode the list stays visible. It goes below the prize line when the
            // current user won, otherwise below the winner block.
            if (mode == LotteryDetailsMode.POINTSBACK) {
                RelativeLayout.LayoutParams participantsLayoutParams = (RelativeLayout.LayoutParams) participantsLayout.getLayoutParams();
                participantsLayoutParams.addRule(RelativeLayout.BELOW, details.winner.isCurrentUser ?
                        R.id.lottery_details_tv_get_prize :
                        R.id.lottery_details_rl_winner
                );
                participantsLayout.setLayoutParams(participantsLayoutParams);
            }

            showWinner(details.winner);

            // Finished: an applied user sees the points container and value, others see
            // pointsFinished, and every action button is hidden.
            timer.setText(getString(R.string.text_finished));
            pointsContainer.setVisibility(details.applied ? View.VISIBLE : View.GONE);
            pointsValue.setVisibility(details.applied ? View.VISIBLE : View.GONE);
            pointsFinished.setVisibility(details.applied ? View.GONE : View.VISIBLE);
            applyButton.setVisibility(View.GONE);
            raiseButton.setVisibility(View.GONE);
            joinedButton.setVisibility(View.GONE);
        } else {
            // Running: the list goes below the winner time line, or below the gifted avatar when
            // there is a gifter.
            RelativeLayout.LayoutParams participantsLayoutParams = (RelativeLayout.LayoutParams) participantsLayout.getLayoutParams();
            participantsLayoutParams.addRule(RelativeLayout.BELOW, details.giftedFrom == null ?
                    R.id.lottery_details_tv_winner_selected_time : R.id.lottery_details_iv_gifted_from
            );
            participantsLayout.setLayoutParams(participantsLayoutParams);

            // remainingTime is turned into a countdown text by DateTimeUtils in the lottery style.
            timer.setText(DateTimeUtils
                    .getTimeLeft(getBaseContext(), details.remainingTime, DateTimeUtils.TimeLeftStyle.LOTTERY));
            pointsContainer.setVisibility(View.VISIBLE);
            pointsValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts a new gallery into the image container under a tag. The commit runs later, which is why
     * showDetails checks isAdded().
     */
    private void addImageGallery() {
        imageGalleryFragment = new ImageGalleryFragment();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.lottery_details_image_container,
                        imageGalleryFragment,
                        "ImageGalleryFragment")
                .commit();
    }

    /**
     * Called from updateStatus only with a non-null winner. The crown image depends on whether the
     * winner is the current user, and avatarUrl is passed as is.
     */
    private void showWinner(Winner winner) {
        winnerLayout.setVisibility(winner == null ? View.GONE : View.VISIBLE);

        userName.setText(String.format(getString(R.string.text_name_format), winner.firstName, winner.lastName));
        crown.setImageDrawable(winner.isCurrentUser ?
            ContextCompat.getDrawable(this, R.drawable.crown_user_won) :
            ContextCompat.getDrawable(this, R.drawable.crown_player_won));
        avatar.setImageURI(winner.avatarUrl);

    }

    /**
     * One animation instance is set on and started for both the participants count and the chance
     * value.
     */
    private void playChanceAnimation() {
        Animation showAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_chance_scale);
        participantsValue.setAnimation(showAnim);
        chanceValue.setAnimation(showAnim);
        participantsValue.startAnimation(showAnim);
        chanceValue.startAnimation(showAnim);
    }

    /**
     * Shows the dialog and plays the chance animation before the answer arrives; no network check
     * is made before sending.
     */
    private Button.OnClickListener applyClickListener = new Button.OnClickListener(){
        @Override
        public void onClick(View v) {
            UiUtils.showProgressDialog(progressDialog, false);
            ScreenAnalytics.sendActionAnalytics(getApplication(), "Click", "Apply", null);
            playChanceAnimation();
            applyCall = new DotteryApi(getBaseContext()).applyLotteryFromDetails(lotteryId);
            applyCall.enqueue(applyCallback);
        }
    };

    /**
     * On success the answer is rendered like a details load, and the returned level is saved,
     * animated and shown on the bar. levelUpListener reads the level from storage, so it is saved
     * before the bar gets the new values.
     */
    private Callback<LotteryDetailsResponse> applyCallback = new Callback<LotteryDetailsResponse>() {
        @Override
        public void onResponse(Call<LotteryDetailsResponse> call, Response<LotteryDetailsResponse> response) {
            applyCall = null;
            UiUtils.hideProgressDialog(progressDialog);
            if(response.isSuccessful()){
                showDetails(response.body());
                final Level levelModel = response.body().level;
                realmManager.saveLevel(levelModel);
                showXpGain(levelModel.realmGet$xpChanged());
                levelProgress.setValues(
                        levelModel.realmGet$value(),
                        levelModel.realmGet$currentXp(),
                        levelModel.realmGet$maxXp()
                );
            }else {
                ApiError error = new ApiError(response);
                // A NO_POINTS error offers the not-enough-points dialog leading to
                // MorePointsActivity; any other error is shown as a red snackbar.
                switch (error.getErrorType()) {
                    case NO_POINTS:
                        NotEnoughPointsDialog dialog = new NotEnoughPointsDialog();
                        dialog.setOnGetMoreListener(morePointsListener);
                        dialog.show(getSupportFragmentManager(), "not_enough_dialog");
                        break;
                    default:
                        UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
                }
            }
        }

        @Override
        public void onFailure(Call<LotteryDetailsResponse> call, Throwable t) {
            // A call cancelled in onStop shows no error; onStart then reloads the details instead
            // of repeating the apply.
            if (call.isCanceled()) {
                return;
            }
            applyCall = null;
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    /**
     * Toolbar back returns RESULT_OK, while the hardware back in onBackPressed returns a different
     * code, so the caller receives different results for the two.
     */
    private Button.OnClickListener backClickListener = new Button.OnClickListener(){
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so the result is set before it; set after
        // it, the result would be lost.
        setResult(579);
        super.onBackPressed();
    }

    /**
     * Opens MorePointsActivity from the not-enough-points dialog.
     */
    private NotEnoughPointsDialog.GetMoreListener morePointsListener = new NotEnoughPointsDialog.GetMoreListener() {
        @Override
        public void getMorePoints() {
            Intent intent = new Intent(getBaseContext(), MorePointsActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Reads the just-saved level from storage and shows the level-up dialog with its value and
     * bonus points.
     */
    private LevelProgressLayout.LevelUpCallback levelUpListener =
        new LevelProgressLayout.LevelUpCallback() {
            @Override
            public void onLevelUp() {
                final Level levelModel = realmManager.getLevel();
                LevelUpDialogFragment.newInstance(levelModel.realmGet$value(), levelModel.realmGet$bonusPoints())
                        .show(getSupportFragmentManager(), "LevelUpDialog");
            }
        };

}
