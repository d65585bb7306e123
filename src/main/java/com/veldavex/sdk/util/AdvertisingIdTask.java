/*
 * Looks up the Google advertising id on a background thread and hands it to an optional callback
 * on the main thread, caching the first non-empty result in the static aaid that SdkUtils.getAAID
 * checks before starting a lookup.
 */
package com.veldavex.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    /**
     * Holds "" until a lookup succeeds; being public and static, any code can read or overwrite
     * it.
     */
    public static String aaid = "";
    private AaidCallback callback;
    private Context context;

    public interface AaidCallback {
        void onAAIDCallback(String id);
    }

    public AdvertisingIdTask(Context context, AaidCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        String advertId;
        try {
            // Yields null when no Info comes back, and "" when Play services is missing, needs
            // repair, or I/O fails.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertId = null;
            if (adInfo != null) {
                advertId = adInfo.getId();
            }
        } catch (IOException e) {
            advertId = "";
        } catch (GooglePlayServicesRepairableException e1) {
            advertId = "";
        } catch (GooglePlayServicesNotAvailableException e2) {
            advertId = "";
        }

        return advertId;
    }

    @Override
    protected void onPostExecute(String id) {
        // Only a non-empty id replaces the cache, but the callback still receives the raw result,
        // which may be null or "".
        if (!TextUtils.isEmpty(id)) {
            aaid = id;
        }

        if (callback != null) {
            callback.onAAIDCallback(id);
        }
    }
}
