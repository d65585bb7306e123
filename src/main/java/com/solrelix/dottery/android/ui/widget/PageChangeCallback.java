/*
 * Marker interface for ViewPager page-change listeners under a project-specific name.
 */
package com.solrelix.dottery.android.ui.widget;

import android.support.v4.view.ViewPager;

public interface PageChangeCallback extends ViewPager.OnPageChangeListener {
}
