/*
 * Plays one ad and falls back to other networks when it fails. onCreate reads the requested
 * network and the allowed list from the intent, gets that network's controller from an
 * AdProviderRegistry, registers adCallback and starts the ad. Every lifecycle and state-saving
 * event is forwarded to the current controller. A watched ad ends with RESULT_OK and a cancel ends
 * with no result set. Errors or unavailability switch to another random network from the list
 * until none remain, which ends with RESULT_CANCELED.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class AdsActivity extends AppCompatActivity {

    private ArrayList<AdNetwork> adTypes = new ArrayList<>();
    private AdNetwork adType;
    private AdProviderRegistry adFactory;
    private AdController adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen starts the ad anew, since the old one's ad was released in onDestroy.
        adType = (AdNetwork) getIntent().getSerializableExtra("adType");
        // Both extras are required: a missing adType fails at ordinal(), and adTypes is mutated
        // below, so it must be a modifiable list.
        adTypes = (ArrayList) getIntent().getSerializableExtra("adTypes");

        adFactory = new AdProviderRegistry(this);
        adController = adFactory.getProvider(adType.ordinal());
        // The callback must be registered before startAd, because providers hand it to their
        // AdTimeout and error path when starting.
        adController.setObservingCallback(adCallback);
        adController.startAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adController != null)
            adController.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (adController != null)
            adController.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adController != null)
            adController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adController != null)
            adController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped when loadNextAd found no network and left the controller null.
        if (adController != null)
            releaseResources();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (adController != null)
            adController.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (adController != null)
            adController.onRestoreInstanceState(savedInstanceState);
    }

    private void releaseResources() {
        adController.onDestroy();
        adController.releaseAd();
        adFactory.release();
    }

    private AdCallback adCallback = new AdCallback() {

        @Override
        public void onAdWatched() {
            setResult(RESULT_OK);
            AdsActivity.this.finish();
        }

        @Override
        public void onAdCanceled() {
            AdsActivity.this.finish();
        }

        @Override
        public void onAdFinishedWithError() {
            // The failed network stays in adTypes here; pickNextAdType drops it only if it draws
            // it again.
            if (adTypes.isEmpty()) {
                setResult(RESULT_CANCELED);
                AdsActivity.this.finish();
            } else
                loadNextAd();
        }

        @Override
        public void onAdIsNotAvailable(AdNetwork network) {
            // Unlike the error path, the unavailable network is removed before another is chosen.
            if (!adTypes.isEmpty()) adTypes.remove(network);

            if (adTypes.isEmpty()) {
                setResult(RESULT_CANCELED);
                AdsActivity.this.finish();
            } else
                loadNextAd();
        }
    };

    // Picks a random remaining ad type other than the current one, or null if none is left.
    private AdNetwork pickNextAdType(Random r) {
        // With adTypes [TAPJOY, CHARTBOOST] and adType TAPJOY, drawing index 0 removes TAPJOY and
        // recurses on [CHARTBOOST], returning CHARTBOOST. With only [TAPJOY], the recursion
        // reaches the empty list and returns null.
        AdNetwork network = null;
        try {
            if (adTypes.isEmpty())
                network = null;
            else {
                network = adTypes.get(r.nextInt(adTypes.size()));
                if (network == adType) {
                    adTypes.remove(network);
                    network = pickNextAdType(r);
                }
            }
        } catch (Exception e) {
            Log.e("CompareTypeErr", "Error with next params: "+" AdType: "+adTypes.toString());
            network = null;
        }
        return network;
    }

    private void loadNextAd() {
        adType = pickNextAdType(new Random());
        // The old controller is released before a replacement is taken; finishing here when
        // nothing is left sets no result.
        adController.releaseAd();
        adController = null;
        if (adType == null) {
            finish();
        } else {
            adController = adFactory.getProvider(adType.ordinal());
            adController.setObservingCallback(adCallback);
            adController.startAd();
        }
    }
}
