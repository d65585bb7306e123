/*
 * Holds the tool, app and user ids, subids, redirect and video data that SdkPreferences rebuilds
 * from stored JSON.
 */
package com.ixtevel.sdk.model;

import java.util.HashMap;

public class FileInfo {

    public String toolId;

    public String appId;

    public String userId;

    public HashMap<String, String> subids;

    public RedirectInfo redirect;

    public VideoInfo video;
}
