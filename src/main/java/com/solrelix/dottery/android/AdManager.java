/*
 * Shows full-screen ads from one of three providers: AdMob, StartApp and Tappx. The constructor
 * first initializes the SDKs, then creates the AdMob and Tappx interstitials and requests their
 * first loads. Each call to showRandomAdIfNeededAndIncrementCounter raises the counter in
 * DotteryApplication and, once it reaches adInterval, picks one provider uniformly at random. The
 * AdMob and Tappx listeners request a fresh ad after each one is closed, so the next show can find
 * one loaded. onActivityDestroyed releases the Tappx interstitial.
 */
package com.solrelix.dottery.android;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;

import java.util.Random;

public class AdManager {

    /**
     * The activity is kept for the object's whole life: every SDK call, string resource and the
     * StartApp show take their context from it.
     */
    public AdManager(Activity activity) {
        this.activity = activity;
        initAdSdks();
        initAdMob();
        initTappx();
    }

    /**
     * Only the Tappx interstitial is released here. The constructor always sets it, so the null
     * check matters only if the field is later cleared.
     */
    public void onActivityDestroyed() {
        if (tappxInterstitial != null) {
            tappxInterstitial.destroy();
        }
    }

    private InterstitialAd interstitialAd;
    private Activity activity;
    /**
     * The counter is compared with >=, so the third counted call is the first that can show an ad.
     */
    private final int adInterval = 3;

    private TappxInterstitial tappxInterstitial;
    private void initTappx() {
        // The first load starts at construction, so an ad may be ready by the first show.
        tappxInterstitial = new TappxInterstitial(activity, activity.getString(R.string.tappx_id));
        tappxInterstitial.loadAd();
        tappxInterstitial.setListener(tappxListener);
    }

    /**
     * After an AdMob ad closes, a new request is made so showAdMob can find a loaded ad next time.
     */
    private AdListener admobListener = new AdListener() {
        @Override
        public void onAdClosed() {
            loadAdMob();
        }
    };
    /**
     * Only dismissal triggers a new load. The other callbacks do nothing, so a failed load is not
     * retried from here.
     */
    private TappxInterstitialListener tappxListener = new TappxInterstitialListener() {
        @Override public void onInterstitialLoaded(TappxInterstitial tappxInterstitial) { }
        @Override public void onInterstitialLoadFailed(TappxInterstitial tappxInterstitial, TappxAdError tappxAdError) { }
        @Override public void onInterstitialShown(TappxInterstitial tappxInterstitial) { }
        @Override public void onInterstitialClicked(TappxInterstitial tappxInterstitial) { }
        @Override
        public void onInterstitialDismissed(TappxInterstitial tappxInterstitial) {
            if (tappxInterstitial != null) {
                tappxInterstitial.loadAd();
            }
        }
    };

    /**
     * Nothing resets the counter, so every call from the third onward tries to show
     * an ad.
     */
    public void showRandomAdIfNeededAndIncrementCounter() {
        // The counter is static on the application class, so it is shared by every AdManager and
        // lasts as long as the process. For example, calls 1 and 2 show nothing and call 3 shows
        // an ad.
        DotteryApplication.adCounter++;
        if (DotteryApplication.adCounter >= adInterval) {
            showRandomAd();
        }
    }

    public void showRandomAd() {
        Random random = new Random();
        // nextInt(3) returns 0, 1 or 2 with equal chance, and the index follows declaration order:
        // 0 is ADMOD, 1 is STARTAPP and 2 is TAPPX.
        int index = random.nextInt(AdProvider.values().length);
        switch (AdProvider.values()[index])
        {
            case ADMOD:
                showAdMob();
                break;
            case STARTAPP:
                // StartApp is asked to show directly, with no readiness check in this code.
                StartAppAd.showAd(activity.getBaseContext());
                break;
            case TAPPX:
                // If the Tappx ad is not ready, this call shows nothing; there is no fallback to
                // another provider.
                if (tappxInterstitial.isReady()) {
                    tappxInterstitial.show();
                }
                break;
            // This branch is reached only by an AdProvider value that has no case of its own.
            default:
                showAdMob();
                break;
        }
    }

    private void initAdMob() {
        // The interstitial is created from the activity and reused for every load and show.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_mob_unit_id));
        interstitialAd.setAdListener(admobListener);
        loadAdMob();
    }

    private void initAdSdks() {
        // The StartApp, Mobile Ads and Chartboost SDKs are initialized with ids read from string
        // resources.
        StartAppSDK.init(activity, activity.getString(R.string.startapp_id), false);
        MobileAds.initialize(activity.getApplicationContext(), activity.getString(R.string.ad_mob_app_id));
        Chartboost.startWithAppId(activity, activity.getString(R.string.chartboost_app_id), activity.getString(R.string.chartboost_app_signature));
        Chartboost.onCreate(activity);
    }

    private void showAdMob() {
        // An ad that is still loading or failed to load is silently skipped.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadAdMob() {
        // Every request marks the built-in device id plus each id in the admob_devices_ids array
        // as a test device, and AdMob serves test ads to those devices.
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        String[] devices = activity.getResources().getStringArray(R.array.admob_devices_ids);
        for (String device : devices) {
            builder.addTestDevice(device);
        }
        AdRequest request = builder.build();
        interstitialAd.loadAd(request);
    }

    enum AdProvider {ADMOD, STARTAPP, TAPPX}
}
