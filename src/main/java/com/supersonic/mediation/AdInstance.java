package com.supersonic.mediation;

import android.app.Activity;

/**
 * One ad network's adapter as AdsController and the provider adapters see it.
 */
public interface AdInstance {

    public String getProviderName();

    /**
     * These setters carry the user's demographics on to one network's adapter.
     */
    public void setAge(int age);

    public void setGender(String gender);

    public void setMediationSegment(String segment);

    public void onResume(Activity activity);

    public void onPause(Activity activity);
}
