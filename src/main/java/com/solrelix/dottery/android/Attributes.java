package com.solrelix.dottery.android;

/**
 * The custom view attributes declared in res/values/attrs.xml. aapt orders each array by attribute
 * id, which follows the declaration order there, so the indexes the views read hold.
 */
public final class Attributes {

    /**
     * Adding or reordering attributes in attrs.xml shifts these indexes, so the orders listed
     * below must change along with it.
     */
    public static final class Styleables {
        /** [font, spacing] */
        public static final int[] TypefacedView = R.styleable.TypefacedView;
        /**
         * [required, requiredMessage, customPattern, customPatternMessage, validationType,
         * formatMessage, minLength, minLengthMessage, maxLength, maxLengthMessage]
         */
        public static final int[] ValidatedEditText = R.styleable.ValidatedEditText;
    }
}
