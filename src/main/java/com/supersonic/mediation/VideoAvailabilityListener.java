/*
 * Extends the rewarded-video listener with callbacks for a change in availability and for a video
 * that is not available.
 */
package com.supersonic.mediation;

import com.supersonic.ads.listeners.RewardedVideoListener;

import java.util.concurrent.atomic.AtomicBoolean;

public interface VideoAvailabilityListener extends RewardedVideoListener {

     void onVideoAvailabilityChanged(boolean available, AtomicBoolean triggeredVideoAvailability);
     void onVideoIsNotAvailable(String tag);

}
