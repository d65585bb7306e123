// Stand-in for ExoPlayer 2.x's TrackSelectionArray (not served): the stand-in player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
