package com.supersonic.mediation;

import android.content.Context;

import com.supersonic.ads.listeners.ProviderFactory;
import com.supersonic.mediation.utils.ServerResponse;

/**
 * An ad unit manager's init work: gets the configuration through the SDK's controller off the
 * calling thread and hands it on, null when there is none.
 */
abstract class ConfigurationFetch extends Thread {

    private final Context context;
    private final String userId;

    ConfigurationFetch(Context context, String userId) {
        super("ConfigurationFetch");
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void run() {
        done(((AdsController) ProviderFactory.getInstance()).getServerResponse(context, userId));
    }

    abstract void done(ServerResponse response);
}
