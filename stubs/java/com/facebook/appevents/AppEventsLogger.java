// Stand-in for the Facebook app-events logger (analytics, not rebuilt): does nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application, String applicationId) {
    }
}
