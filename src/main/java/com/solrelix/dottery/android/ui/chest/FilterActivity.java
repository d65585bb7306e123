/*
 * Lets the user pick the hero that filters the chest list, from three tabbed lists of heroes:
 * strength, agility and intelligence. Online, it fetches the heroes, saves them to RealmStorage
 * and reads the grouped lists back; offline, it uses what storage already holds. Picking a hero
 * saves it as the filter, and picking the any option removes the filter; both set RESULT_OK and
 * finish. The back button finishes with no result. The RealmStorage opened in onCreate is used by
 * the handlers and closed in onDestroy.
 */
package com.solrelix.dottery.android.ui.chest;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.AppServer;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.HeroList;
import com.solrelix.dottery.android.realm.RealmStorage;
import com.solrelix.dottery.android.realm.model.Filter;
import com.solrelix.dottery.android.realm.model.Hero;
import com.solrelix.dottery.android.ui.util.AnswersEvents;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView anyTextView;
    private LinearLayout rootLayout;
    private ImageView backButton;
    private ChestPagerAdapter pagerAdapter;
    private RealmStorage realmStorage;
    private Filter filter;
    private ProgressDialog progressDialog;
    private Call<HeroList> heroesCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        progressDialog = new ProcessProgressDialog(this);
        realmStorage = new RealmStorage();
        bindViews();
        anyTextView.setOnClickListener(clearClickListener);
        // Read once and passed to the pager along with the hero lists.
        filter = realmStorage.getFilter();
        pagerAdapter = new ChestPagerAdapter(this, getSupportFragmentManager(), heroSelectedListener);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        backButton.setOnClickListener(backClickListener);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        if (!NetworkUtils.isInternetAvailable(this)) {
            // Offline, the pages are filled from the heroes already in storage.
            ArrayList<Hero> strength = realmStorage.getStrengthHeroes();
            ArrayList<Hero> agility = realmStorage.getAgilityHeroes();
            ArrayList<Hero> intellect = realmStorage.getIntelligenceHeroes();
            // One list per page, in the same order used when the fetch succeeds.
            ArrayList<ArrayList<Hero>> items = new ArrayList<>();
            items.add(strength);
            items.add(agility);
            items.add(intellect);
            pagerAdapter.swapData(items, filter, tabLayout);
            UiUtils.showSnackbar(this, rootLayout, R.string.error_no_internet_connection, R.color.color_red);
        } else {
            UiUtils.showProgressDialog(progressDialog, false);
            // Kept so onDestroy can cancel it.
            heroesCall = new AppServer(this).getHeroes();
            heroesCall.enqueue(heroesCallback);
        }
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.filter_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.filter_tabs);
        anyTextView = (TextView) findViewById(R.id.filter_tv_any);
        rootLayout = (LinearLayout) findViewById(R.id.filter_ll_root);
        backButton = (ImageView) findViewById(R.id.filter_iv_back);
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            final TextView view = (TextView) tab.getCustomView();
            if (view != null) {
                // The glow applies only to tabs with a custom view. The selected tab's text is
                // also logged as a view event.
                view.setShadowLayer(SHADOW_RADIUS, 0, 0, ContextCompat.getColor(getBaseContext(), R.color.highlight_blue));
            }
            AnswersEvents.sendViewEvent("Hero list", tab.getText().toString());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            final TextView view = (TextView) tab.getCustomView();
            if (view != null) {
                // A zero radius removes the glow added on selection.
                view.setShadowLayer(0, 0, 0, 0);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No result is set, so the caller gets RESULT_CANCELED and does not reload.
            finish();
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Removing the filter, instead of setting one, makes the chest list show the any label
            // and request chests with a null hero id.
            realmStorage.removeFilter();
            setResult(RESULT_OK);
            finish();
        }
    };

    private HeroesFragment.HeroSelectedCallback heroSelectedListener = new HeroesFragment.HeroSelectedCallback() {
        @Override
        public void onHeroSelected(Hero hero) {
            // Saved before finishing, because the caller reads the filter back from storage, not
            // from the result intent.
            realmStorage.setFilter(hero);
            setResult(RESULT_OK);
            finish();
        }
    };

    private final int SHADOW_RADIUS = 15;

    private Callback<HeroList> heroesCallback = new Callback<HeroList>() {
        @Override
        public void onResponse(Call<HeroList> call, Response<HeroList> response) {
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                // Saving first lets the grouped reads below see the fetched heroes.
                realmStorage.saveHeroes(response.body().heroes);
                ArrayList<Hero> strength = realmStorage.getStrengthHeroes();
                ArrayList<Hero> agility = realmStorage.getAgilityHeroes();
                ArrayList<Hero> intellect = realmStorage.getIntelligenceHeroes();
                ArrayList<ArrayList<Hero>> items = new ArrayList<>();
                items.add(strength);
                items.add(agility);
                items.add(intellect);
                pagerAdapter.swapData(items, filter, tabLayout);
            } else {
                // On an error status the pager gets no data, and the server message from ApiError
                // is shown.
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override
        public void onFailure(Call<HeroList> call, Throwable t) {
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A late response must not reach the storage closed here.
        if (heroesCall != null) {
            heroesCall.cancel();
        }
        realmStorage.close();
        UiUtils.hideProgressDialog(progressDialog);
    }
}
