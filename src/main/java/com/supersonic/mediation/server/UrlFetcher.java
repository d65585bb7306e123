package com.supersonic.mediation.server;

import com.supersonic.mediation.AdsController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page of the SDK's server.
 */
public class UrlFetcher {

    /**
     * The body of a successful GET, else null. A refusal by the server (an HTTP error status) goes
     * to the listener, if one is given, as unrecoverable; a network failure does not.
     */
    public static String getStringFromURL(String url, AdsController.UnrecoverableErrorListener errorListener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s each for connecting and reading, so one call can block its thread for about 30
            // s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // This call sends the request. Any status but 200, including other 2xx codes, counts
            // as a failure.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                if (errorListener != null) {
                    errorListener.onUnrecoverableError("HTTP " + status + " from " + url);
                }
                return null;
            }
            // The body is decoded as UTF-8.
            return read(connection.getInputStream());
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including failures.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and 0 cannot occur with a non-empty
            // buffer.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
