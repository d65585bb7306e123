// Stand-in for ExoPlayer 2.x's Timeline (not served): the one media item a prepared player holds.
package com.google.android.exoplayer2;

public class Timeline {
}
