/*
 * A panel that slides down to let the user pick lotteries or winners, then slides away and reports
 * the pick. Construction inflates the child layout, reads the slide distances, builds both
 * two-step animator sets once and starts the view GONE. show starts the slide-in and marks one
 * icon; a tap on either container records selectedType, calls onTypeClick and swaps the icons;
 * hide disables the titles and runs the slide-out, whose end makes the view GONE and passes
 * selectedType to onLayoutIsHidden.
 */
package com.solrelix.dottery.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrelix.dottery.android.R;

public class ChooseLotteriesWinnersViewGroup extends LinearLayout{

    public enum LotteriesOrWinners {
        LOTTERIES, WINNERS
    }

    //interface is used to notify the listener when layout is hidden and when a type is clicked.
    public interface LotteriesWinnersCallback {
        void onLayoutIsHidden(LotteriesOrWinners choosenType);
        void onTypeClick();
    }

    private TypefacedTextView lotteriesTitleView;
    private TypefacedTextView winnersTitleView;

    private ImageView lotteriesIcon;
    private ImageView winnersIcon;
    private float slideHeight;
    private float paddingTop;

    /**
     * Set only by container taps, so it stays null until the first tap made while a callback is
     * set, and show does not reset it.
     */
    private LotteriesOrWinners selectedType;
    private LotteriesWinnersCallback chooseCallback;

    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;

    /**
     * Milliseconds per step; each set plays two steps, so a whole show or hide takes 400 ms.
     */
    private final int animationDuration = 200;

    public ChooseLotteriesWinnersViewGroup(Context context) {
        super(context);
        initView(context);
    }

    public ChooseLotteriesWinnersViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChooseLotteriesWinnersViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * inflateLayout must run first: the animators copy slideHeight and paddingTop when they are
     * built, so reading the dimensions later would leave the animations at 0.
     */
    private void initView(Context context) {
        inflateLayout(context);
        
        createShowAnimation();
        createHideAnimation();
        
        setVisibility(GONE);
        
    }

    /**
     * Slides from -slideHeight down to 0, then back up to rest at -paddingTop. Marks only the given
     * type's icon visible and re-enables the titles that hide() disabled.
     */
    public void show(LotteriesOrWinners type) {
        // The icon and title changes below apply at once, while the slide-in is still running.
        showAnimator.start();
        switch (type) {
            case WINNERS:
                winnersIcon.setVisibility(VISIBLE);
                lotteriesIcon.setVisibility(GONE);
                break;
            case LOTTERIES:
                lotteriesIcon.setVisibility(VISIBLE);
                winnersIcon.setVisibility(GONE);
                break;
        }
        lotteriesTitleView.setEnabled(true);
        winnersTitleView.setEnabled(true);
    }

    public void hide() {
        //disable items while the hide animation runs.
        lotteriesTitleView.setEnabled(false);
        winnersTitleView.setEnabled(false);

        hideAnimator.start();
    }

    private void createShowAnimation() {
        //animation: step 1
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(this, Y, -slideHeight, 0);
        // Y is the view's absolute top; with an item height of 48 px, slideHeight is 96, so the
        // slide starts 96 px above 0.
        slideDown.setDuration(animationDuration);
        slideDown.setInterpolator(new AccelerateInterpolator());
        // On this first step, showListener makes the view VISIBLE at the moment sliding begins.
        slideDown.addListener(showListener);

        //animation: step 2
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(this, Y, 0, -paddingTop);
        // The second step rises back to -paddingTop, so with a paddingTop of 16 px the panel rests
        // at -16.
        slideUp.setDuration(animationDuration);
        slideUp.setInterpolator(new DecelerateInterpolator());

        showAnimator = new AnimatorSet();
        showAnimator.playSequentially(slideDown, slideUp);
    }

    private void createHideAnimation() {
        //animation: step 1
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(this, Y, -paddingTop, 0);
        // Starts from -paddingTop, where a finished show leaves the view, so hiding after a show
        // begins without a jump.
        slideDown.setDuration(animationDuration);
        slideDown.setInterpolator(new DecelerateInterpolator());

        //animation: step 2
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(this, Y, 0, -slideHeight);
        slideUp.setDuration(animationDuration);
        // hideListener sits on the last step, so the view turns GONE and the callback fires only
        // once the panel has slid fully up.
        slideUp.addListener(hideListener);
        slideUp.setInterpolator(new AccelerateInterpolator());

        hideAnimator = new AnimatorSet();
        hideAnimator.playSequentially(slideDown, slideUp);
    }

    private void inflateLayout(Context context) {
        slideHeight = context.getResources().getDimension(R.dimen.item_choose_fragment_height) * 2;
        paddingTop = context.getResources().getDimension(R.dimen.layout_choose_padding_top);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Inflated with no parent, so the root's layout_ attributes are not applied; addView below
        // gives it this LinearLayout's default params.
        LinearLayout chooseFragmentLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_choose_lotteries_or_winners, null);

        lotteriesTitleView = (TypefacedTextView) chooseFragmentLayout.findViewById(R.id.item_choose_lotteries_tv_title);
        lotteriesIcon = (ImageView) chooseFragmentLayout.findViewById(R.id.choose_fragment_iv_lotteries);
        winnersTitleView = (TypefacedTextView) chooseFragmentLayout.findViewById(R.id.choose_fragments_tv_winners);
        winnersIcon = (ImageView) chooseFragmentLayout.findViewById(R.id.choose_fragment_iv_winners);

        RelativeLayout lotteriesContainer =
                (RelativeLayout) chooseFragmentLayout.findViewById(R.id.item_choose_fragment_rl_lotteries_container);
        RelativeLayout winnersContainer =
                (RelativeLayout) chooseFragmentLayout.findViewById(R.id.item_choose_fragment_rl_winners_container);

        // Taps are taken by the containers, not by the title views that show and hide enable and
        // disable.
        lotteriesContainer.setOnClickListener(lotteriesClickListener);
        winnersContainer.setOnClickListener(winnersClickListener);

        addView(chooseFragmentLayout);
    }

    /**
     * Field initializers run right after the superclass constructor and before initView, so these
     * listeners already exist when the containers and animators are wired.
     */
    private OnClickListener lotteriesClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a callback the tap does nothing, leaving selectedType and the icons
            // unchanged; onTypeClick runs before the icons swap.
            if (chooseCallback != null) {
                selectedType = LotteriesOrWinners.LOTTERIES;
                chooseCallback.onTypeClick();
                lotteriesIcon.setVisibility(VISIBLE);

                winnersIcon.setVisibility(GONE);
            }
        }
    };

    private OnClickListener winnersClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chooseCallback != null) {
                selectedType = LotteriesOrWinners.WINNERS;
                chooseCallback.onTypeClick();
                lotteriesIcon.setVisibility(GONE);

                winnersIcon.setVisibility(VISIBLE);
            }
        }
    };

    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {}

        @Override
        public void onAnimationEnd(Animator animation) {
            // The view is made GONE before the callback runs, so the listener sees the panel
            // already hidden.
            setVisibility(GONE);
            if (chooseCallback != null) {
                chooseCallback.onLayoutIsHidden(selectedType);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Runs as the first show step starts, while the view sits at -slideHeight.
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {}

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Passing null makes container taps do nothing and drops the hidden notification.
     */
    public void setChooseFragmentCallback(LotteriesWinnersCallback callback) {
        chooseCallback = callback;
    }

}
