// Stand-in for ExoPlayer 2.x's MediaSource (not served): where a player's media is.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
