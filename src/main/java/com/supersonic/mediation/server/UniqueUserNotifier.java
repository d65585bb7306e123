package com.supersonic.mediation.server;

/**
 * Tells the server, off the calling thread, that this user started the SDK with this app key.
 */
public class UniqueUserNotifier {

    public static void notifyUniqueUser(final String appKey, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes no error listener, so HTTP errors go unreported. The answer is ignored
                // and there is no retry.
                UrlFetcher.getStringFromURL(UrlBuilder.getUniqueUserURL(appKey, userId), null);
            }
        }, "UniqueUserNotifier").start();
    }
}
