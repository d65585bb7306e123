package com.solrelix.dottery.android.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private int calls;

    @Test
    public void pointsTimerCountsDownThenRedeems() {
        PointsTimerLayout layout = new PointsTimerLayout(RuntimeEnvironment.getApplication());
        layout.setOnRedeemCallback(new PointsTimerLayout.RedeemCallback() {
            @Override
            public void onRedeem() {
                calls++;
            }
        });
        View timer = layout.getChildAt(0), redeem = layout.getChildAt(1);
        layout.setAndStartTimer(System.currentTimeMillis() / 1000 + 1);
        layout.setAndStartTimer(System.currentTimeMillis() / 1000 + 3);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.GONE, redeem.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.VISIBLE, redeem.getVisibility());
        assertTrue(redeem.performClick());
        assertEquals(1, calls);
    }

    @Test
    public void levelUpFiresOnlyAboveTheShownLevel() {
        LevelProgressLayout layout = new LevelProgressLayout(RuntimeEnvironment.getApplication());
        layout.setLevelUpCallback(new LevelProgressLayout.LevelUpCallback() {
            @Override
            public void onLevelUp() {
                calls++;
            }
        });
        layout.setValues(3, 10, 100);
        layout.setValues(3, 50, 100);
        assertEquals(0, calls);

        layout.setValues(4, 5, 200);
        assertEquals(1, calls);

        layout.setCurrentLevel(5);
        layout.setValues(5, 0, 300);
        assertEquals(1, calls);
    }
}
