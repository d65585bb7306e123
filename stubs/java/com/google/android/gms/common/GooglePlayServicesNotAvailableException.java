// Stand-in for Play services' exception for a missing Play services (not served).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
