// Stand-in for the Tappx SDK's ad errors (ad service, not rebuilt): the stand-in always fills, so none occurs.
package com.tappx.sdk.android;

public enum TappxAdError {
}
