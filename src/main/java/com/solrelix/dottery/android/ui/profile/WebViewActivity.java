/*
 * Shows a page in a WebView under a toolbar whose title comes from the "title" extra. The "url"
 * extra is loaded as given when the external-link flag is set. Otherwise it is treated as a path,
 * placed after a fixed base address and followed by the current locale. The toolbar's back icon
 * finishes the activity.
 */
package com.solrelix.dottery.android.ui.profile;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;

public class WebViewActivity extends AppCompatActivity {

    public static final String ARG_URL = "url";
    public static final String ARG_TITLE = "title";
    /**
     * Read with a default of false, so callers that omit it get the base-address form.
     */
    public static final String ARG_EXTERNAL_LINK = "isExternalLink";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String toolbarTitle = getIntent().getStringExtra(ARG_TITLE);
        String linkUrl = getIntent().getStringExtra(ARG_URL);
        boolean isExternalLink = getIntent().getBooleanExtra(ARG_EXTERNAL_LINK, false);

        setupToolbar(toolbarTitle);

        WebView webView = (WebView) findViewById(R.id.activity_web_view_wv);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The setting exists only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        loadContent(linkUrl, isExternalLink, webView);
    }

    private void setupToolbar(String toolbarTitle) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_web_view_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(closeClickListener);
        }

        TypefacedTextView toolbarTitleView = (TypefacedTextView) findViewById(R.id.activity_web_view_toolbar_title);
        toolbarTitleView.setText(toolbarTitle);
    }

    private void loadContent(String url, boolean isExternalLink, WebView webView) {
        String linkUrl;
        // For an internal link, the loaded address is the base, then the url extra, then
        // DateTimeUtils.getLocale(), joined with no separator between path and locale.
        if (!isExternalLink) {
            linkUrl =  "http://lottery-app.example/" + url + DateTimeUtils.getLocale();
        } else {
            linkUrl = url;
        }
        // Whichever branch ran, this is the only load; an external url is passed on unchanged.
        webView.loadUrl(linkUrl);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            finish();
        }
    };

}
