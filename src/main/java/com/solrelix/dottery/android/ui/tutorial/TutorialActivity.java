/*
 * Runs the onboarding screen: a swipeable four-page tutorial with a page indicator and a skip
 * link. Skipping here, or pressing continue on the last page in TutorialPageFragment, opens
 * LoginActivity and finishes this activity. A screen view is reported once, on creation, under the
 * name ScreenAnalytics maps to this class's simple name.
 */
package com.solrelix.dottery.android.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.auth.LoginActivity;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;
import com.solrelix.dottery.android.ui.widget.CirclePageIndicator;

public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // The simple class name is the key ScreenAnalytics looks up to get the screen name. The
        // null title leaves the tracker's current title unchanged.
        ScreenAnalytics.sendScreenAnalytics(getApplication(), TutorialActivity.class.getSimpleName(), null);

        final TextView skipTextView = (TextView)findViewById(R.id.tutorial_tv_skip);
        ViewPager viewPager = (ViewPager)findViewById(R.id.tutorial_vp);
        // The adapter gets this activity as its Context so it can read the tutorial string arrays
        // from resources.
        viewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), this));
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator)findViewById(R.id.tutorial_indicator);
        circlePageIndicator.setViewPager(viewPager);
        skipTextView.setOnClickListener(skipClickListener);
    }

    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            // Finishing removes the tutorial from the back stack, so pressing Back on the login
            // screen does not return here.
            finish();
        }
    };
}
