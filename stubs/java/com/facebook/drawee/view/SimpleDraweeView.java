// Stand-in for Fresco's SimpleDraweeView (no served Fresco starts under Robolectric): an ImageView that keeps the
// address it was given without fetching it (no network here), and keeps whatever it shows from its layout.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {

    private GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
        setController(new AbstractDraweeController(uriString == null ? null : Uri.parse(uriString)));
    }

    @Override
    public void setImageURI(Uri uri) {
        // Unlike Fresco, which starts loading the image, this stub only records the address.
        setController(new AbstractDraweeController(uri));
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }
}
