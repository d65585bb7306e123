/*
 * Slide-in panel that lets the user pick between two types, treasures or history, and reports the
 * pick to a callback. Construction inflates the child layout and reads two dimensions, and only
 * then builds the show and hide animator sets from them, leaving the panel GONE. show() drops the
 * panel from above by slideDistance and settles it at -paddingTop. hide() runs the reverse and,
 * once it finishes, hides the panel and passes the last clicked type to onLayoutIsHidden. A click
 * on either container stores its type in selectedType, calls onTypeClick and swaps which icon is
 * shown.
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

public class ChooseTreasuresHistoryViewGroup extends LinearLayout {

    public enum TreasuresOrHistory {
        TREASURES, HISTORY
    }

    /**
     * Methods are called only while a callback is set: onTypeClick on each container click, and
     * onLayoutIsHidden when the last step of the hide set ends.
     */
    public interface TreasuresHistoryCallback {
        void onTypeClick();

        void onLayoutIsHidden(TreasuresOrHistory selectedType);
    }

    /**
     * Set only by the click listeners, never by show(), so it stays null until a container is
     * clicked; hideListener passes on whatever value it holds.
     */
    private TreasuresOrHistory selectedType;

    private TypefacedTextView treasuresTitle;
    private ImageView treasuresIcon;
    private TypefacedTextView historyText;
    private ImageView historyIcon;

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Milliseconds per step; each set plays two steps in sequence, so a full show or hide lasts
     * 400 ms.
     */
    private final int animationDuration = 200;

    /**
     * Pixel values read in initViews(); slideDistance is twice the item height, so the panel
     * starts and ends well above its resting Y, and paddingTop is the upward offset it rests at.
     */
    private float slideDistance, paddingTop;
    private TreasuresHistoryCallback callback;



    public ChooseTreasuresHistoryViewGroup(Context context) {
        super(context);
        init(context);
    }

    public ChooseTreasuresHistoryViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseTreasuresHistoryViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initViews() must run first, because the animators capture slideDistance and paddingTop when
     * they are built; building them earlier would bake in 0 and the panel would not move.
     */
    private void init(Context context){
        initViews(context);
        createShowAnimation();
        createHideAnimation();

        setVisibility(GONE);
    }

    /**
     * Starts the slide-in. Only the chosen type's icon is made visible. Titles become clickable
     * again after hide() disabled them.
     */
    public void show(TreasuresOrHistory typeToSelectBeforeShow){
        // The listener on the first step sets the panel VISIBLE when that step starts, so show()
        // needs no visibility call of its own.
        showAnimator.start();

        // The enum has only two constants, so every non-null value matches a case; a null argument
        // throws NullPointerException at the switch.
        switch (typeToSelectBeforeShow){
            case TREASURES:
                treasuresIcon.setVisibility(VISIBLE);
                historyIcon.setVisibility(GONE);
                break;
            case HISTORY:
                treasuresIcon.setVisibility(GONE);
                historyIcon.setVisibility(VISIBLE);
                break;
        }

        treasuresTitle.setEnabled(true);
        historyText.setEnabled(true);
    }

    public void hide(){
        treasuresTitle.setEnabled(false);
        historyText.setEnabled(false);
        hideAnimator.start();
    }

    private void createShowAnimation(){
        // Example: with an item height of 60 px, slideDistance is 120, so this step moves Y from
        // -120 to 0 over 200 ms, speeding up.
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(ChooseTreasuresHistoryViewGroup.this, View.Y, -slideDistance, 0);
        slideDown.setDuration(animationDuration);
        slideDown.setInterpolator(new AccelerateInterpolator());
        slideDown.addListener(showListener);

        // Second step lifts the panel to -paddingTop; hide's first step starts from that same
        // value, so a hide after a finished show begins without a jump.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(ChooseTreasuresHistoryViewGroup.this, View.Y, 0, -paddingTop);
        slideUp.setDuration(animationDuration);
        slideUp.setInterpolator(new DecelerateInterpolator());

        showAnimator = new AnimatorSet();
        showAnimator.playSequentially(slideDown, slideUp);
    }
    private void createHideAnimation(){
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(ChooseTreasuresHistoryViewGroup.this, View.Y, -paddingTop, 0);
        slideDown.setDuration(animationDuration);
        slideDown.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator slideUp = ObjectAnimator.ofFloat(ChooseTreasuresHistoryViewGroup.this, View.Y, 0, -slideDistance);
        slideUp.setDuration(animationDuration);
        // The listener is on the last step, so GONE and onLayoutIsHidden come only after the panel
        // is back at -slideDistance, not after the first step.
        slideUp.addListener(hideListener);
        slideUp.setInterpolator(new AccelerateInterpolator());

        hideAnimator = new AnimatorSet();
        hideAnimator.playSequentially(slideDown, slideUp);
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

    private OnClickListener treasuresClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
           // Without a callback the click does nothing at all: neither selectedType nor the icons
           // change.
           if(callback!=null){

               // Stored before onTypeClick so the value is already current while the callback runs
               // and when a later hide reports it.
               selectedType = TreasuresOrHistory.TREASURES;
               callback.onTypeClick();

               treasuresIcon.setVisibility(VISIBLE);
               historyIcon.setVisibility(GONE);
           }
        }
    };
    private OnClickListener historyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(callback!=null) {
                selectedType = TreasuresOrHistory.HISTORY;
                callback.onTypeClick();

                treasuresIcon.setVisibility(GONE);
                historyIcon.setVisibility(VISIBLE);
            }
        }
    };

    private void initViews(Context context){
        // getDimension returns pixels already scaled for screen density, which is the unit View.Y
        // uses.
        slideDistance = getResources().getDimension(R.dimen.item_choose_fragment_height) * 2;
        paddingTop = getResources().getDimension(R.dimen.layout_choose_padding_top);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Inflated with no parent, so the root's own layout_ attributes are not applied and
        // addView gives it this LinearLayout's default params.
        final LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_choose_treasures_or_history,null);
        treasuresTitle = (TypefacedTextView) view.findViewById(R.id.item_choose_treasures_tv_title);
        treasuresIcon = (ImageView) view.findViewById(R.id.choose_fragment_iv_treasures);
        historyText = (TypefacedTextView) view.findViewById(R.id.choose_fragments_tv_history);
        historyIcon = (ImageView) view.findViewById(R.id.choose_fragment_iv_history);

        RelativeLayout treasuresButton = (RelativeLayout) view.findViewById(R.id.item_choose_fragment_rl_treasures_container);
        RelativeLayout historyButton = (RelativeLayout) view.findViewById(R.id.item_choose_fragment_rl_history_container);
        historyButton.setOnClickListener(historyClickListener);
        treasuresButton.setOnClickListener(treasuresClickListener);

        addView(view);
    }

    /**
     * Can be set or replaced at any time; while it is null, container clicks are ignored and the
     * hide still runs but reports nothing.
     */
    public void setChooseFragmentCallback(TreasuresHistoryCallback callback) {
        this.callback = callback;
    }
}
