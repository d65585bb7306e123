/*
 * Video source details filled by Gson from the url, quality and duration keys; FileInfo holds one.
 */
package com.ixtevel.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoInfo implements Serializable {

    @SerializedName("url")
    public String url;

    @SerializedName("quality")
    public String quality;

    @SerializedName("duration")
    public int duration;
}
