package com.supersonic.mediation;

import android.app.Activity;

import com.supersonic.mediation.listeners.InternalListener;
import com.supersonic.mediation.utils.ErrorFactory;
import com.supersonic.mediation.utils.ServerResponse;

/**
 * The rewarded video ad unit. Its videos come from ad network adapters, and this build bundles
 * none: init gets the configuration (and so the events settings) and a video is never available.
 */
public class RewardedVideoManager implements com.supersonic.ads.listeners.RewardedVideoManager {

    private InternalListener listener;

    public void setInternalRewardedVideoListener(InternalListener listener) {
        this.listener = listener;
    }

    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        new ConfigurationFetch(activity.getApplicationContext(), userId) {
            @Override
            void done(ServerResponse response) {
                if (response == null) {
                    listener.onRewardedVideoInitFail(ErrorFactory.buildInitFailedError("Rewarded Video", "no configuration from the server"));
                }
            }
        }.start();
    }

    @Override
    public void onResume(Activity activity) {
        // no adapter to hand the Activity to
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        return false;
    }
}
