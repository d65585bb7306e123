package com.supersonic.mediation;

import android.content.Context;

import com.supersonic.ads.listeners.ProviderFactory;
import com.supersonic.mediation.logger.BaseLogger;
import com.supersonic.mediation.logger.Logger;
import com.supersonic.mediation.model.AdapterConfig;
import com.supersonic.mediation.utils.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad unit manager's init work: gets the configuration through the SDK's controller off the
 * calling thread and hands it on, null when there is none.
 */
abstract class ConfigurationFetch extends Thread {

    private final Context context;
    private final String userId;

    ConfigurationFetch(Context context, String userId) {
        // run, and with it done, runs on this thread, not the caller's.
        super("ConfigurationFetch");
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void run() {
        done(controller().getServerResponse(context, userId));
    }

    abstract void done(ServerResponse response);

    /**
     * The adapters of the configured providers, in order: each provider's is the class
     * com.supersonic.mediation.NameAdapter, given the user's age, gender and segment. A provider
     * that this build holds no adapter for is logged and left out.
     */
    static List<AbstractProviderAdapter> createAdapters(List<AdapterConfig> configs) {
        List<AbstractProviderAdapter> adapters = new ArrayList<AbstractProviderAdapter>();
        for (AdapterConfig config : configs) {
            try {
                // The package of AbstractProviderAdapter, the provider name and "Adapter"; e.g.
                // provider Foo loads com.supersonic.mediation.FooAdapter. The class needs a public
                // no-argument constructor.
                AbstractProviderAdapter adapter = (AbstractProviderAdapter) Class.forName(AbstractProviderAdapter.class.getPackage().getName()
                        + "." + config.getProviderName() + "Adapter").getConstructor().newInstance();
                adapter.config = config;
                adapter.providerName = config.getProviderName();
                // config and providerName are set before setCustomParams is given the adapter.
                adapter.setCustomParams(adapter);
                adapters.add(adapter);
            } catch (ReflectiveOperationException e) {
                Logger.getLogger().log(BaseLogger.LogCategory.INTERNAL, "No adapter for " + config.getProviderName() + ": " + e, 3);
            }
        }
        return adapters;
    }

    /**
     * ProviderFactory's instance must be the AdsController, or this cast throws.
     */
    static AdsController controller() {
        return (AdsController) ProviderFactory.getInstance();
    }
}
