/*
 * Hosts the gifter ranking tabs and two actions. onCreate inflates the layout, looks up views,
 * builds a pager with one page per GiftersFilter linked to the tab strip, and wires the click
 * listeners. It then hands the tab strip to the pager adapter to style the tabs. The gift button
 * fetches app settings and opens the returned gift address in an outside app, while the help
 * button opens an in-app web page. The pending settings request is kept in a field so onStop can
 * cancel it.
 */
package com.solrelix.dottery.android.ui.gifters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.Options;
import com.solrelix.dottery.android.ui.profile.WebViewActivity;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

public class GiftersActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ImageView backButton;
    private ImageView helpButton;
    private TabLayout tabLayout;
    private Button giftButton;
    private RelativeLayout rootLayout;

    private GiftersPagerAdapter pagerAdapter;
    private ProcessProgressDialog progressDialog;

    private Call<Options> appSettingsCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifters);
        progressDialog = new ProcessProgressDialog(this);
        findViews();
        initPager();
        bindListeners();
        // Runs after initPager because the tab strip only has tabs once it is linked to the pager;
        // the adapter then replaces each tab with a custom view.
        pagerAdapter.setTabLayout(tabLayout);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null until the gift button has sent a first request.
        if (appSettingsCall != null) {
            appSettingsCall.cancel();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        giftButton.setOnClickListener(giftClickListener);
        helpButton.setOnClickListener(helpClickListener);
    }

    private void initPager() {
        pagerAdapter = new GiftersPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // One off-screen page per filter keeps every tab's fragment alive, so switching tabs does
        // not rebuild a page and reload its list.
        viewPager.setOffscreenPageLimit(GiftersFilter.values().length);
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.gifters_viewpager);
        backButton = (ImageView) findViewById(R.id.gifters_iv_back);
        tabLayout = (TabLayout) findViewById(R.id.gifters_tabs);
        giftButton = (Button) findViewById(R.id.gifters_btn_gift);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_gifters_root);
        helpButton = (ImageView) findViewById(R.id.gifters_iv_help);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the gift items page inside the app; false marks it as not an external link for
            // WebViewActivity.
            openWebView(getString(R.string.text_gift_items_url),getString(R.string.text_gift_items_title),false);
        }
    };


    private View.OnClickListener giftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a connection, only a red snackbar is shown and no request is made.
            if (!NetworkUtils.isInternetAvailable(GiftersActivity.this)) {
                UiUtils.showSnackbar(GiftersActivity.this,
                        rootLayout,
                        getString(R.string.error_no_internet_connection),
                        R.color.color_red);
            } else {
                // The dialog stays up until the callback hides it on a response or failure.
                UiUtils.showProgressDialog(progressDialog,false);
                // Each tap builds a new call and overwrites the field, so onStop cancels only the
                // latest request.
                appSettingsCall = new DotteryApi(GiftersActivity.this).getAppSettings();
                appSettingsCall.enqueue(appSettingsCallback);
            }
        }
    };

    private void openWebView(String url,String title,boolean isExternalLink){
        // Title, address and external flag reach WebViewActivity as the extras named title, url
        // and isExternalLink.
        Intent intent = new Intent(getBaseContext(),WebViewActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        intent.putExtra("isExternalLink",isExternalLink);
        startActivity(intent);
    }

    private Callback<Options> appSettingsCallback = new Callback<Options>() {
        @Override
        public void onResponse(Call<Options> call, Response<Options> response) {
            UiUtils.hideProgressDialog(progressDialog);
            // A success opens the gift address with ACTION_VIEW, so any app that handles it can
            // show it.
            if(response.isSuccessful()){
                 try{
                     Intent shopIntent = new Intent(Intent.ACTION_VIEW);
                     // The address is the gift_url of the app settings.
                     shopIntent.setData(Uri.parse(response.body().giftUrl));
                     startActivity(shopIntent);
                 }catch (ActivityNotFoundException e){
                     UiUtils.showSnackbar(GiftersActivity.this,
                             rootLayout,
                             getString(R.string.text_internal_error),
                             R.color.color_red);
                 }
            } else {
                // Error answers are turned into a message by ApiError and shown in a red snackbar.
                ApiError apiError = new ApiError(response);
                UiUtils.showSnackbar(GiftersActivity.this,
                        rootLayout,
                        apiError.getMessage(),
                        R.color.color_red);
            }
        }

        // Network failure or cancellation. The dialog is hidden; a call cancelled in onStop shows
        // no error.
        @Override
        public void onFailure(Call<Options> call, Throwable t) {
            UiUtils.hideProgressDialog(progressDialog);
            if (!call.isCanceled()) {
                UiUtils.showSnackbar(GiftersActivity.this,
                        rootLayout,
                        R.string.text_internal_error,
                        R.color.color_red);
            }
        }
    };
}
