// Stand-in for ExoPlayer 2.x's playback error (not served): the media could not be opened.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
