/*
 * Help menu with three entries and a close button. Privacy policy and terms open WebViewActivity
 * with a title and a URL string resource and no external-link flag, so WebViewActivity prefixes
 * its base address and appends the locale. The FAQ entry builds the full address itself from the
 * base, the faq_url resource and the locale. It opens that address in a Custom Tab styled with the
 * black background colour. If no browser can open the Custom Tab, a snackbar reports it instead of
 * the screen crashing.
 */
package com.solrelix.dottery.android.ui.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;

public class HelpActivity extends AppCompatActivity {

    /**
     * Anchor for the snackbar shown when no browser can open the FAQ.
     */
    private RelativeLayout rootLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        rootLayout = (RelativeLayout) findViewById(R.id.help_rl_root);
        RelativeLayout faqButton = (RelativeLayout) findViewById(R.id.profile_rl_faq);
        RelativeLayout privacyPolicyButton = (RelativeLayout) findViewById(R.id.profile_rl_privacy_policy);
        RelativeLayout termsButton = (RelativeLayout) findViewById(R.id.profile_rl_terms);
        ImageView closeButton = (ImageView) findViewById(R.id.help_iv_back);

        privacyPolicyButton.setOnClickListener(privacyClickListener);
        termsButton.setOnClickListener(termsClickListener);
        faqButton.setOnClickListener(faqClickListener);
        closeButton.setOnClickListener(closeClickListener);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            String title = getString(R.string.text_privacy_title);
            String url = getString(R.string.privacy_policy_url);
            openWebView(title, url);
        }
    };

    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            String title = getString(R.string.text_terms_title);
            String url = getString(R.string.term_of_use_url);
            openWebView(title, url);
        }
    };

    private View.OnClickListener faqClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            try {
                // Uses the same address scheme that WebViewActivity applies to internal links:
                // base, resource path, then locale, with no separator added before the locale.
                String faqUrl = "http://lottery-app.example/" + getString(R.string.faq_url) + DateTimeUtils.getLocale();
                openCustomTab(faqUrl);
            } catch (ActivityNotFoundException ex) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_browser, R.color.color_red);
            }
        }
    };

    private void openWebView(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Only title and URL are passed; the target reads the absent external flag as false.
        intent.putExtra(WebViewActivity.ARG_TITLE, title);
        intent.putExtra(WebViewActivity.ARG_URL, url);
        startActivity(intent);
    }

    private void openCustomTab(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // Shows the page title in the tab's toolbar, which is tinted with the black background
        // colour.
        builder.setShowTitle(true);
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.color_bg_black));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

}
