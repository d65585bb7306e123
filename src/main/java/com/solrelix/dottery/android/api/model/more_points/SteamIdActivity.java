/*
 * Opens Steam's mobile login page in a WebView and returns the id it reads from the steamLogin
 * cookie to the calling activity. Cookies are cleared first, so an earlier session cannot supply
 * the id. After each page load, the cookies for that page are scanned until one matches.
 */
package com.solrelix.dottery.android.api.model.more_points;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrelix.dottery.android.R;

public class SteamIdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steam_id);
        WebView wv = (WebView) findViewById(R.id.steam_id_wv);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        clearCookies(this);
        wv.loadUrl("https://steamcommunity.com/login/mobile");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // getCookie returns null when the page has no cookies, as on the login page just
                // after they were cleared; there is no id to read yet.
                String cookieString = CookieManager.getInstance().getCookie(url);
                if (cookieString == null) {
                    return;
                }
                // Cookie pairs are separated by "; ", so splitting on spaces leaves a trailing ";"
                // on every record except the last.
                String[] records = cookieString.split(" ");
                for (String record : records) {
                    // Any record containing steamLogin matches, including a longer name such as
                    // steamLoginSecure, and the break keeps only the first match.
                    if (record.contains("steamLogin")) {
                        int start = record.indexOf("=");
                        int end = record.indexOf("%");
                        // For example, "steamLogin=123%7Cabc;" gives start 10 and end 14, so id is
                        // "123". A record with no "%" makes end -1, and substring throws.
                        String id = record.substring(start + 1, end);
                        Intent data = new Intent();
                        data.putExtra("steamId", id);
                        // The caller reads the id from the "steamId" extra, and finish stops any
                        // later page loads from being handled.
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    }
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void clearCookies(Context context) {
        // API 22 and up remove cookies directly and flush the removal to storage; older versions
        // push it through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
