// Stand-in for Play services' exception for a Play services that needs repair (not served).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
