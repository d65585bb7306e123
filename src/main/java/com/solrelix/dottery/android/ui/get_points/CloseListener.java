/*
 * Declares one callback method, invoked when a close control is clicked.
 */
package com.solrelix.dottery.android.ui.get_points;

public interface CloseListener {
    void onCloseClick();
}
