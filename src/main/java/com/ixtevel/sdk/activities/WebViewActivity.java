package com.ixtevel.sdk.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixtevel.resources.R;
import com.ixtevel.sdk.util.Logger;
import com.ixtevel.sdk.util.PermissionHelper;

/**
 * Shows activity_web_view. While resumed, any uncaught exception finishes this activity, is
 * logged and is passed on to the handler that was in place before.
 */
public class WebViewActivity extends AppCompatActivity {

    Thread.UncaughtExceptionHandler previousExceptionHandler = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        PermissionHelper.requestWritingExternalStoragePermission(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Saved so that onPause can put back the handler that was in place before this resume.
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        //Override the default exception handler to finish this activity
        //when there is any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // The exception is logged after finishing and then passed on to the previous handler.
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                //close this activity
                WebViewActivity.this.finish();

                //log the uncaught exception
                Logger.logError("Unhandled exception in thread " + thread.getName());
                Logger.logError(ex.getMessage());
                StackTraceElement[] stack = ex.getStackTrace();
                for(StackTraceElement e : stack) {
                    Logger.logError(e.toString());
                }

                if (previousExceptionHandler != null) {
                    previousExceptionHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Restores the handler saved in onResume, null included.
        Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
    }
}
