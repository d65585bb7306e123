/*
 * Converts a length in density-independent pixels to pixels using the context's display metrics,
 * dropping the fraction.
 */
package com.veldavex.sdk.util;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtils {
    public static int dipToPixels(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
