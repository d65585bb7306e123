package com.solrelix.dottery.android.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The user's level number beside a bar of the experience gained within that level. The first
 * values shown, or those given to setCurrentLevel, are the baseline; a later level above it is a
 * level-up and is reported to the LevelUpCallback.
 */
public class LevelProgressLayout extends LinearLayout {

    public interface LevelUpCallback {
        void onLevelUp();
    }

    /**
     * While no level is known, no call counts as a level-up.
     */
    private static final int NO_LEVEL = -1;
    private static final long ANIMATION_MS = 600;
    private static final int BAR_WIDTH_DP = 80;

    private TextView levelView;
    private ProgressBar xpBar;
    private int currentLevel = NO_LEVEL;
    private LevelUpCallback levelUpCallback;

    public LevelProgressLayout(Context context) {
        super(context);
        initView(context);
    }

    public LevelProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        levelView = new TextView(context);
        levelView.setTextColor(Color.WHITE);
        // Sixteen raw pixels, not scaled by density.
        levelView.setPadding(0, 0, 16, 0);
        addView(levelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        xpBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 80 dp; e.g. 240 px at density 3.
        int barWidth = (int) (BAR_WIDTH_DP * getResources().getDisplayMetrics().density);
        addView(xpBar, new LayoutParams(barWidth, LayoutParams.WRAP_CONTENT));
    }

    public void setLevelUpCallback(LevelUpCallback callback) {
        levelUpCallback = callback;
    }

    /**
     * Takes the level as already shown, so the next setValues with it is no level-up.
     */
    public void setCurrentLevel(int level) {
        currentLevel = level;
    }

    /**
     * The first call only sets the baseline. A later, higher level is a level-up. A lower level is
     * shown without a callback and becomes the new baseline.
     */
    public void setValues(int level, int currentXp, int maxXp) {
        boolean levelUp = currentLevel != NO_LEVEL && level > currentLevel;
        currentLevel = level;
        levelView.setText(String.valueOf(level));
        // A max of at least 1 keeps the bar usable when maxXp is zero or negative.
        xpBar.setMax(Math.max(maxXp, 1));
        // After a level-up the bar fills from empty; otherwise it moves from where it was.
        ObjectAnimator.ofInt(xpBar, "progress", levelUp ? 0 : xpBar.getProgress(), currentXp)
                .setDuration(ANIMATION_MS).start();
        // Runs after the new level is set and the animation has started.
        if (levelUp && levelUpCallback != null) {
            levelUpCallback.onLevelUp();
        }
    }
}
