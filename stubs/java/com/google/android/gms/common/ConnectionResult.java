// Stand-in for Play services' ConnectionResult codes (not served).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
