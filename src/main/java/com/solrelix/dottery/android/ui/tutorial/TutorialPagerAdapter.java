/*
 * Supplies the four tutorial pages. Position 0 is the static welcome page. Positions 1 to 3 each
 * become a TutorialPageFragment built from index position - 1 of the title, message and drawable
 * arrays, and only position 3 is flagged as the last page.
 */
package com.solrelix.dottery.android.ui.tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solrelix.dottery.android.R;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private String[] messages;
    private int[] drawableIds;

    public TutorialPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles = context.getResources().getStringArray(R.array.tutorial_titles);
        messages = context.getResources().getStringArray(R.array.tutorial_messages);
        // Three drawables cover pages 1 to 3. Each string array also needs at least three entries,
        // or getItem throws for those pages.
        drawableIds = new int[] {R.drawable.ic_dendi, R.drawable.ic_five_points, R.drawable.ic_trophy};
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new TutorialWelcomeFragment();
        } else {
            // Example: position 2 reads index 1 of each array with isLast false; position 3 reads
            // index 2 with isLast true.
            fragment = TutorialPageFragment.newInstance(drawableIds[position - 1], position == 3, titles[position - 1], messages[position - 1]);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay one more than the number of drawables; raising it without adding entries runs
        // past the ends of the arrays.
        return 4;
    }
}
