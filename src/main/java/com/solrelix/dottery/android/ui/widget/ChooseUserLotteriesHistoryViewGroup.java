/*
 * Slide-in panel for choosing between the user's lotteries and history, telling a callback which
 * one was picked. The constructors read the slide dimensions, inflate the child layout and then
 * build two animator sets from those values, starting GONE. show() moves the panel down from
 * -slideDistance to 0 and then up to -paddingTop; hide() plays those moves backwards. When hiding
 * finishes, the panel goes GONE and the stored selectedType is reported. A container click records
 * its type, fires onTypeClick and shows only that type's icon.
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

public class ChooseUserLotteriesHistoryViewGroup extends LinearLayout {

    public enum UserLotteriesOrHistory {
        USER_LOTTERIES, HISTORY
    }

    /**
     * onTypeClick fires on each container click; onLayoutIsHidden fires when the final hide step
     * ends, carrying the last clicked type. Neither is called while no callback is set.
     */
    public interface UserLotteriesHistoryCallback {
        void onTypeClick();

        void onLayoutIsHidden(UserLotteriesOrHistory selectedType);
    }

    /**
     * Written only in the click listeners; show() sets icons but not this field, so before any
     * click it is null and onLayoutIsHidden receives null.
     */
    private UserLotteriesOrHistory selectedType;

    private TypefacedTextView myLotteriesTitle;
    private ImageView myLotteriesIcon;
    private TypefacedTextView historyText;
    private ImageView historyIcon;

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Duration of each of the two steps in a set, giving 400 ms for a whole show or hide.
     */
    private final int animationDuration = 200;

    /**
     * slideDistance is twice the item height in pixels, the off-screen starting and ending offset;
     * paddingTop is the offset above 0 where the panel rests when shown.
     */
    private float slideDistance, paddingTop;
    private UserLotteriesHistoryCallback callback;



    public ChooseUserLotteriesHistoryViewGroup(Context context) {
        super(context);
        init(context);
    }

    public ChooseUserLotteriesHistoryViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseUserLotteriesHistoryViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: the animators copy slideDistance and paddingTop when created, so initViews()
     * must fill them first or both sets would animate between zeros.
     */
    private void init(Context context){
        initViews(context);
        createShowAnimation();
        createHideAnimation();

        setVisibility(GONE);
    }

    /**
     * Starts the slide-in and shows the icon for the given type only. This re-enables the titles
     * that hide() disabled.
     */
    public void show(UserLotteriesOrHistory typeToSelectBeforeShow){
        // Visibility is handled by showListener when the move step starts, not here.
        showAnimator.start();

        // Two enum constants, two cases: any non-null value is covered, and null makes the switch
        // throw NullPointerException.
        switch (typeToSelectBeforeShow){
            case USER_LOTTERIES:
                myLotteriesIcon.setVisibility(VISIBLE);
                historyIcon.setVisibility(GONE);
                break;
            case HISTORY:
                myLotteriesIcon.setVisibility(GONE);
                historyIcon.setVisibility(VISIBLE);
                break;
        }

        myLotteriesTitle.setEnabled(true);
        historyText.setEnabled(true);
    }

    public void hide(){
        myLotteriesTitle.setEnabled(false);
        historyText.setEnabled(false);
        hideAnimator.start();
    }

    private void createShowAnimation(){
        // Worked example: an item height of 50 px gives slideDistance 100, so Y runs from -100 to
        // 0, accelerating over 200 ms.
        ObjectAnimator move = ObjectAnimator.ofFloat(ChooseUserLotteriesHistoryViewGroup.this, View.Y, -slideDistance, 0);
        move.setDuration(animationDuration);
        move.setInterpolator(new AccelerateInterpolator());
        move.addListener(showListener);

        // Rests at -paddingTop; the hide set's bounce starts from -paddingTop, so it picks up
        // where a completed show left off.
        ObjectAnimator bounce = ObjectAnimator.ofFloat(ChooseUserLotteriesHistoryViewGroup.this, View.Y, 0, -paddingTop);
        bounce.setDuration(animationDuration);
        bounce.setInterpolator(new DecelerateInterpolator());

        showAnimator = new AnimatorSet();
        showAnimator.playSequentially(move, bounce);
    }
    private void createHideAnimation(){
        ObjectAnimator bounce = ObjectAnimator.ofFloat(ChooseUserLotteriesHistoryViewGroup.this, View.Y, -paddingTop, 0);
        bounce.setDuration(animationDuration);
        bounce.setInterpolator(new DecelerateInterpolator());

        // Ends at -slideDistance, the same Y the show set starts from, so repeated show and hide
        // cycles line up.
        ObjectAnimator hide = ObjectAnimator.ofFloat(ChooseUserLotteriesHistoryViewGroup.this, View.Y, 0, -slideDistance);
        hide.setDuration(animationDuration);
        // Attached to the final step so the panel is hidden and the callback told only after it
        // has slid fully up.
        hide.addListener(hideListener);
        hide.setInterpolator(new AccelerateInterpolator());

        hideAnimator = new AnimatorSet();
        hideAnimator.playSequentially(bounce, hide);
    }

    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {}

        @Override
        public void onAnimationEnd(Animator animation) {
            setVisibility(GONE);

            if (callback != null) {
                callback.onLayoutIsHidden(selectedType);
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
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {}

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    private OnClickListener myLotteriesClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
           // With no callback set, the click is dropped before any state or icon changes.
           if(callback!=null){

               // Recorded before onTypeClick so the callback and any later onLayoutIsHidden see
               // this choice.
               selectedType = UserLotteriesOrHistory.USER_LOTTERIES;
               callback.onTypeClick();

               myLotteriesIcon.setVisibility(VISIBLE);
               historyIcon.setVisibility(GONE);
           }
        }
    };
    private OnClickListener historyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callback!=null) {
                selectedType = UserLotteriesOrHistory.HISTORY;
                callback.onTypeClick();

                myLotteriesIcon.setVisibility(GONE);
                historyIcon.setVisibility(VISIBLE);
            }
        }
    };

    private void initViews(Context context){
        // Pixels at screen density, matching the units of the View.Y property the animators drive.
        slideDistance = getResources().getDimension(R.dimen.item_choose_fragment_height) * 2;
        paddingTop = getResources().getDimension(R.dimen.layout_choose_padding_top);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // No parent is passed to inflate, so the root's layout_ attributes are ignored and addView
        // applies this LinearLayout's defaults.
        final LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_choose_my_lotteries_or_history,null);
        myLotteriesTitle = (TypefacedTextView) view.findViewById(R.id.item_choose_my_lotteries_tv_title);
        myLotteriesIcon = (ImageView) view.findViewById(R.id.choose_fragment_iv_my_lotteries);
        historyText = (TypefacedTextView) view.findViewById(R.id.choose_fragments_tv_history);
        historyIcon = (ImageView) view.findViewById(R.id.choose_fragment_iv_history);

        RelativeLayout myLotteriesButton = (RelativeLayout) view.findViewById(R.id.item_choose_fragment_rl_treasures_container);
        RelativeLayout historyButton = (RelativeLayout) view.findViewById(R.id.item_choose_fragment_rl_history_container);
        historyButton.setOnClickListener(historyClickListener);
        myLotteriesButton.setOnClickListener(myLotteriesClickListener);

        addView(view);
    }

    /**
     * Replaceable at any time; with null, clicks are ignored and hiding completes without a
     * report.
     */
    public void setChooseFragmentCallback(UserLotteriesHistoryCallback callback) {
        this.callback = callback;
    }
}
