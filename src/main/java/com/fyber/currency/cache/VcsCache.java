/*
 * Limits virtual currency server queries to one every 15 seconds per user, or per app when no user
 * id is given. Callers ask getResponse first. A null result means they should query the server and
 * then store the reply with putResponse. A non-null result is either the stored reply or
 * EMPTY_RESPONSE while a window is still open. Entries live in a plain HashMap and are never
 * removed.
 */
package com.fyber.currency.cache;

import com.fyber.currency.VirtualCurrencyError;
import com.fyber.network.VcsRequest;
import com.fyber.utils.Logger;
import com.fyber.utils.StringUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class VcsCache {

    /**
     * Returned during an open window when nothing has been stored for the key yet, for example
     * while the first query is still in flight.
     */
    public static final VirtualCurrencyError EMPTY_RESPONSE = new VirtualCurrencyError(
            VirtualCurrencyError.ErrorType.ERROR_OTHER, "", "Unknown error"
    );

    private Map<String, CacheEntry> entries = new HashMap<>();

    public final VcsRequest.VcsResponse getResponse(String aUserId, String anAppId) {
        Calendar now = Calendar.getInstance();

        CacheEntry entry = entries.get(cacheKey(aUserId, anAppId));

        if (entry == null) {
            entry = new CacheEntry();
            entry.expiresAt = now;
            entries.put(cacheKey(aUserId, anAppId), entry);
        }

        // On the first call for a key, expiresAt was just set to now, so before(now) is false.
        // Control then falls to the else branch, which opens a 15-second window and returns null.
        // Only a later call within those 15 seconds lands here.
        if (now.before(entry.expiresAt)) {
            // The expiration date has not come, hence we check if there was any response
            entry = entries.get(cacheKey(aUserId, anAppId));

            if (entry == null) {
                entry = new CacheEntry();
                entry.expiresAt = Calendar.getInstance();
                entries.put(cacheKey(aUserId, anAppId), entry);
            }

            if (entry.response == null) {
                return EMPTY_RESPONSE;
            } else {
                Logger.d("VCSCache", "The VCS was queried less than 15s ago." +
                        "Replying with cached response");
                return entry.response;
            }
        } else {
            // Set the cache for 15s
            now.add(Calendar.SECOND, 15);
            entry = entries.get(cacheKey(aUserId, anAppId));
            if (entry == null) {
                entry = new CacheEntry();
                entries.put(cacheKey(aUserId, anAppId), entry);
            }
            entry.expiresAt = now;
        }

        return null;
    }

    public final void putResponse(VcsRequest.VcsResponse aResponse, String aUserId, String anAppId) {
        CacheEntry entry = entries.get(cacheKey(aUserId, anAppId));
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(cacheKey(aUserId, anAppId), entry);
        }
        entry.response = aResponse;
    }

    private static String cacheKey(String aUserId, String anAppId) {
        // A non-empty user id wins over the app id, so keys built from user ids and from app ids
        // share one map.
        return StringUtils.notNullNorEmpty(aUserId) ? aUserId : anAppId;
    }

    private final class CacheEntry {
        private Calendar expiresAt;
        private VcsRequest.VcsResponse response;
    }
}
