/*
 * Drives the login screen through its Facebook, VK and Steam routes against the test backend,
 * checking which screen comes next, what ends up in preferences and on the server, and how errors
 * are reported. A route is simulated by clicking its button, running the started helper activity
 * for its result with the inherited runForResult, and handing that result back with handBack. The
 * VK route nests a second hop, VKServiceActivity inside VkManagerActivity, which signInWithVk
 * wraps for several tests. Where a test must reach a recreated activity, it delivers the result by
 * calling onActivityResult directly.
 */
package com.solrelix.dottery.android.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.model.more_points.SteamIdActivity;
import com.solrelix.dottery.android.ui.BackendTest;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.profile.EnterCodeActivity;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTest {

    @Test
    public void facebookSignUpAsksForAnEmailThenOffersTheCodeScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ll_fb).performClick();
        // After the Facebook hand-back the screen asks for an e-mail, and the field already shows
        // why one is needed.
        handBack(login, runForResult(login, FacebookManagerActivity.class));

        waitFor(() -> login.getFragmentManager().findFragmentByTag("EnterEmailDialog") != null);
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("EnterEmailDialog");
        TextInputLayout field = (TextInputLayout) dialog.getDialog().findViewById(R.id.dialog_enter_email_til);
        assertEquals("An e-mail is needed to sign up", field.getError().toString());
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_enter_email_edt_email)).setText("fb@example.com");
        dialog.getDialog().findViewById(R.id.dialog_enter_email_btn_send).performClick();

        // Sending the e-mail signs the user up, opens EnterCodeActivity with its later button
        // enabled, and stores the address in the server profile.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent code = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(EnterCodeActivity.class.getName(), code.getComponent().getClassName());
        assertTrue(code.getBooleanExtra("show_later_btn", false));
        assertEquals("fb@example.com", answer(new DotteryApi(context).getUserProfile()).email);
    }

    @Test
    public void vkSignUpSendsTheVkEmail() {
        LoginActivity login = signInWithVk();

        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals(EnterCodeActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The address sent is the one VK supplied, in the vk.example domain.
        assertTrue(answer(new DotteryApi(context).getUserProfile()).email.endsWith("@vk.example"));
    }

    @Test
    public void theCodeScreenIsOfferedOnlyOnce() {
        LoginActivity first = signInWithVk();
        waitFor(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
        // A second VK sign-in, made after the first was offered the code screen, goes straight to
        // MainActivity and finishes the login screen.
        LoginActivity again = signInWithVk();

        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedVkSignInIsReportedAndSignsNobodyIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ll_vk).performClick();
        VkManagerActivity vk = runForResult(login, VkManagerActivity.class);
        // VKServiceActivity is made to return RESULT_CANCELED, as when the user closes it, before
        // VkManagerActivity is handed back.
        shadowOf(vk).receiveResult(shadowOf(vk).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        handBack(login, vk);

        assertEquals(login.getString(R.string.error_unable_to_sign_in_with_vk), snackbar(login));
        assertEquals("", PreferenceUtils.getStringProperty(context, R.string.token_key));
    }

    @Test
    public void steamSignInOfAUserWhoEnteredACodeOpensTheMainScreen() {
        // The user is created beforehand through the API with this Steam id and given a promo
        // code, then the token is cleared, so the login meets an existing user who has already
        // entered a code.
        String steamId = "76561198000000001";
        PreferenceUtils.setStringProperty(context, R.string.token_key,
                answer(new DotteryApi(context).signInViaSteam(steamId, "steam@example.com")).accessToken);
        answer(new DotteryApi(context).setPromocode("REF1"));
        PreferenceUtils.clearPreferences(context, R.string.token_key);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ll_steam).performClick();
        SteamIdActivity steam = runForResult(login, SteamIdActivity.class);
        WebView page = (WebView) steam.findViewById(R.id.steam_id_wv);
        String url = "https://steamcommunity.com/mobile";
        // The sign-in page is faked: the steamLogin cookie carries the id followed by URL-encoded
        // separators, and onPageFinished is called by hand on the WebView's client so that
        // SteamIdActivity reads it.
        CookieManager.getInstance().setCookie(url, "steamLogin=" + steamId + "%7C%7Cabc");
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        handBack(login, steam);

        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtils.getStringProperty(context, R.string.token_key).isEmpty());
    }

    @Test
    public void offlineTheSignInButtonsSayWhyAndOpenNothing() {
        // With no active network, the Steam button must only show the no-connection snackbar and
        // start no activity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ll_steam).performClick();

        assertEquals(login.getString(R.string.error_no_internet_connection), snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInWritesNoBodiesToTheLog() {
        final StringBuilder log = new StringBuilder();
        // Collects every message logged through OkHttp's logger during a VK sign-in.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The logger is found by the client's class name, and the finally block removes the
        // handler so that later tests write nothing into this log.
        Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
        okhttp.addHandler(handler);
        try {
            LoginActivity login = signInWithVk();
            waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        } finally {
            okhttp.removeHandler(handler);
        }

        // Neither the VK e-mail domain nor an access_token may appear, and the whole log becomes
        // the failure message.
        assertFalse(log.toString(), log.toString().contains("vk.example") || log.toString().contains("access_token"));
    }

    @Test
    public void anEmailSentAfterTheScreenWasRecreatedLeavesNoProgressUp() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.login_ll_fb).performClick();
        FacebookManagerActivity facebook = runForResult(controller.get(), FacebookManagerActivity.class);
        // Waits for the Facebook activity to finish, recreates the login screen, and delivers that
        // result with request code 101 to the new instance, as after a rotation.
        waitFor(facebook::isFinishing);
        LoginActivity login = controller.recreate().get();
        login.onActivityResult(101, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());

        waitFor(() -> login.getFragmentManager().findFragmentByTag("EnterEmailDialog") != null);
        EnterEmailDialog dialog = (EnterEmailDialog) login.getFragmentManager().findFragmentByTag("EnterEmailDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_enter_email_edt_email)).setText("fb@example.com");
        dialog.getDialog().findViewById(R.id.dialog_enter_email_btn_send).performClick();

        // The send ends in an internal-error snackbar, and no dialog shown during the test,
        // progress included, may still be showing.
        assertEquals(login.getString(R.string.text_internal_error), snackbar(login));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    /**
     * Clicks VK, runs VkManagerActivity for its result, lets it run VKServiceActivity and take
     * back that result, then hands VkManagerActivity's result to the login screen; callers wait
     * for whatever follows.
     */
    private LoginActivity signInWithVk() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ll_vk).performClick();
        VkManagerActivity vk = runForResult(login, VkManagerActivity.class);
        handBack(vk, runForResult(vk, VKServiceActivity.class));
        handBack(login, vk);
        return login;
    }

    @Test
    public void codeAppliedOnTheCodeScreenFinishesSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Request code 323 with RESULT_OK, the answer from the code screen, must start
        // MainActivity and finish the login screen.
        login.onActivityResult(323, Activity.RESULT_OK, null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
