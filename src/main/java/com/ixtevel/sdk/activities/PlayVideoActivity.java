/*
 * Plays a cached video ad full-screen, counts its seconds down, and reports impressions to
 * ImpressionSender at the first tick, at the 25, 50 and 75 percent marks and at the end. The video
 * must already be in the cache directory, under a name built from the SHA-256 of its URL;
 * otherwise onCreate aborts. When the video ends, or the store button is tapped, the cached file
 * and stored file info are deleted. The activity then either finishes or opens the redirect URL,
 * with the watched seconds and percentage appended: store links go through an intent and other
 * links load in the overlay WebView. The redirectLoaded flag ties this to onPause and onResume,
 * which fire the user-left and video-closed listeners once each and then finish the activity.
 */
package com.ixtevel.sdk.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtevel.resources.R;
import com.ixtevel.sdk.core.SdkConfig;
import com.ixtevel.sdk.model.FileInfo;
import com.ixtevel.sdk.model.ImpressionRequest;
import com.ixtevel.sdk.network.ImpressionSender;
import com.ixtevel.sdk.storage.SdkPreferences;
import com.ixtevel.sdk.util.HashUtils;
import com.ixtevel.sdk.util.Logger;
import com.ixtevel.sdk.util.PermissionHelper;
import com.ixtevel.sdk.util.UrlUtils;
import com.ixtevel.sdk.view.CenteredVideoView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.iid.InstanceID;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class PlayVideoActivity extends AppCompatActivity {

    /**
     * Listener slots are per thread. Each is read by the lifecycle code on the thread running it,
     * fired at most once, and then set to null so it cannot fire again.
     */
    public static final ThreadLocal<SdkConfig.VideoClosedListener> videoClosedListener = new ThreadLocal<>();
    public static final ThreadLocal<SdkConfig.UserLeftListener> userLeftListener = new ThreadLocal<>();

    /**
     * Loaded in onCreate from SdkPreferences. Every later method dereferences it without a null
     * check, so onCreate throws when it is missing.
     */
    private FileInfo fileInfo;

    private CenteredVideoView videoView;
    private WebView webViewOverlay;
    private View closeButton;
    private TextView countdownView;

    /**
     * Device identifiers sent with every impression. advertisingId is filled in later by
     * AdvertisingIdTask, so impressions sent before that task completes carry null.
     */
    private String androidId;
    private String advertisingId;
    private String instanceId;
    private String userAgent;

    /**
     * This is true once the redirect page is loading in the overlay or the Play Store is opened.
     * onPause and onResume use it to tell leaving for the redirect apart from ordinary pausing.
     */
    private boolean redirectLoaded = false;

    /**
     * Saved in onResume and put back in onPause, so the replacement handler is installed only
     * while this activity is resumed.
     */
    Thread.UncaughtExceptionHandler previousExceptionHandler = null;

    /**
     * Holds the 10-second finish fallback. The redirect paths with no later return trip, and the
     * close button, clear it with removeCallbacksAndMessages(null).
     */
    final Handler delayHandler = new Handler();
    final Handler handler = new Handler();

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts each creation in the not-redirected state that onResume and onPause test.
        redirectLoaded = false;

        fileInfo = SdkPreferences.getInstance(this).getFileInfo();
        // Fails creation outright, because every later step reads fileInfo.
        if (fileInfo == null) {
            throw new RuntimeException("Null file data!");
        }

        PermissionHelper.requestWritingExternalStoragePermission(this);

        advertisingId = null;
        // Runs on the thread pool so the Play Services lookup stays off the main thread. The
        // result only reaches the field when onPostExecute runs.
        new AdvertisingIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // requestWindowFeature has to come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final String videoUrl = fileInfo.video.url;
        // Must match the name rebuilt in clearCachedFile: the same prefix followed by the SHA-256
        // of the video URL.
        final String fileName = "IxteVel" + HashUtils.sha256(videoUrl);
        final File destinationFile = new File(getCacheDir(), fileName);
        // When the file is absent, the stored file info is cleared before aborting, so that info
        // is not picked up again for a video that is not on disk.
        if (!destinationFile.exists()) {

            SdkPreferences.getInstance(this).clear();

            throw new RuntimeException("File doesn't exists!");
        }
        final String videoPath = destinationFile.getAbsolutePath();

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.logDebug("Android ID: " + androidId);

        instanceId = InstanceID.getInstance(this).getId();

        setContentView(R.layout.activity_play_video);

        countdownView = (TextView) findViewById(R.id.countdown);
        closeButton = findViewById(R.id.close);

        videoView = (CenteredVideoView) findViewById(R.id.video_view);
        webViewOverlay = (WebView) findViewById(R.id.web_view_overlay);
        webViewOverlay.setAlpha(0);

        // The overlay's default user agent is read here, before configureWebView changes any
        // settings, and is passed with every impression.
        userAgent = webViewOverlay.getSettings().getUserAgentString();
        Logger.logDebug("User agent: " + userAgent);

        videoView.setDataSource(videoPath);
        videoView.play();

        // Shows the full duration in seconds until the first tick arrives.
        countdownView.setText(String.valueOf(fileInfo.video.duration));

        // A missing extra gives -1, and neither branch below handles a negative value, so the
        // close button then stays hidden. For example, 0 shows it as soon as the video is
        // prepared, and 5000 shows it five seconds later.
        final long minShownTimeMillis = getIntent().getLongExtra("param_min_shown_time_millis", -1);

        videoView.setListener(new CenteredVideoView.VideoListener() {
            @Override
            public void onVideoPrepared() {
                final Runnable showCloseButton = new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                };
                if (minShownTimeMillis == 0) {
                    videoView.post(showCloseButton);
                } else if (minShownTimeMillis > 0) {
                    videoView.postDelayed(showCloseButton, minShownTimeMillis);
                }

                // Integer division sets the milestones. With a 30-second video they are 7, 15 and
                // 22 seconds, paired in order with 25, 50 and 75 percent. The two lists are
                // consumed front to back together.
                final int videoDuration = fileInfo.video.duration;
                final List<Integer> timeMilestones = new ArrayList<>();
                final List<Integer> percentageMilestones = new ArrayList<>();

                timeMilestones.add(videoDuration / 4);
                percentageMilestones.add(25);

                timeMilestones.add(videoDuration / 2);
                percentageMilestones.add(50);

                timeMilestones.add(3 * videoDuration / 4);
                percentageMilestones.add(75);

                videoView.setOnTickListener(new CenteredVideoView.TickListener() {
                    @Override
                    public void tick(final int tickCount) {
                        // tickCount counts up from 1, so a 30-second video shows 28 on tick 1 and
                        // reaches 0 at tick 29. Values below 0 are clamped to 0.
                        int countdown = fileInfo.video.duration - tickCount - 1;
                        if (countdown < 0) {
                            countdown = 0;
                        }
                        countdownView.setText(String.valueOf(countdown));

                        // Tick 1 sends a fixed 1-second, 0 percent impression and skips the
                        // milestone check. A milestone of 0 or 1, which happens for videos shorter
                        // than 8 seconds, is therefore sent on tick 2.
                        if (tickCount == 1) {
                            sendImpression(1, 0);
                        } else {
                            // Ticks stop once the countdown reaches 0. The milestone check below
                            // still runs for that final tick.
                            if (countdown == 0) {
                                videoView.setOnTickListener(null);
                                videoView.disableTickUpdates();
                            }

                            if (timeMilestones.size() == 0) {
                                return;
                            }

                            final int tickMilestone = timeMilestones.get(0);
                            final int percentageMilestone = percentageMilestones.get(0);

                            // At most one milestone is sent per tick, and it reports the milestone
                            // second rather than the actual tick count. Removing the head entry
                            // moves the next pair to the front.
                            if (tickCount >= tickMilestone) {
                                sendImpression(tickMilestone, percentageMilestone);

                                timeMilestones.remove(0);
                                percentageMilestones.remove(0);
                            }
                        }
                    }
                });
            }

            @Override
            public void onVideoEnd() {
                // The spinner always appears. After onCloseClick has nulled videoView, nothing
                // else happens here.
                final View activityIndicator = findViewById(R.id.activity_indicator);
                activityIndicator.setVisibility(View.VISIBLE);
                if (videoView != null) {
                    // Sends the end-of-video impression: the full duration at 100 percent.
                    sendImpression(fileInfo.video.duration, 100);
                    // Fallback that finishes after 10 seconds unless a redirect path cancels
                    // delayHandler, so it is posted before the redirect.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 10000);
                    try {
                        redirectAndFinish();
                    } catch (final URISyntaxException e) {
                        Logger.logError("Unable to navigate to the Play Store");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The activity is coming back after a redirect, so it fires the closed listener once and
        // finishes instead of resuming playback.
        if (redirectLoaded) {
            if (videoClosedListener.get() != null) {
                videoClosedListener.get().onVideoClosed();
                videoClosedListener.set(null);
            }

            redirectLoaded = false;
            finish();
        } else {
            // Playback restarts only from PAUSE, so a stopped video is not played again.
            if (videoView != null && videoView.getState() == CenteredVideoView.PlaybackState.PAUSE) {
                videoView.play();
            }

            // The handler saved here is restored in onPause.
            previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            //Override the default exception handler to finish this activity
            //when there is any uncaught exception
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    //close this activity
                    PlayVideoActivity.this.finish();

                    //log the uncaught exception
                    Logger.logError("Unhandled exception in thread " + thread.getName());
                    Logger.logError(ex.getMessage());
                    StackTraceElement[] stack = ex.getStackTrace();
                    for (StackTraceElement e : stack) {
                        Logger.logError(e.toString());
                    }

                    // then let the handler in place before deal with it
                    if (previousExceptionHandler != null) {
                        previousExceptionHandler.uncaughtException(thread, ex);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Once a redirect is loaded, a pause counts as the user leaving the app, and the listener
        // fires once.
        if (redirectLoaded && userLeftListener.get() != null) {
            userLeftListener.get().onUserLeftApplication();
            userLeftListener.set(null);
        }

        // videoView is null after onCloseClick, hence the check.
        if (videoView != null) {
            videoView.pause();
        }

        // Restores the handler saved in onResume, null included.
        Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
    }

    /**
     * Leaves out the call to super, so the back key does not close the activity. It ends through
     * the close button, the redirect paths, the fallback timer or the exception handler.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Deletes the cache first, so the file and stored info are gone on every branch. With no
     * redirect URL, it cancels the fallback and finishes at once.
     */
    private void redirectAndFinish() throws URISyntaxException {
        clearCachedFile();

        if (fileInfo.redirect.redirectUrl == null) {
            delayHandler.removeCallbacksAndMessages(null);
            finish();
        } else {
            final int watchedTicks = videoView.getWatchedSeconds();
            // Integer percentage. For example, 15 seconds watched of a 30-second video gives 50,
            // and 10 of 30 gives 33.
            final int percentWatched = watchedTicks * 100 / fileInfo.video.duration;

            // Joined with "&", so the stored URL is expected to already have a query. A URL ending
            // in ?a=b becomes ?a=b&watched=15&percent_watched=50.
            final String redirectUrl = fileInfo.redirect.redirectUrl + "&watched=" + watchedTicks + "&percent_watched=" + percentWatched;
            Logger.logDebug("Redirect to " + redirectUrl);

            videoView.stop();

            final String redirectDomainName = UrlUtils.getDomainName(redirectUrl);
            // Play Store links leave through an intent; coming back from the store closes the ad.
            if (redirectDomainName.equals("play.google.com")) {
                // The store opens outside the app. The fallback is cancelled because returning
                // goes through onResume, which finishes the activity while redirectLoaded is true.
                openUrl(redirectUrl);
                delayHandler.removeCallbacksAndMessages(null);
                redirectLoaded = true;
            } else {
                // The overlay gets a client that sends store links, by host or by the market
                // scheme, out through an intent and lets other links load in place.
                configureWebView(webViewOverlay);
                webViewOverlay.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean toReturn;

                        try {
                            Logger.logDebug("Clicked url: " + url);
                            final String host = UrlUtils.getDomainName(url);
                            final String scheme = UrlUtils.getScheme(url);
                            // Returning true stops the WebView from loading the link itself. The
                            // fallback is cancelled so the activity stays open until the user
                            // returns.
                            if (host.equals("play.google.com") || scheme.equals("market")) {
                                openUrl(url);
                                delayHandler.removeCallbacksAndMessages(null);

                                toReturn = true;
                            } else {
                                toReturn = super.shouldOverrideUrlLoading(view, url);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            // If the URL cannot be parsed, returning false lets the WebView load
                            // it normally.
                            toReturn = false;
                        }

                        return toReturn;
                    }
                });

                // On this path the 10-second fallback stays pending, so the activity still
                // finishes then unless a store link clears it. Setting redirectLoaded makes the
                // next pause count as leaving.
                webViewOverlay.loadUrl(redirectUrl);
                redirectLoaded = true;
            }
        }
    }

    /**
     * Builds the request from fileInfo and the identifiers as they stand at call time, so
     * advertisingId may still be null.
     */
    private void sendImpression(final int watchedSeconds, final int percentWatched) {
        final ImpressionRequest impressionRequest = new ImpressionRequest(
                fileInfo.appId,
                fileInfo.toolId,
                fileInfo.userId,
                fileInfo.redirect.offerId,
                watchedSeconds,
                percentWatched,
                fileInfo.video.quality,
                androidId,
                advertisingId,
                instanceId,
                fileInfo.subids);

        ImpressionSender.sendImpression(impressionRequest, userAgent);
    }

    private void openUrl(String url) {
        // ACTION_VIEW lets the system choose the app that handles the URL, such as the Play Store
        // for its links.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        // The cache and history are cleared before each load. JavaScript, script-opened windows
        // and DOM storage are turned on for the redirect page.
        webView.setWebChromeClient(new WebChromeClient());
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Nulling videoView makes onVideoEnd and goToGooglePlay skip the redirect. Pending callbacks
     * are cancelled and the video reported as closed before finishing.
     */
    public void onCloseClick(View view) {
        if (videoView != null) {
            videoView.stop();
            videoView = null;
        }

        delayHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        // Deletes the cached video and stored file info, as the redirect path does.
        clearCachedFile();

        if (videoClosedListener.get() != null) {
            videoClosedListener.get().onVideoClosed();
            videoClosedListener.set(null);
        }

        finish();
    }

    /**
     * Same redirect as the end of the video, but with no end impression and no fallback timer. On
     * a URL parse error it finishes immediately.
     */
    public void goToGooglePlay(View view) {
        final View activityIndicator = findViewById(R.id.activity_indicator);
        activityIndicator.setVisibility(View.VISIBLE);
        if (videoView != null) {
            try {
                redirectAndFinish();
            } catch (final URISyntaxException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    private void clearCachedFile() {
        SdkPreferences.getInstance(this).clear();

        final String videoUrl = fileInfo.video.url;
        // The name has to be built exactly as in onCreate, or the cached file would not be found
        // to delete.
        final String fileName = "IxteVel" + HashUtils.sha256(videoUrl);
        final File targetFile = new File(getCacheDir(), fileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    /**
     * Looks up the advertising ID on a background thread. Any exception yields null, which leaves
     * the field unchanged.
     */
    private class AdvertisingIdTask extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... params) {
            AdvertisingIdClient.Info adInfo;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0].getApplicationContext());
            } catch (Exception e) {
                Logger.logWarning("Unable to get advertising ID");
                Logger.logWarning(e.getMessage());
                return null;
            }

            return adInfo.getId();
        }

        @Override
        protected void onPostExecute(String adId) {
            // onPostExecute runs on the main thread, so the field is written there, and only when
            // a non-null ID came back.
            if (adId != null) {
                PlayVideoActivity.this.advertisingId = adId;
            }
        }
    }
}
