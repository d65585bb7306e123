/*
 * Sends Google Analytics hits through the application's default tracker. Screen views use a
 * class's simple name, translated through a fixed map into a display name. Events carry a
 * category, action and label. The Application passed in must be a DotteryApplication, or the cast
 * throws a ClassCastException.
 */
package com.solrelix.dottery.android.ui.util;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrelix.dottery.android.DotteryApplication;
import com.solrelix.dottery.android.ui.FreePointsDialog;
import com.solrelix.dottery.android.ui.auth.LoginActivity;
import com.solrelix.dottery.android.ui.loterries.adapter.AllLotteriesFragment;
import com.solrelix.dottery.android.ui.loterries.finished.FinishedLotteriesFragment;
import com.solrelix.dottery.android.ui.loterries.details.LotteryDetailsActivity;
import com.solrelix.dottery.android.ui.loterries.userlotteries.UserLotteriesFragment;
import com.solrelix.dottery.android.ui.profile.ProfileFragment;
import com.solrelix.dottery.android.ui.tutorial.TutorialActivity;

import java.util.HashMap;

public class ScreenAnalytics {

    /**
     * Filled once in the static block and only read after that. Keys are simple names, so two
     * classes with the same simple name would share an entry.
     */
    private static final HashMap<String, String> screenNames = new HashMap<String, String>();

    static {
        screenNames.put(AllLotteriesFragment.class.getSimpleName(), "Daily lotteries");
        screenNames.put(FinishedLotteriesFragment.class.getSimpleName(), "Finished");
        screenNames.put(LoginActivity.class.getSimpleName(), "Login");
        screenNames.put(LotteryDetailsActivity.class.getSimpleName(), "Challenge");
        screenNames.put(ProfileFragment.class.getSimpleName(), "Profile");
        screenNames.put(FreePointsDialog.class.getSimpleName(), "RedeemPoints");
        screenNames.put(TutorialActivity.class.getSimpleName(), "Tutorial");
        screenNames.put(UserLotteriesFragment.class.getSimpleName(), "My challenges");
    }

    public static void sendScreenAnalytics(Application app, String simpleClassName, String currentScreenTitle) {
        Tracker tracker = ((DotteryApplication)app).getDefaultTracker();

        // The tracker keeps its fields between hits, so a null title reuses whatever title was set
        // before.
        if(currentScreenTitle != null)
            tracker.setTitle(currentScreenTitle);

        // A class not in the map gets a null screen name here.
        tracker.setScreenName(screenNames.get(simpleClassName));
        // The hit is sent after the name and title are set, so it picks up the tracker's current
        // values.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendActionAnalytics(Application app, String category, String action, String label) {
        Tracker tracker = ((DotteryApplication)app).getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
