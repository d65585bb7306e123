// Stand-in for the Google Analytics tracker (Play services, not served): keeps the screen fields, drops the hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String title;
    private String screenName;

    Tracker() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
