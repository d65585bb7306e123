/*
 * Base for the loaders: an optional AsyncTask that cancelAsyncTask can stop, and a static blocking
 * GET helper that the background tasks in this package use to fetch a response body as one string.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;

import com.veldavex.sdk.SdkConfig;
import com.veldavex.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiTask {
    protected AsyncTask task;

    /**
     * Cancels only a task stored in the task field and not already cancelled; of the loaders,
     * only UserInfoLoader stores its task there.
     */
    public void cancelAsyncTask() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Blocks until the whole body is read, so it must be called off the main thread; lines are
     * joined without separators, so a body of "a\nb" comes back as "ab".
     */
    protected static String callGetRequestURL(String url) throws Exception {
        URL obj = new URL(SdkConfig.resolve(url));

        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("GET");

        Logger.debug("Response Code : " + con.getResponseCode());

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        Logger.debug(response.toString());
        return response.toString();
    }
}
