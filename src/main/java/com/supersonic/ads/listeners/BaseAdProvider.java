package com.supersonic.ads.listeners;

import android.app.Activity;

/**
 * What every ad unit's provider does alongside the hosting Activity's life cycle.
 */
public interface BaseAdProvider {

    /**
     * Called with the hosting Activity when it resumes.
     */
    public void onResume(Activity activity);
}
