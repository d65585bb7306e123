// Stand-in for ExoPlayer 2.x's TrackGroupArray (not served): the stand-in player exposes no tracks.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
