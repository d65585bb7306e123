// Stand-in for the Persona.ly offer-wall SDK (offer wall, not rebuilt): it is set up
// with the app hash and user id, and showing the offers draws nothing.
package ly.persona.sdk;

import android.content.Context;

public final class Personaly {

    private static String appHash;
    private static String userId;

    private Personaly() {
    }

    public static synchronized boolean isInitialized() {
        return appHash != null;
    }

    public static synchronized void init(Context context, String hash, String uid) {
        appHash = hash;
        userId = uid;
    }

    public static synchronized void showOffers() {
        if (!isInitialized()) {
            throw new IllegalStateException("Persona.ly is not initialized");
        }
    }
}
