/*
 * Redirect target for one offer, filled by Gson from the offer_id and redirect_url keys.
 */
package com.ixtevel.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RedirectInfo implements Serializable {

    @SerializedName("offer_id")
    public int offerId;

    @SerializedName("redirect_url")
    public String redirectUrl;
}
