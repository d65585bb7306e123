/*
 * Draws a loaded bitmap with rounded corners through the parent displayer, then fades the view
 * holding it from fully transparent to opaque. The list adapters build one of these into their
 * image options, so their thumbnails appear with this fade.
 */
package com.veldavex.sdk.animation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInDisplayer extends RoundedBitmapDisplayer {
    /**
     * Fade length in milliseconds, applied to every image this displayer shows.
     */
    int animationDuration;

    /**
     * @param durationMillis
     *            Duration for fading-in image
     */
    public FadeInDisplayer(int durationMillis, int cornerRadiusPixels) {
        super(cornerRadiusPixels);
        this.animationDuration = durationMillis;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The rounded bitmap is set first, so the fade runs over the new image and not the old
        // one.
        super.display(bitmap, imageAware, loadedFrom);
        animate(imageAware.getWrappedView(), animationDuration);
    }

    public static void animate(View imageView, int durationMillis) {
        // Alpha goes from 0 to 1, and the decelerating curve makes most of the change happen
        // early. With 200 ms, the image is mostly visible well before the end.
        AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
        fadeImage.setDuration(durationMillis);
        fadeImage.setInterpolator(new DecelerateInterpolator());
        imageView.startAnimation(fadeImage);
    }
}
