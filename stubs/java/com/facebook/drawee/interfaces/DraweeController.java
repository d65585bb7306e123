// Stand-in for Fresco's DraweeController (Fresco does not start here): what a SimpleDraweeView shows.
package com.facebook.drawee.interfaces;

import android.net.Uri;

public interface DraweeController {
    Uri getUri();
}
