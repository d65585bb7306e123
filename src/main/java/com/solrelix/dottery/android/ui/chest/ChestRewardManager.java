/*
 * Shows the reward revealed from a chest inside a RelativeLayout container, below the chest video
 * view, and picks the layout by the entry's type. An item reward inflates a card with name, slot,
 * rarity, an optional hero line and an exchange banner with countdown and points, slides it in,
 * then fades in the instructions text. A points reward inflates a simpler card and only slides it
 * in. When the last animation ends, onRewardFinished notifies the RewardAnimationListener and, for
 * items, starts the countdown and a draining progress bar; the activity then reports the countdown
 * back through TimerListener, while exchange clicks and exchange success pass through the other
 * two callbacks.
 */
package com.solrelix.dottery.android.ui.chest;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.model.ChestCoins;
import com.solrelix.dottery.android.model.ChestCard;
import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.model.ChestReward;
import com.solrelix.dottery.android.model.Rarity;

import java.util.Locale;

class ChestRewardManager {
    private final int rewardDelayMs = 500;
    /**
     * Duration of the instructions fade-in that follows the item card's slide-in.
     */
    private final int fadeDurationMs = 300;

    private ChestDetailsActivity activity;
    private RelativeLayout container;
    private TextView instructionsView;
    /**
     * Shared by every reward card: full width, wrap-content height and equal margins from a
     * dimension. Its leftMargin also sets the end points of the slide-in.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private RewardAnimationListener animationListener;
    private ChestEntry entry;

    private ExchangeClickListener exchangeListener;

    /**
     * Countdown seconds copied from the item's reward offer in bindSkinChangeView; it stays 0
     * while only points rewards have been shown.
     */
    private int timerSeconds = 0;

    // timer banner views
    private RelativeLayout timerLayout;
    private TextView countdownText;
    private Button changeButton;
    private ProgressBar progressBar;

