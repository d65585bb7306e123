/*
 * Drives the offer wall SDK end to end under Robolectric against a local OfferWallServer. setUp
 * seeds that server with one app, its currency name and three offers, points SdkConfig.serverUrl
 * at it, and configures the SDK with the app's id, its secret and user 42. The UI tests start
 * activities from the intents the SDK fires, click tabs, rows and buttons, and use await to pump
 * the main looper until background work lands. The later tests start network tasks directly
 * through result, which uses Outcome to turn whichever listener callback arrives into one string.
 * tearDown stops the server and clears serverUrl after every test.
 */
package com.veldavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.veldavex.sdk.model.type.PlacementType;
import com.sun.net.httpserver.HttpServer;
import com.veldavex.sdk.callback.OfferWallListener;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.AnswerOption;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.SurveyQuestion;
import com.veldavex.sdk.network.task.AdCreditsTask;
import com.veldavex.sdk.network.task.EventSender;
import com.veldavex.sdk.network.task.InitToolLoader;
import com.veldavex.sdk.network.task.OffersCountTask;
import com.veldavex.sdk.network.task.OffersTask;
import com.veldavex.sdk.sdk.OfferWallManager;
import com.veldavex.sdk.ui.activity.MissingActivity;
import com.veldavex.sdk.ui.activity.OfferWallActivity;
import com.veldavex.sdk.ui.activity.surveys.SurveyActivity;
import com.veldavex.sdk.ui.activity.surveys.questions.InputQuestionFragment;
import com.veldavex.sdk.ui.activity.surveys.questions.MultiSelectQuestionFragment;
import com.veldavex.sdk.ui.activity.surveys.questions.QuestionFragment;
import com.veldavex.sdk.ui.activity.surveys.questions.SwitchQuestionFragment;
import com.veldavex.sdk.util.PhotoHelper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import veldavex.OfferWallServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfferWallTest {
    private OfferWallServer server;

    @Before
    public void setUp() throws Exception {
        server = new OfferWallServer().start();
        server.addApp("app-1", "secret-1", "Coins");
        // Offer 11's name carries HTML tags and its image is a drawable resource URI; the first
        // test expects the tags stripped and the image loaded from that resource.
        server.addOffer("app-1", 11, "Play <b>Dragons</b>", "Reach level 5", 2.5, "cpa", "drawable://" + R.drawable.ic_trophy);
        server.addOffer("app-1", 12, "Install Notes", "Open it once", 40, "cpa", "");
        // This is the only cpi offer: it is missing from the wall's first list and is the single
        // row under the apps tab.
        server.addOffer("app-1", 13, "Try Maps", "Install", 0, "cpi", "");
        SdkConfig.serverUrl = server.getBaseUrl();
        // User 42 is the USER_ID that appears in the click URL, and it is the user that
        // server.recordClick files clicks under in the later tests.
        VeldaVexSdk.getInstance().configInit("app-1", "secret-1", "42");
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConfig.serverUrl = null;
    }

    /**
     * Polls up to 200 times, 25 ms apart, so for about 5 s. Before each sleep it idles the main
     * looper so that posted callbacks and UI updates run. The last call is asserted, so a
     * condition that is never met fails with "timed out" instead of passing.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void offerWallShowsTheServersOffersAndOpensThemForTheUser() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        OfferWallManager.getInstance().setOfferWallListener(new OfferWallListener() {
            public void onOTOfferWallInitSuccess() { events.add("init"); }
            public void onOTOfferWallInitFail(String errorMessage) { events.add("fail " + errorMessage); }
            public void onOTOfferWallOpened() { events.add("opened"); }
            public void onOTOfferWallClosed() { events.add("closed"); }
        });
        // create is called twice on purpose; the event list checked below shows that init is still
        // reported only once.
        OfferWallManager.getInstance().create(host);
        OfferWallManager.getInstance().create(host);
        OfferWallManager.getInstance().showOfferWall(host);
        await(() -> events.contains("init"));

        // The wall is not built directly: the test takes the intent the SDK asked the host to
        // start and builds OfferWallActivity from it, so whatever that intent carries reaches the
        // activity.
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(OfferWallActivity.class.getName(), shown.getComponent().getClassName());
        final OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, shown).setup().get();
        final ListView list = wall.findViewById(ViewIds.ot_list);
        // Two rows rather than three: the cpi offer 13 is not in this first list.
        await(() -> list.getAdapter().getCount() == 2);

        // Passing no recycled view makes getView build a fresh row; its image is filled in later,
        // hence the await.
        final View row = list.getAdapter().getView(0, null, list);
        await(() -> ((ImageView) row.findViewById(ViewIds.image)).getDrawable() != null);
        // The server's name "Play <b>Dragons</b>" is shown with its tags stripped.
        assertEquals("Play Dragons", ((TextView) row.findViewById(ViewIds.name)).getText().toString());
        // The 2.5 reward is shown as given, not rounded.
        assertEquals("2.5", ((TextView) row.findViewById(ViewIds.amount)).getText().toString());
        assertEquals("Coins", ((TextView) row.findViewById(ViewIds.currency_name)).getText().toString());
        // This is checked only after the list has loaded, so "opened" must be reported by then,
        // and "closed" must not be, since the wall is still open.
        assertEquals("[init, opened]", events.toString());

        row.performClick();
        Intent browser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Tapping an offer opens a browser on the server's /click URL, which carries the app id,
        // the offer id and the configured user 42.
        assertEquals(server.getBaseUrl() + "/click?appid=app-1&offer_id=11&USER_ID=42", browser.getDataString());

        wall.findViewById(ViewIds.ot_apps_tab).performClick();
        // The apps tab reloads the same ListView, and a count of 1 shows that the old rows were
        // replaced, not appended to.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Try Maps", ((TextView) list.getAdapter().getView(0, null, list).findViewById(ViewIds.name)).getText().toString());
    }

    @Test
    public void aMissingRewardIsReportedFromAClickOldEnoughInTheHistory() throws Exception {
        // These clicks are 10 minutes and 2 hours old; under the 30-minute-to-14-day rule below,
        // only the second may be reported.
        server.recordClick("app-1", "42", 11, new Date(System.currentTimeMillis() - 10 * 60 * 1000));
        server.recordClick("app-1", "42", 12, new Date(System.currentTimeMillis() - 2 * 3600 * 1000));
        // Unlike the first test, this wall is built without an intent from showOfferWall.
        OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class).setup().get();
        wall.findViewById(ViewIds.ot_history_tab).performClick();
        final ListView list = wall.findViewById(ViewIds.ot_list);
        await(() -> list.getAdapter().getCount() == 2);

        // Only a click from 30 minutes to 14 days old may be reported.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(ViewIds.missing_btn).getVisibility());
        // Row 1 is the two-hour-old click, which places the newest click first in the history;
        // only this row offers the missing button.
        View button = list.getAdapter().getView(1, null, list).findViewById(ViewIds.missing_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        Intent form = shadowOf(wall).getNextStartedActivity();
        // The form is built from the intent fired by the missing button, and that intent is how it
        // learns which click it reports.
        final MissingActivity missing = Robolectric.buildActivity(MissingActivity.class, form).setup().get();
        ((EditText) missing.findViewById(ViewIds.ot_missing_email)).setText("me@example.org");
        ((EditText) missing.findViewById(ViewIds.ot_missing_description)).setText("No coins after install");
        missing.findViewById(ViewIds.ot_missing_send_btn).performClick();
        // Sending finishes the form, and the toast is read only after that.
        await(missing::isFinishing);

        // The server thanks only for a request that names the click's offer and security token.
        assertEquals("Thank you, your request #1 has been received", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSurveyIsAnsweredPageByPageAndSent() throws Exception {
        // Question q1 has answerType 4 and is answered with radio buttons, q2 has 3 and uses check
        // boxes, and q3 has 2 and takes typed text, as the steps below use them.
        server.addSurvey("app-1", "s1", "Coffee habits", "Three questions", "50", "[{questionId:'q1',questionText:'Cups a day?',answerType:4,"
                + "answer:[{answerId:'a',answerText:'One'},{answerId:'b',answerText:'More'}]},"
                + "{questionId:'q2',questionText:'Which?',answerType:3,answer:[{answerId:'x',answerText:'Latte'},"
                + "{answerId:'y',answerText:'Mocha'},{answerId:'z',answerText:'Espresso'}]},"
                + "{questionId:'q3',questionText:'When?',answerType:2}]", null);
        OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class).setup().get();
        wall.findViewById(ViewIds.ot_surveys_tab).performClick();
        final ListView list = wall.findViewById(ViewIds.ot_list);
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the survey's description, not its title.
        assertEquals("Three questions", ((TextView) row.findViewById(ViewIds.description)).getText().toString());
        row.performClick();
        // The survey's intent may come later than the tap, so the test waits for it instead of
        // reading it at once.
        await(() -> shadowOf(wall).peekNextStartedActivity() != null);

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(wall).getNextStartedActivity())
                .setup().get();
        // Idling lets the first question page attach before its radio group is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) ((RadioGroup) survey.findViewById(ResourceIds.id.radio_group)).getChildAt(1)).setChecked(true);
        // After the second option (answer b) is chosen, Next moves to the multi-select page, and
        // idling attaches that page.
        survey.findViewById(ViewIds.ot_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing Next with no box checked is refused with a status message, and the page stays
        // where it is.
        survey.findViewById(ViewIds.ot_next_btn).performClick();
        assertEquals("Please answer the question.", ((TextView) survey.findViewById(ViewIds.ot_status)).getText().toString());
        LinearLayout boxes = survey.findViewById(ResourceIds.id.checkbox_layout);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        // Two non-adjacent boxes are checked, Latte and Espresso, before moving on.
        survey.findViewById(ViewIds.ot_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) survey.findViewById(ResourceIds.id.input_answer_edit)).setText("Mornings, \"black\"");
        // The typed answer holds a comma and quotes, and this last Next sends the answers instead
        // of moving on.
        survey.findViewById(ViewIds.ot_next_btn).performClick();
        // The server takes the answers only when every question has one, then lists the survey no more.
        await(survey::isFinishing);
        // Tapping the tab again reloads the list from the server, which no longer lists the
        // answered survey.
        wall.findViewById(ViewIds.ot_surveys_tab).performClick();
        await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aQuestionPageMadeBeforeTheNextAsksAndAnswersItsOwnQuestion() throws Exception {
        // Each page is made before the page after it, as a pager does, and shown after that.
        QuestionFragment single = SwitchQuestionFragment.create(new SurveyQuestion("q1", "Cups a day?", 4,
                List.of(new AnswerOption("a", "One"), new AnswerOption("b", "More"))));
        // This fragment is made after single and never added; the asserts below check that single
        // still shows and answers q1, not q2. The same holds for the q4 and q6 fragments.
        SwitchQuestionFragment.create(new SurveyQuestion("q2", "Sugar?", 4, List.of(new AnswerOption("s", "Yes"))));
        QuestionFragment multi = MultiSelectQuestionFragment.create(new SurveyQuestion("q3", "Which?", 3,
                List.of(new AnswerOption("x", "Latte"), new AnswerOption("y", "Mocha"))));
        MultiSelectQuestionFragment.create(new SurveyQuestion("q4", "Milk?", 3, List.of(new AnswerOption("o", "Oat"))));
        QuestionFragment input = InputQuestionFragment.create(new SurveyQuestion("q5", "When?", 2), false);
        InputQuestionFragment.create(new SurveyQuestion("q6", "How many?", 1), true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the first of each pair is added, all three to the same container; commitNow
        // attaches them at once, so their views exist for the lookups below.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, single)
                .add(android.R.id.content, multi).add(android.R.id.content, input).commitNow();

        assertEquals("Cups a day?", ((TextView) host.findViewById(ResourceIds.id.switch_question_txt)).getText().toString());
        ((RadioButton) ((RadioGroup) host.findViewById(ResourceIds.id.radio_group)).getChildAt(1)).setChecked(true);
        // Choosing the second radio button gives the answer id b, not its text "More".
        assertEquals("q1 b", single.getAnswer().getQuestionId() + " " + single.getAnswer().getAnswer());

        LinearLayout boxes = host.findViewById(ResourceIds.id.checkbox_layout);
        assertEquals("Which? Latte Mocha", ((TextView) host.findViewById(ResourceIds.id.multiselect_question_txt)).getText()
                + " " + ((CheckBox) boxes.getChildAt(0)).getText() + " " + ((CheckBox) boxes.getChildAt(1)).getText());
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        // getAnswers lists only the checked ids, which is [y] here.
        assertEquals("q3 [y]", multi.getAnswer().getQuestionId() + " " + multi.getAnswer().getAnswers());

        assertEquals("When?", ((TextView) host.findViewById(ResourceIds.id.input_question_txt)).getText().toString());
        ((EditText) host.findViewById(ResourceIds.id.input_answer_edit)).setText("Mornings");
        // The typed text becomes the answer just as it was entered.
        assertEquals("q5 Mornings", input.getAnswer().getQuestionId() + " " + input.getAnswer().getAnswer());
    }

    @Test
    public void aPhotoWithinTheUploadLimitKeepsItsSize() {
        // Both sides of the 800x600 bitmap are below 1200, so it comes back at its own size.
        Bitmap photo = PhotoHelper.resizeBitmap(1200, Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        assertEquals("800x600", photo.getWidth() + "x" + photo.getHeight());
    }

    /** Collects what a task hands its listener: the values it reports, or the error's message. */
    static class Outcome implements OffersTask.OffersListener, InitToolLoader.InitCallback,
            OffersCountTask.OffersCountListener, AdCreditsTask.AdCreditsListener, EventSender.EventCallback {
        /**
         * It is volatile because a task may call back off the test thread while await reads the
         * field on it; null means no callback has come yet.
         */
        volatile String result;

        /**
         * A full offers result is reduced to count and currency, the same text the count task
         * gives.
         */
        public void onSuccessful(String currencyName, int offersCount, ArrayList<Offer> offers) { result = offersCount + " " + currencyName; }
        public void onSuccessful(String currencyName, int offersCount) { result = offersCount + " " + currencyName; }
        /**
         * The two doubles print with Java's default formatting, so rewards of 2.5 and 40 appear as
         * "2.5" and "40.0".
         */
        public void onSuccessful(double credits, double totalCredits) { result = credits + " of " + totalCredits; }
        public void onSuccessful(String status) { result = status; }
        /**
         * The "error: " prefix tells a failure apart from a status that happens to be the same
         * text.
         */
        public void onError(OTException error) { result = "error: " + error.getMessage(); }
    }

    interface Task {
        /**
         * This may throw because a task can fail at once, for example with OTException when the
         * secret is unset, instead of calling back.
         */
        void start(Outcome outcome) throws Exception;
    }

    /** Starts a task and waits for what it hands its listener. */
    static String result(Task task) throws Exception {
        final Outcome outcome = new Outcome();
        task.start(outcome);
        // If the task never calls back, this fails with "timed out"; the first callback that sets
        // result ends the wait.
        await(() -> outcome.result != null);
        return outcome.result;
    }

    @Test
    public void theOfferCountIsOfTheWallsOffers() throws Exception {
        // The count is 2, the offers the wall lists, not all three seeded offers.
        assertEquals("2 Coins", result(o -> new OffersCountTask().loadOffers(o)));
    }

    @Test
    public void anEventConvertsTheUsersClickOnItsOfferOnce() throws Exception {
        // A fresh click on offer 12, so one install event has an open click to convert.
        server.recordClick("app-1", "42", 12, new Date());
        // A successful conversion reports an empty status.
        assertEquals("", result(o -> new EventSender().send(12, "install", o)));
        // A second event on the same offer is refused, because the click has already been
        // converted.
        assertEquals("No open click on this offer", result(o -> new EventSender().send(12, "install", o)));
    }

    @Test
    public void creditsAreWhatEventsEarnedSinceTheLastAskAndInAll() throws Exception {
        server.recordClick("app-1", "42", 11, new Date());
        server.recordClick("app-1", "42", 12, new Date());
        // The level_5 event on offer 11 earns its 2.5 reward.
        result(o -> new EventSender().send(11, "level_5", o));
        // On the first ask, the credits since the last ask equal the total.
        assertEquals("2.5 of 2.5", result(o -> new AdCreditsTask().getAdCredits(o, PlacementType.OFFER_WALL)));
        result(o -> new EventSender().send(12, "install", o));
        // On the second ask only offer 12's 40 is new, while the total adds the earlier 2.5 to
        // reach 42.5.
        assertEquals("40.0 of 42.5", result(o -> new AdCreditsTask().getAdCredits(o, PlacementType.OFFER_WALL)));
    }

    @Test
    public void failuresReachTheListenerWithTheirMessages() throws Exception {
        // A wrong secret: the server's error_desc comes back, for init and offers alike.
        assertEquals("error: Invalid app id or secret key",
                result(o -> new InitToolLoader().initTool("app-1", "wrong", PlacementType.OFFER_WALL, o)));
        // With the wrong secret set through configInit, the offers task fails with the same server
        // message.
        VeldaVexSdk.getInstance().configInit("app-1", "wrong", "42");
        assertEquals("error: Invalid app id or secret key", result(o -> new OffersTask().loadOffers(o)));

        // Credentials not set fail before any request.
        VeldaVexSdk.getInstance().configInit("app-1", "", "42");
        // An empty secret makes loadOffers throw at once instead of calling the listener.
        try {
            new OffersTask().loadOffers(new Outcome());
            // Reached only if no exception was thrown, so the test fails here.
            assertTrue("no exception", false);
        } catch (OTException e) {
            assertEquals("Secret key is not set", e.getMessage());
        }

        // A reply that is not JSON gives no offers, and the request and reply go to the error log.
        final List<String> logged = new ArrayList<>();
        // A second server on a free loopback port: it answers GETs with an HTML page and records
        // and acknowledges POSTs.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            String reply = "<html>maintenance</html>";
            // Only POST bodies are kept, so the one POST the task makes, its error report, is the
            // only entry.
            if (exchange.getRequestMethod().equals("POST")) {
                logged.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = "{\"status\":\"success\"}";
            }
            // The content length is the string length, which equals the byte count only because
            // both replies are ASCII.
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        broken.start();
        try {
            // The SDK is pointed at this server with the valid credentials, so the failure comes
            // from the reply, not the secret.
            SdkConfig.serverUrl = "http://" + broken.getAddress().getAddress().getHostAddress() + ":" + broken.getAddress().getPort();
            VeldaVexSdk.getInstance().configInit("app-1", "secret-1", "42");
            final Outcome bad = new Outcome();
            new OffersTask().loadOffers(bad);
            // The test waits for both the listener and the logged POST, since they may arrive in
            // either order.
            await(() -> bad.result != null && logged.size() == 1);
            // A reply that is not JSON reaches the listener as the no-offers message, not as a
            // parse error.
            assertEquals("error: Sorry, there are no offers for your location at the moment, try again later", bad.result);
            assertTrue(logged.get(0), logged.get(0).contains("<html>maintenance</html>"));
        } finally {
            // Stopped in finally with no delay; SdkConfig.serverUrl is cleared in tearDown.
            broken.stop(0);
        }
    }
}
