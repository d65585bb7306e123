/*
 * Walks the profile tab and the screens it opens, Steam ID, codes, help and the web page, against
 * the backend, covering normal flows and failures such as a stopped backend, a repeated code or a
 * cursor without a path. Tests either go through MainActivity's profile fragment or build one
 * screen directly, then wait on a visible result before asserting on views, on the activity
 * result, or on the profile read back through DotteryApi. The profile helper is the shared entry:
 * it opens the tab and returns once the name has loaded.
 */
package com.solrelix.dottery.android.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.ui.BackendScreenTest;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.gifters.GiftersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 profile tab, J10 codes, J11 Steam ID, J12 help and J13 web pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendScreenTest {

    @Test
    public void profileShowsTheAccountAndOpensItsScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn_profile).performClick();
        View profile = fragmentView(main, "ProfileFragment");
        // The name reaching "Player 3" marks the profile load as done; points and referral code
        // are read only after it.
        waitFor(() -> text(profile, R.id.profile_tv_name).equals("Player 3"));
        assertEquals("100", text(profile, R.id.profile_tv_points));
        assertEquals("REF3", text(profile, R.id.profile_tv_referral_code_value));

        // Steam and enter-code rows start their screens for a result, checked with request codes;
        // help and top gifters start plainly.
        assertStarted(main, profile, R.id.profile_rl_steam, TradeUrlActivity.class, 321);
        assertStarted(main, profile, R.id.profile_rl_enter_code, EnterCodeActivity.class, 323);
        profile.findViewById(R.id.profile_rl_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.profile_rl_top_gifters).performClick();
        assertEquals(GiftersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCodeCountsOnceAndIsListed() {
        EnterCodeActivity codes = Robolectric.buildActivity(EnterCodeActivity.class).setup().get();
        waitFor(() -> codes.findViewById(R.id.activity_enter_code_ll_edt_container).getVisibility() == View.VISIBLE);

        ((EditText) codes.findViewById(R.id.activity_enter_code_edt_code)).setText("welcome");
        codes.findViewById(R.id.activity_enter_code_btn_apply).performClick();
        waitFor(() -> codes.getFragmentManager().findFragmentByTag("ResultOfPurchaseDialog") != null);
        // The first "welcome" takes the profile from 100 to 125 points, sets RESULT_OK and then
        // lists the code.
        assertEquals(125, answer(new DotteryApi(context).getUserProfile()).points);
        assertEquals(Activity.RESULT_OK, shadowOf(codes).getResultCode());
        waitFor(() -> codes.findViewById(R.id.item_promocode_tv_code) != null);

        ((EditText) codes.findViewById(R.id.activity_enter_code_edt_code)).setText("WELCOME");
        // The same code in capitals must be refused with a snackbar and leave the points at 125.
        codes.findViewById(R.id.activity_enter_code_btn_apply).performClick();
        waitFor(() -> codes.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        assertEquals(125, answer(new DotteryApi(context).getUserProfile()).points);
    }

    @Test
    public void steamIdIsSavedAndAnEmptyOneRefused() {
        TradeUrlActivity steam = Robolectric.buildActivity(TradeUrlActivity.class).setup().get();
        // Applying with the field still empty must be refused with the empty-Steam-ID message.
        steam.findViewById(R.id.steam_btn_apply).performClick();
        waitFor(() -> steam.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        assertEquals(context.getString(R.string.error_empty_steam_id), text(steam, R.id.snackbar_text));

        ((EditText) steam.findViewById(R.id.steam_edt)).setText("76561198000000001");
        steam.findViewById(R.id.steam_btn_apply).performClick();
        // A filled id finishes the screen with RESULT_OK, and the profile read from the API then
        // carries it.
        waitFor(steam::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(steam).getResultCode());
        assertEquals("76561198000000001", answer(new DotteryApi(context).getUserProfile()).steamId);
    }

    @Test
    public void helpOpensThePrivacyPageInTheWebView() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // That same intent then builds the web screen, so its extras decide the title and the page
        // loaded.
        help.findViewById(R.id.profile_rl_privacy_policy).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();

        assertEquals(context.getString(R.string.text_privacy_title), text(web, R.id.activity_web_view_toolbar_title));
        String url = shadowOf((WebView) web.findViewById(R.id.activity_web_view_wv)).getLastLoadedUrl();
        assertTrue(url, url.contains(context.getString(R.string.privacy_policy_url)));
    }

    @Test
    public void aVariantThisBuildDoesNotKnowKeepsTheProfile() throws Exception {
        // The backend restarts with payments set to premium instead of basic, and the profile must
        // still load and show the referral code.
        restartBackend("\"payments\": \"basic\"", "\"payments\": \"premium\"");
        signUp("1");
        View profile = profile(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals("REF3", text(profile, R.id.profile_tv_referral_code_value));
    }

    @Test
    public void aNewSteamIdIsOfferedOnTheNextTradeUrlScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = profile(main);
        profile.findViewById(R.id.profile_rl_steam).performClick();
        // TradeUrlActivity is run and its result handed back to main, after which the profile must
        // say the id was added.
        TradeUrlActivity steam = runForResult(main, TradeUrlActivity.class);
        ((EditText) steam.findViewById(R.id.steam_edt)).setText("76561198000000002");
        steam.findViewById(R.id.steam_btn_apply).performClick();
        handBack(main, steam);

        assertEquals(context.getString(R.string.steam_id_added), text(profile, R.id.profile_tv_steam_id_value));
        // Each poll clicks the Steam row again and reads the newest for-result intent, until one
        // carries the new id in its steamId extra.
        waitFor(() -> {
            profile.findViewById(R.id.profile_rl_steam).performClick();
            return "76561198000000002".equals(shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("steamId"));
        });
    }

    @Test
    public void contactUsWithoutAMailAppSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = profile(main);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, which is how the absent mail app comes about.
        shadowOf(main.getApplication()).checkActivities(true);
        profile.findViewById(R.id.profile_rl_contact_us).performClick();

        assertEquals(context.getString(R.string.error_no_email_app), snackbar(main));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryImageWithoutAPathIsNotUploaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = profile(main);
        Uri image = Uri.parse("content://gallery/images/1");
        // The cursor finds a row but returns null for every column, so the picked image has no
        // file path.
        shadowOf(context.getContentResolver()).setCursor(image, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return null;
            }

            @Override
            public void close() {
            }
        });
        // The result goes straight to the fragment with request code 325 and the image URI.
        main.getSupportFragmentManager().findFragmentByTag("ProfileFragment")
                .onActivityResult(325, Activity.RESULT_OK, new Intent().setData(image));

        assertEquals(context.getString(R.string.text_internal_error), snackbar(main));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_ll_data_container).getVisibility());
    }

    @Test
    public void aFailedCodeHistoryStillTakesACode() {
        // Stopping the backend first makes the code history load fail; the input must still show.
        backend.stop();
        EnterCodeActivity codes = Robolectric.buildActivity(EnterCodeActivity.class).setup().get();

        assertEquals(context.getString(R.string.text_internal_error), snackbar(codes));
        assertEquals(View.VISIBLE, codes.findViewById(R.id.activity_enter_code_ll_edt_container).getVisibility());
    }

    @Test
    public void aProfileLeftWhileLoadingLoadsOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Clicking the tab and stopping the activity happen in one block synchronized on backend;
        // after resume, profile waits for the name, so the load must still complete.
        synchronized (backend) {
            main.findViewById(R.id.main_btn_profile).performClick();
            fragmentView(main, "ProfileFragment");
            controller.pause().stop();
        }
        controller.restart().resume();

        profile(main);
    }

    /**
     * Opens the profile tab and returns its view once the name reads "Player 3".
     */
    private View profile(MainActivity main) {
        main.findViewById(R.id.main_btn_profile).performClick();
        View profile = fragmentView(main, "ProfileFragment");
        waitFor(() -> text(profile, R.id.profile_tv_name).equals("Player 3"));
        return profile;
    }

    private static void assertStarted(MainActivity main, View profile, int row, Class<?> activity, int request) {
        profile.findViewById(row).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(activity.getName(), next.intent.getComponent().getClassName());
        // The support library packs a fragment's index into the upper 16 bits of the request code
        // it passes on, so only the low 16 bits are compared: a fragment's 321 still reads 321
        // after the mask.
        assertEquals(request, next.requestCode & 0xffff);
    }
}
