/*
 * Shows a web page inside the app, built from the extras of the launching intent. onCreate reads
 * the "title" and "userId" extras and sets the toolbar as the action bar, with a back icon that
 * finishes the activity. It then puts the title in the title view, configures the WebView, and
 * loads a page whose last path segment is the user id.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;

public class IxteVelWebActivity extends AppCompatActivity {

    /**
     * Finishing the activity returns to the screen that launched it.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String title = getIntent().getStringExtra("title");
        String userId = getIntent().getStringExtra("userId");

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_web_view_toolbar);
        setSupportActionBar(toolbar);

        // The navigation icon and its listener are set only when the support action bar is
        // present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(backClickListener);
        }

        // The toolbar is hidden once it is configured, so it is not shown on screen.
        toolbar.setVisibility(View.GONE);
        TypefacedTextView titleTV = (TypefacedTextView) findViewById(R.id.activity_web_view_toolbar_title);
        titleTV.setText(title);

        WebView myWebView = (WebView) findViewById(R.id.activity_web_view_wv);
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript is enabled, and scripts may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists only from Lollipop on; compatibility mode lets a secure page
        // load some insecure content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        myWebView.loadUrl("https://wall.adgaterewards.com/YOUR_WALL_ID/" + userId);
    }
}
