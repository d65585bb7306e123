/*
 * Runs the offer wall's initialisation and relays its events to the app's OfferWallListener.
 * create points SdkConfig at the app's veldavex_sdk_server string when that is non-empty, prepares
 * the image loader, then starts InitToolLoader with OfferWallConfig's credentials unless an init
 * is running or done or SdkUtils reports the dependencies missing. Success sets initDone, while
 * any failure only clears initRunning, so the next create tries again; OfferWallActivity calls
 * onWallOpened and onWallClosed.
 */
package com.veldavex.sdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrelix.dottery.android.R;
import com.veldavex.sdk.OfferWallConfig;
import com.veldavex.sdk.SdkConfig;
import com.veldavex.sdk.callback.OfferWallListener;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.network.task.InitToolLoader;
import com.veldavex.sdk.ui.activity.OfferWallActivity;
import com.veldavex.sdk.util.Logger;
import com.veldavex.sdk.util.SdkUtils;

/**
 * The offer wall: create() initialises it with the credentials given to configInit, and
 * showOfferWall() opens it. create may be called again while, or after, an init runs; the wall can
 * be shown before the init has answered.
 */
public class OfferWallManager {
    private static OfferWallManager instance;

    private OfferWallListener listener;
    private boolean initRunning;
    private boolean initDone;

    public static synchronized OfferWallManager getInstance() {
        if (instance == null) {
            instance = new OfferWallManager();
        }
        return instance;
    }

    public void setOfferWallListener(OfferWallListener listener) {
        this.listener = listener;
    }

    public void create(Activity activity) {
        String server = activity.getString(R.string.veldavex_sdk_server);
        // An empty string leaves serverUrl as it was, so request URLs keep the host they were
        // built with.
        if (!TextUtils.isEmpty(server)) {
            SdkConfig.serverUrl = server;
        }
        // Done before the guard below, so even a create that starts no init leaves the adapters
        // able to display images.
        initImageLoader(activity);
        if (initRunning || initDone || !SdkUtils.isDependenciesConnected(activity)) {
            return;
        }
        // Set before the request so a create made while it runs returns at the guard above.
        initRunning = true;
        OfferWallConfig config = OfferWallConfig.getInstance();
        try {
            new InitToolLoader().initTool(config.getAppId(), config.getSecretKey(), PlacementType.OFFER_WALL,
                    new InitToolLoader.InitCallback() {
                        @Override
                        public void onSuccessful(String status) {
                            initRunning = false;
                            initDone = true;
                            if (listener != null) listener.onOTOfferWallInitSuccess();
                        }

                        @Override
                        public void onError(OTException e) {
                            initFailed(e);
                        }
                    });
        } catch (OTException e) {
            // initTool can throw before any answer arrives; that is treated as a failed init, so
            // initRunning is cleared and a later create retries.
            initFailed(e);
        }
    }

    public void showOfferWall(Activity activity) {
        activity.startActivity(new Intent(activity, OfferWallActivity.class));
    }

    private void initFailed(OTException e) {
        initRunning = false;
        Logger.e("Offer wall init failed: %s", e.getMessage());
        if (listener != null) listener.onOTOfferWallInitFail(e.getMessage());
    }

    /**
     * The adapters display through the image loader, which must be set up once per process first.
     */
    public static void initImageLoader(Activity activity) {
        // The isInited check keeps a second setup from running when several screens call this.
        if (!ImageLoader.getInstance().isInited()) {
            SdkUtils.initImageLoader(activity.getApplicationContext());
        }
    }

    public void onWallOpened() {
        if (listener != null) listener.onOTOfferWallOpened();
    }

    public void onWallClosed() {
        if (listener != null) listener.onOTOfferWallClosed();
    }
}
