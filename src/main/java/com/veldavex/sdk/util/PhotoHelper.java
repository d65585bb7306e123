/*
 * Opens a system picker for images and shapes bitmaps for Universal Image Loader:
 * getBitmapProcessor chains resizeBitmap, which shrinks by a whole-number factor, into
 * getSquareBitmap, which crops the centered square. The only state is the lazily created
 * singleton.
 */
package com.veldavex.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class PhotoHelper {
    public static final String TAG = PhotoHelper.class.getSimpleName();
    private static PhotoHelper instance;

    /**
     * synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized PhotoHelper getInstance() {
        if (instance == null) {
            instance = new PhotoHelper();
        }
        return instance;
    }

    /**
     * Asks for any image content through a chooser titled "Select Picture"; the pick arrives in
     * the activity's onActivityResult under requestCode.
     */
    public void onTakePhoto(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }

    public static BitmapProcessor getBitmapProcessor(final int maxSize) {
        return new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                // Any exception from resizing or cropping, such as the ArithmeticException a
                // maxSize of 0 causes, is swallowed and the original bitmap returned unchanged.
                try {
                    return getSquareBitmap(resizeBitmap(maxSize, bitmap));
                } catch (Exception e) {
                }
                return bitmap;
            }
        };
    }

    /**
     * Scale is integer division, so it rounds down. Example: a 1000x800 bitmap with maxSize 300
     * gives scale 1000/300 = 3, and the result is 333x266. When one side is already within
     * maxSize, the longer side alone sets the scale, and never below 1, so a bitmap within
     * maxSize keeps its size.
     */
    public static Bitmap resizeBitmap(int maxSize, Bitmap bitmap) {
        int scale = 1;
        if (maxSize < bitmap.getWidth() && maxSize < bitmap.getHeight()) {
            scale = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() / maxSize : bitmap.getHeight() / maxSize;
        } else if (bitmap.getWidth() > bitmap.getHeight()) {
            scale = Math.max(1, bitmap.getWidth() / maxSize);
        } else {
            scale = Math.max(1, bitmap.getHeight() / maxSize);
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, false);
    }

    /**
     * The square's side is the shorter dimension, and the source is drawn shifted left or up by
     * half the excess so its center lands in the square. Example: 333x266 gives side 266 and an x
     * offset of -(67/2) = -33.
     */
    public static Bitmap getSquareBitmap(Bitmap srcBmp) {
        int maxSize = srcBmp.getWidth() > srcBmp.getHeight() ? srcBmp.getHeight() : srcBmp.getWidth();
        Bitmap squareBitmap = Bitmap.createBitmap(maxSize, maxSize, srcBmp.getConfig());
        Canvas canvas = new Canvas(squareBitmap);
        if (srcBmp.getWidth() > srcBmp.getHeight()) {
            canvas.drawBitmap(srcBmp, -((srcBmp.getWidth() - maxSize) / 2), 0f, null);
        } else {
            canvas.drawBitmap(srcBmp, 0f, -((srcBmp.getHeight() - maxSize) / 2), null);
        }

        return squareBitmap;
    }
}
