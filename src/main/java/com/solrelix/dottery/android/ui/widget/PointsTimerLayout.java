/*
 * Shows a countdown until a given accrual time, then swaps it for a Redeem button whose clicks go
 * to the RedeemCallback. setAndStartTimer cancels any earlier CountDownTimer, then either shows
 * the button at once or starts a one-second ticker that rewrites the text and shows the button
 * when it finishes. The timer text and the button are never visible together. The owner should
 * call releaseTimer when the layout goes away, so no timer keeps firing.
 */
package com.solrelix.dottery.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

import java.util.Locale;

/**
 * Counts down to the next accrual of free points, then shows a Redeem button in place of the
 * countdown.
 */
public class PointsTimerLayout extends RelativeLayout {

    public interface RedeemCallback {
        void onRedeem();
    }

    /**
     * Both views are built in initView, so every constructor must call it before the other methods
     * are used.
     */
    private TextView timerView;
    private Button redeemButton;
    /**
     * Null when no countdown runs; releaseTimer and onFinish both clear it.
     */
    private CountDownTimer timer;
    private RedeemCallback redeemCallback;

    public PointsTimerLayout(Context context) {
        super(context);
        initView(context);
    }

    public PointsTimerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        timerView = new TextView(context);
        timerView.setTextColor(Color.WHITE);
        addView(timerView, params);
        redeemButton = new Button(context);
        redeemButton.setText(R.string.text_redeem);
        redeemButton.setVisibility(GONE);
        redeemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, a click does nothing.
                if (redeemCallback != null) redeemCallback.onRedeem();
            }
        });
        addView(redeemButton, new LayoutParams(params));
    }

    public void setOnRedeemCallback(RedeemCallback callback) {
        redeemCallback = callback;
    }

    /**
     * Replaces any running countdown. nextAccrual is the unix time in seconds of the next accrual;
     * null or a time already passed shows Redeem at once.
     */
    public void setAndStartTimer(Long nextAccrual) {
        // Cancels the old countdown first so two timers never write to the same text.
        releaseTimer();
        // Seconds are turned into milliseconds before subtracting: an accrual 90 seconds away
        // gives about 90000.
        long millisLeft = nextAccrual == null ? 0 : nextAccrual * 1000 - System.currentTimeMillis();
        if (millisLeft <= 0) {
            showRedeem();
            return;
        }
        // Undoes an earlier showRedeem when a new future accrual arrives.
        redeemButton.setVisibility(GONE);
        timerView.setVisibility(VISIBLE);
        // Fills the text straight away rather than leaving the previous text until the first tick.
        showTimeLeft(millisLeft);
        timer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTimeLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared so a later releaseTimer does not cancel a timer that has already ended.
                timer = null;
                showRedeem();
            }
        }.start();
    }

    public void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showTimeLeft(long millis) {
        // Rounds up to whole seconds, so 1500 ms shows as 00:00:02 and the display reads 00:00:00
        // only at the very end.
        long seconds = (millis + 999) / 1000;
        // Hours are not wrapped at 24: 3723 seconds gives 01:02:03, and 100 hours prints as 100.
        timerView.setText(String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    private void showRedeem() {
        timerView.setVisibility(GONE);
        redeemButton.setVisibility(VISIBLE);
    }
}
