/*
 * Checks that each call of reportAppStarted on the agent's singleton sends its own request to
 * /appStarted, so two calls give two requests. UrlBuilder.serverUrl is pointed at a local
 * StandInServer before any report is made. The test then waits for the queued reports to finish
 * and counts what the server received.
 */
package com.supersonicads.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.supersonic.mediation.server.UrlBuilder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import supersonic.StandInServer;

// a plain Application: the SDK does not need the app's own start
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupersonicAdsAdvertiserAgentTest {

    @Test
    public void eachAppStartReachesTheServer() throws Exception {
        StandInServer server = new StandInServer();
        try {
            // This static field must be set before the first report, so that the requests built
            // afterwards go to the local server.
            UrlBuilder.serverUrl = server.url();
            Context context = RuntimeEnvironment.getApplication();

            SupersonicAdsAdvertiserAgent.getInstance().reportAppStarted(context);
            SupersonicAdsAdvertiserAgent.getInstance().reportAppStarted(context);
            // the reports run in order on AsyncTask's serial executor: once this runs, they are done
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            // await returns false on a timeout, so a stalled executor fails the test instead of
            // hanging it.
            assertTrue(done.await(10, TimeUnit.SECONDS));

            assertEquals(2, server.requests("/appStarted"));
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
