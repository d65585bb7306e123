package com.supersonic.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the offer wall page full screen and tells its OfferwallManager when it opens and closes.
 */
public class OfferwallActivity extends Activity {

    /**
     * Result codes sent through the ResultReceiver. OfferwallManager treats any code other than
     * OPENED as a close.
     */
    static final String EXTRA_URL = "com.supersonic.offerwall.url";
    static final String EXTRA_EVENTS = "com.supersonic.offerwall.events";
    static final int OPENED = 1;
    static final int CLOSED = 2;

    private ResultReceiver events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = new WebView(this);
        page.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link taps load inside this WebView instead of leaving for a
        // browser.
        page.setWebViewClient(new WebViewClient());
        setContentView(page);
        page.loadUrl(getIntent().getStringExtra(EXTRA_URL));

        events = getIntent().getParcelableExtra(EXTRA_EVENTS);
        // a wall re-created after a configuration change is not opened again
        if (savedInstanceState == null) {
            events.send(OPENED, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // False when the Activity is destroyed only to be re-created, so a configuration change
        // reports no close, matching the open check.
        if (isFinishing()) {
            events.send(CLOSED, null);
        }
    }
}
