/*
 * An always-indeterminate progress bar: each of its three constructors calls the matching
 * ProgressBar constructor and then switches on indeterminate mode.
 */
package com.solrelix.dottery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning indicator shown in a screen's placeholder while its first data loads.
 */
public class LoadingDataProgress extends ProgressBar {

    public LoadingDataProgress(Context context) {
        super(context);
        // Set after the superclass constructor, so it takes effect even when layout attributes say
        // otherwise.
        setIndeterminate(true);
    }

    public LoadingDataProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public LoadingDataProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
