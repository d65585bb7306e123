// Stand-in for the Chartboost SDK's logging levels (ad service, not rebuilt).
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        NONE, INTEGRATION, ALL
    }
}
