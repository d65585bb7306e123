/*
 * Plays a short entrance animation on an XP view and fades the view out again a while later.
 * showXpAnimation cancels any entrance still running, then rotates the view through a quarter turn
 * while fading it in. When that set ends, a single-thread scheduler waits two seconds and posts a
 * fade-out to the UI thread. setView must be called before showXpAnimation, and shutdown stops any
 * further fades from being scheduled.
 */
package com.solrelix.dottery.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import com.solrelix.dottery.android.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class XpAnimator {
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture hideTask;

    /**
     * In milliseconds, and used by both the entrance set and the fade-out.
     */
    final int duration = 2000;
    private Activity activity;
    private AnimatorSet animatorSet;
    private ObjectAnimator fadeAnimator;
    private View view;

    public XpAnimator(Activity activity) {
        this.activity = activity;
    }

    public void showXpAnimation() {
        if (isAnimating()) {
            cancelAnimation();
        }

        startAnimation();
    }

    public void setView(View view) {
        this.view = view;
    }

    private boolean isAnimating() {
        return animatorSet != null && animatorSet.isRunning();
    }

    private void cancelAnimation() {
        if (animatorSet != null) {
            // Listeners are removed before cancel, because cancel still ends the set and
            // onAnimationEnd would otherwise schedule a hide for the dropped animation.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    private void startAnimation() {
        view.setVisibility(View.VISIBLE);
        if (hideTask != null) {
            // Cancelling the pending hide keeps an earlier show's timer from fading out the new
            // entrance; passing true interrupts the task if it is already running.
            hideTask.cancel(true);
        }
        if (fadeAnimator != null) {
            // Stops a fade-out already running, so it cannot fight the entrance alpha.
            fadeAnimator.cancel();
        }

        float width = activity.getResources().getDimension(R.dimen.main_tv_xp_width);
        // getDimension gives pixels. The pivot sits at the right edge, half way down: with a 40 px
        // wide, 20 px high view the pivot is (40, 10), so the view turns about its right middle.
        float height = activity.getResources().getDimension(R.dimen.main_tv_xp_height) / 2;

        view.setPivotX(width);
        view.setPivotY(height);

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 270, 360);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotateAnimator, fadeInAnimator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

    private Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // A fade posted before the view was shown again is dropped.
            if (isAnimating()) {
                return;
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
            animator.setDuration(duration);
            fadeAnimator = animator;
            animator.start();
        }
    };

    private Runnable postFadeRunnable = new Runnable() {
        @Override
        public void run() {
            // The scheduler's thread is not the UI thread, so the fade is handed to runOnUiThread
            // before it touches the view.
            activity.runOnUiThread(fadeRunnable);
        }
    };

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Fade the view out two seconds after it has been shown
            if (!scheduler.isShutdown()) {
                // schedule throws RejectedExecutionException after shutdown, which the isShutdown
                // check avoids.
                hideTask = scheduler.schedule(postFadeRunnable, 2, TimeUnit.SECONDS);
            }
        }
    };

    public void shutdown() {
        scheduler.shutdown();
    }
}
