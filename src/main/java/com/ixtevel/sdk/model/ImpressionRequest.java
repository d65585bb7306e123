/*
 * Carries one impression report that ImpressionSender turns into its JSON POST body with Gson,
 * using the snake_case keys from the annotations.
 */
package com.ixtevel.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class ImpressionRequest implements Serializable {

    @SerializedName("app_id")
    public String appId;

    @SerializedName("tool_id")
    public String toolId;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("offer_id")
    public int offerId;

    @SerializedName("watched")
    public int watched;

    @SerializedName("percent_watched")
    public int percentWatched;

    @SerializedName("quality")
    public String quality;

    @SerializedName("android_id")
    public String androidId;

    @SerializedName("advert_id")
    public String advertId;

    @SerializedName("instance_id")
    public String instanceId;

    /**
     * Serialized as a nested JSON object of string pairs; a null map is left out, since Gson omits
     * null fields by default.
     */
    @SerializedName("subids")
    public HashMap<String, String> subids;

    /**
     * Copies each argument into its field as given; the subids map is kept by reference, so later
     * changes to that map show up in any JSON built afterwards.
     */
    public ImpressionRequest(
            String appId,
            String toolId,
            String userId,
            int offerId,
            int watched,
            int percentWatched,
            String quality,
            String androidId,
            String advertId,
            String instanceId,
            HashMap<String, String> subids) {
        this.appId = appId;
        this.toolId = toolId;
        this.userId = userId;
        this.offerId = offerId;
        this.watched = watched;
        this.percentWatched = percentWatched;
        this.quality = quality;
        this.androidId = androidId;
        this.advertId = advertId;
        this.instanceId = instanceId;
        this.subids = subids;
    }
}
