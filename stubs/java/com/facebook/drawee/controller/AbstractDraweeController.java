// Stand-in for Fresco's AbstractDraweeController (Fresco does not start here): holds the image address it was built for.
package com.facebook.drawee.controller;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class AbstractDraweeController implements DraweeController {

    private final Uri uri;

    public AbstractDraweeController(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
