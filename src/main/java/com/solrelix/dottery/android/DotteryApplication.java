/*
 * Does process-wide setup for the app. attachBaseContext installs multidex. onCreate then
 * initializes Facebook, Fabric with Crashlytics and Answers, VK, Realm and Fresco, in that order.
 * The class also holds the ad counter that AdManager shares across activities, and creates the
 * analytics tracker lazily.
 */
package com.solrelix.dottery.android;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class DotteryApplication extends Application {

    /**
     * The counter is static, so it starts at 0 in each new process and is never persisted.
     */
    public static int adCounter = 0;
    private Tracker tracker;

    /**
     * The method is synchronized, so concurrent first calls all get the same tracker. The first
     * call creates it and later calls return it.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files are
        // loadable when the SDK initializers run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        Fabric.with(this, new Crashlytics(), new Answers());
        VKSdk.initialize(this);
        Realm.init(this);
        // When the schema changes, Realm deletes the stored database instead of requiring a
        // migration, so local data is lost on such upgrades.
        RealmConfiguration configuration = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(configuration);
        Fresco.initialize(this);
    }
}