    /**
     * Registers the timer and exchange-success listeners with the activity. Both act on banner
     * views that bindSkinChangeView sets, so they expect an item reward to have been shown.
     */
    ChestRewardManager(ChestDetailsActivity activity, RelativeLayout container, TextView instructionsView, ExchangeClickListener clickListener) {
        this.activity = activity;
        this.container = container;
        this.instructionsView = instructionsView;
        exchangeListener = clickListener;
        activity.setOnTimerChangedCallback(timerListener);
        activity.setExchangeSuccessCallback(exchangeSuccessCallback);

        int margins = activity.getResources().getDimensionPixelOffset(R.dimen.open_chest_reward_points_margin);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margins, margins, margins, margins);
    }

    public void setRewardAnimationListener(RewardAnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Stores the entry and shows it at once. Each call adds another card to the container, and
     * nothing here removes an earlier one.
     */
    public void swapData(ChestEntry entry) {
        this.entry = entry;
        showReward();
    }

    private void showReward() {
        // Only ITEM and POINTS produce a view. Any other type, such as DEFAULT, shows nothing and
        // so never reaches onRewardFinished.
        switch (entry.getType()) {
            case ITEM:
                showItemReward();
                break;
            case POINTS:
                showPointsReward();
                break;
            default:
                break;
        }
    }

    private void showItemReward() {
        View root = View.inflate(activity, R.layout.layout_open_chest_reward_item, null);
        // The cast relies on ITEM entries being ChestCard instances.
        ChestCard item = (ChestCard) entry;

        SimpleDraweeView icon = (SimpleDraweeView) root.findViewById(R.id.open_chest_reward_item_iv_avatar);
        TextView title = (TextView) root.findViewById(R.id.open_chest_reward_item_tv_item_name);
        TextView slot = (TextView) root.findViewById(R.id.open_chest_reward_item_tv_slot);
        TextView hero = (TextView) root.findViewById(R.id.open_chest_reward_item_tv_hero);
        TextView rarity = (TextView) root.findViewById(R.id.open_chest_reward_item_tv_rarity);

        // The item's image path is appended to a fixed host prefix.
        icon.setImageURI("http://images.example/" + item.imageUrl);
        title.setText(item.name);

        // createStyledText colors and bolds only the part after the first colon of the formatted
        // slot string.
        slot.setText(createStyledText(ContextCompat.getColor(activity, R.color.color_description_details), activity.getString(R.string.text_format_slot, item.slot), true));

        // The rarity must match a Rarity constant name ignoring case; otherwise valueOf
        // throws. Upper-cased by English rules, so a device language such as Turkish keeps the i.
        Rarity r = Rarity.valueOf(item.rarity.toUpperCase(Locale.US));
        rarity.setText(createStyledText(ContextCompat.getColor(activity, r.getColor()), activity.getString(R.string.text_rarity, activity.getString(r.getStringValue())), true));

        // When the hero name is null or empty, the hero line is hidden and the other lines stay in
        // place.
        if (TextUtils.isEmpty(item.hero)) {
            hero.setVisibility(View.GONE);
        } else {
            hero.setText(createStyledText(ContextCompat.getColor(activity, R.color.color_description_details), activity.getString(R.string.text_hero_name, item.hero), true));
        }

        bindSkinChangeView(root, item.reward);

        // getLayoutParams returns the same shared layoutParams object that was passed in, so the
        // BELOW rule is also added to it and carries over to later cards.
        container.addView(root, layoutParams);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) root.getLayoutParams();
        rl.addRule(RelativeLayout.BELOW, R.id.chest_details_video_view);
        root.setLayoutParams(rl);

        // The item card's slide-in ends in the instructions fade-in, which in turn calls
        // onRewardFinished.
        slideIn(root, fadeInListener);

        // Places the instructions text below the view with the reward root id, so it sits under
        // the card.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) instructionsView.getLayoutParams();
        layout.addRule(RelativeLayout.BELOW, R.id.open_chest_reward_ll_root);
        instructionsView.setLayoutParams(layout);

        // The text after the first colon is colored but, unlike the card lines, not bold.
        instructionsView.setText(
                createStyledText(
                        ContextCompat.getColor(activity, R.color.yellow_winner_cup),
                        activity.getString(R.string.text_format_instructions_set, item.userEmail),
                        false
                )
        );
    }

    /**
     * Keeps the banner views in fields because the timer, exchange-success and progress code
     * update them later. It then fills them from the reward offer and wires up the exchange
     * button.
     */
    private void bindSkinChangeView(View root, ChestReward reward) {
        timerLayout = (RelativeLayout) root.findViewById(R.id.open_chest_reward_change_skin_root);
        TextView header = (TextView) root.findViewById(R.id.open_chest_reward_change_skin_tv_header);
        countdownText = (TextView) root.findViewById(R.id.open_chest_reward_change_skin_tv_countdown);
        TextView description = (TextView) root.findViewById(R.id.open_chest_reward_change_skin_tv_description);
        TextView points = (TextView) root.findViewById(R.id.open_chest_reward_change_skin_tv_points);
        changeButton = (Button) root.findViewById(R.id.open_chest_reward_change_skin_btn_change);
        progressBar = (ProgressBar) root.findViewById(R.id.open_chest_reward_change_skin_progressbar);

        header.setText(reward.title);
        countdownText.setText(String.valueOf(reward.countdown));
        points.setText(String.valueOf(reward.points));
        description.setText(reward.description);
        changeButton.setText(reward.actionName);

        changeButton.setOnClickListener(exchangeClickListener);

        // Kept for onRewardFinished, which passes it to the listener, and for the length of the
        // progress animation.
        timerSeconds = reward.countdown;
    }

    private void onRewardFinished() {
        if (animationListener != null) {
            animationListener.onRewardAnimationEnd();
            // The timer and progress bar start only for item rewards, and only when an animation
            // listener is set.
            if (entry.getType() == RewardType.ITEM) {
                animationListener.onStartTimer(timerSeconds);
                startProgressAnimation();
            }
        }
    }

    /**
     * Drains the bar linearly from the max resource value to 0 over the countdown; for example, 30
     * seconds gives a 30000 ms animation, and 0 seconds makes it jump straight to empty.
     */
    private void startProgressAnimation() {
        int max = activity.getResources().getInteger(R.integer.progressbar_max_progress);

        // With the property name "progress", ObjectAnimator drives ProgressBar's setProgress.
        ObjectAnimator progressAnimation = ObjectAnimator.ofInt(progressBar, "progress", max, 0);
        progressAnimation.setDuration(timerSeconds * 1000);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressAnimation.start();
    }

    private void showPointsReward() {
        View root = View.inflate(activity, R.layout.layout_open_chest_reward_points, null);
        // POINTS entries are cast to ChestCoins.
        ChestCoins points = (ChestCoins) entry;

        TextView textPoints = (TextView) root.findViewById(R.id.open_chest_reward_points_tv_points_value);
        TextView textPointsName = (TextView) root.findViewById(R.id.open_chest_reward_points_tv_points_name);

        textPoints.setText(String.valueOf(points.amount));
        // The amount also fills the format string; for example, 50 puts 50 into the points-name
        // text.
        textPointsName.setText(activity.getString(R.string.text_format_points, points.amount));

        // The BELOW rule is added after the slide-in starts, on the same shared params object.
        container.addView(root, layoutParams);
        slideIn(root, pointsListener);

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) root.getLayoutParams();
        rl.addRule(RelativeLayout.BELOW, R.id.chest_details_video_view);
        root.setLayoutParams(rl);
    }

    /**
     * Two 250 ms steps run one after the other. The first accelerates from fully off the left edge
     * (the negative container width) to five times the left margin, and the second decelerates
     * back to the left margin; with a 16 px margin the card overshoots to x=80 and settles at
     * x=16. The listener, if any, is attached only to the second step, so its end marks the end of
     * the whole slide.
     */
    private void slideIn(final View root, Animator.AnimatorListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(root, View.X, -container.getWidth(), layoutParams.leftMargin * 5);
        anim.setDuration(250);
        anim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(root, View.X, layoutParams.leftMargin * 5, layoutParams.leftMargin);
        anim2.setDuration(250);
        anim2.setInterpolator(new DecelerateInterpolator());

        if (listener != null) anim2.addListener(listener);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(anim, anim2);
        set.start();
    }

    /**
     * Styles the text from just after the first colon to the end. With no colon, indexOf gives -1,
     * so the span starts at 0 and covers the whole string. For "Slot: Head" the span covers "
     * Head", including the space.
     */
    private SpannableString createStyledText(int color, String desc, boolean bold) {
        SpannableString out = new SpannableString(desc);
        out.setSpan(new ForegroundColorSpan(color), desc.indexOf(":") + 1, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold)
            out.setSpan(new StyleSpan(Typeface.BOLD), desc.indexOf(":") + 1, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }

    /**
     * Ends the points flow: the reward finishes as soon as the slide-in does, with no fade step.
     */
    private Animator.AnimatorListener pointsListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onRewardFinished();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Ends the item slide-in by fading the instructions text to full alpha. The text is made
     * visible when the fade starts, onRewardFinished runs when it ends, and withLayer uses a
     * hardware layer during the fade.
     */
    private Animator.AnimatorListener fadeInListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ViewCompat.animate(instructionsView)
                    .alpha(1f)
                    .setDuration(fadeDurationMs)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            onRewardFinished();
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    })
                    .withLayer()
                    .start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Implemented by the manager's owner: notified when the reward animation ends and, for items,
     * asked to start a countdown of the given number of seconds.
     */
    interface RewardAnimationListener {
        void onRewardAnimationEnd();

        void onStartTimer(int timerSeconds);
    }

    /**
     * Receives the offer's points when the banner's exchange button is pressed.
     */
    interface ExchangeClickListener {
        void onExchangeClicked(int points);
    }

    // Timer callback
    private TimerListener timerListener = new TimerListener() {
        @Override
        public void onTimerCountChanged(int counter) {
            // Shows each count the activity reports; countdownText is set only once an item reward
            // has been bound.
            countdownText.setText(String.valueOf(counter));
        }

        @Override
        public void onTimerEnded() {
            // Hides the whole exchange banner when the countdown runs out.
            timerLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Calls come from the activity, which receives this listener through setOnTimerChangedCallback
     * in the constructor.
     */
    interface TimerListener {
        void onTimerCountChanged(int count);

        void onTimerEnded();
    }

    final View.OnClickListener exchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (exchangeListener != null) {
                // Only reachable from the item banner, so the entry is a ChestCard; the exchange
                // sends the offer's points.
                ChestCard reward = (ChestCard) entry;
                exchangeListener.onExchangeClicked(reward.reward.points);
            }
        }
    };

    final ExchangeSuccessCallback exchangeSuccessCallback = new ExchangeSuccessCallback() {
        @Override
        public void onExchangeSuccess() {
            // After a successful exchange the banner is hidden, the same as when the timer ends.
            timerLayout.setVisibility(View.GONE);
        }
    };

    interface ExchangeSuccessCallback {
        void onExchangeSuccess();
    }
}
