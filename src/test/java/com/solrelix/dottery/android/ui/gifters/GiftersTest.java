/*
 * Checks the top gifters screen against the test backend. It verifies that the leaderboard fills
 * with the backend's first gifter in place 1, and that the help icon and gift button start the
 * expected intents. It also checks that a load left pending by stopping the screen completes on
 * return without an error snackbar.
 */
package com.solrelix.dottery.android.ui.gifters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.BackendScreenTest;
import com.solrelix.dottery.android.ui.profile.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J8 the top gifters screen: its leaderboard, the gift link and the help page. */
@RunWith(RobolectricTestRunner.class)
public class GiftersTest extends BackendScreenTest {

    @Test
    public void leaderboardShowsGiftersAndGiftOpensTheGiftPage() {
        GiftersActivity gifters = Robolectric.buildActivity(GiftersActivity.class).setup().get();
        // The first row must show place 1 and the top gifter's name from the backend.
        RecyclerView list = rows(gifters.getWindow().getDecorView(), R.id.gifters_rv, 1);
        View first = row(list, 0);
        assertEquals("1", text(first, R.id.item_gifters_tv_place));
        assertEquals("Ann Gifter", text(first, R.id.item_gifters_tv_name));

        gifters.findViewById(R.id.gifters_iv_help).performClick();
        Intent help = shadowOf(gifters).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // Help opens WebViewActivity, with the URL taken from the text_gift_items_url string.
        assertEquals(context.getString(R.string.text_gift_items_url), help.getStringExtra("url"));

        gifters.findViewById(R.id.gifters_btn_gift).performClick();
        // The gift intent is not queued within the click, so the test polls for it before reading
        // it.
        waitFor(() -> shadowOf(gifters).peekNextStartedActivity() != null);
        Intent gift = shadowOf(gifters).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gift.getAction());
        assertEquals("gift", gift.getDataString());
    }

    @Test
    public void leaderboardLeftWhileLoadingLoadsOnReturnWithoutAnError() {
        ActivityController<GiftersActivity> controller = Robolectric.buildActivity(GiftersActivity.class);
        View decor;
        // The screen is built and stopped while this test holds the backend's monitor, so its
        // first load is still pending when it is paused. Restart and resume must then finish it.
        synchronized (backend) {
            decor = controller.setup().get().getWindow().getDecorView();
            waitFor(() -> decor.findViewById(R.id.gifters_rv) != null);
            controller.pause().stop();
        }
        controller.restart().resume();

        rows(decor, R.id.gifters_rv, 1);
        // No snackbar text must exist, so returning to the screen shows no error.
        assertNull(decor.findViewById(R.id.snackbar_text));
    }
}
