package com.supersonicads.sdk.device;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlReachabilityTask extends AsyncTask<String, Integer, Integer> {

    // Opens the given URL and reads its response; the result is 1 whether or not the request succeeded.
    @Override
    protected Integer doInBackground(String... urls) {
        HttpURLConnection urlConnection = null;
        try {
            URL mUrl = new URL(urls[0]);
            urlConnection = (HttpURLConnection) mUrl.openConnection();
            // Only the connect phase is bounded to 3 seconds; no read timeout is set, so reading
            // the response can block longer.
            urlConnection.setConnectTimeout(3000);
            urlConnection.getInputStream();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Always 1, so callers cannot tell reachable from unreachable by the result.
        return 1;
    }
}
