/*
 * Supplies the first tutorial page by inflating a fixed layout, with no arguments and no
 * behaviour; TutorialPagerAdapter uses it for position 0.
 */
package com.solrelix.dottery.android.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrelix.dottery.android.R;

public class TutorialWelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager's fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tutorial_welcome, container, false);
    }
}
