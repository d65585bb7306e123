/*
 * Checks the first-run path: skipping the tutorial starts LoginActivity and finishes the tutorial.
 */
package com.solrelix.dottery.android.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.auth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void tutorialStartsAndSkipLeadsToLogin() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        // performClick is true only when the skip view has a click listener.
        assertTrue(tutorial.findViewById(R.id.tutorial_tv_skip).performClick());

        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // Building LoginActivity from that very intent fails the test if the login screen cannot
        // be created with it.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }
}
