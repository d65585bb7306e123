/*
 * Runs social sign-in. Each button checks connectivity, records the chosen LoginMethod and opens a
 * helper activity (FacebookManagerActivity, VkManagerActivity or SteamIdActivity) for a result.
 * onActivityResult unpacks the helper's extras and starts the matching DotteryApi sign-in call,
 * and all calls share signInCallback. On success the access token is saved and the user moves to
 * MainActivity, sometimes going through EnterCodeActivity first. An EMAIL error opens
 * EnterEmailDialog, whose listener repeats the same sign-in using the stored accountId and
 * loginMethod plus the typed email.
 */
package com.solrelix.dottery.android.ui.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.SignInResponse;
import com.solrelix.dottery.android.api.model.more_points.SteamIdActivity;
import com.solrelix.dottery.android.ui.MainActivity;
import com.solrelix.dottery.android.ui.profile.EnterCodeActivity;
import com.solrelix.dottery.android.ui.profile.WebViewActivity;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

public class LoginActivity extends AppCompatActivity {
    /**
     * These are the request codes onActivityResult uses to route helper results. The code 323,
     * used for EnterCodeActivity, is checked before any of them.
     */
    private static final int REQUEST_FACEBOOK_LOGIN = 101;
    private static final int REQUEST_VK_LOGIN = 102;
    private static final int REQUEST_STEAM_LOGIN = 23;

    private RelativeLayout rootLayout;
    private RelativeLayout facebookButton;
    private RelativeLayout vkButton;
    private RelativeLayout steamButton;
    private TextView termsText;
    private ProgressDialog progressDialog;

    /**
     * Holds the latest call per provider so onStop can cancel it. A retry from the email dialog
     * overwrites the stored call.
     */
    private Call<SignInResponse> facebookCall;
    private Call<SignInResponse> vkCall;
    private Call<SignInResponse> steamCall;

    /**
     * accountId holds the provider token or Steam id from the latest helper result, and
     * loginMethod holds the provider from the latest button press. Together they let
     * emailSendListener repeat the sign-in.
     */
    private String accountId;
    private LoginMethod loginMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ScreenAnalytics.sendScreenAnalytics(getApplication(), LoginActivity.class.getSimpleName(), null);
        bindViews();
        progressDialog = new ProcessProgressDialog(this);

        facebookButton.setOnClickListener(facebookClickListener);
        vkButton.setOnClickListener(vkClickListener);
        steamButton.setOnClickListener(steamClickListener);
        termsText.setOnClickListener(termsClickListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending sign-in requests are cancelled when the activity stops. The null checks cover
        // providers that were never used in this session.
        if (facebookCall != null) {
            facebookCall.cancel();
        }
        if (vkCall != null) {
            vkCall.cancel();
        }
        if (steamCall != null) {
            steamCall.cancel();
        }
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.login_rl_root);
        facebookButton = (RelativeLayout) findViewById(R.id.login_ll_fb);
        vkButton = (RelativeLayout) findViewById(R.id.login_ll_vk);
        steamButton = (RelativeLayout) findViewById(R.id.login_ll_steam);
        termsText = (TextView) findViewById(R.id.login_tv_terms);
    }

    private View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.text_privacy_title));
            intent.putExtra("url", getString(R.string.term_of_use_url));
            startActivity(intent);
        }
    };

    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without connectivity only a snackbar appears and no helper starts. loginMethod is
            // set before launching so a later email retry knows which provider to call. The VK and
            // Steam listeners follow the same pattern.
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                loginMethod = LoginMethod.VIA_FB;
                Intent intent = new Intent(getBaseContext(), FacebookManagerActivity.class);
                startActivityForResult(intent, REQUEST_FACEBOOK_LOGIN);
            }
        }
    };

    private View.OnClickListener vkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                loginMethod = LoginMethod.VIA_VK;
                Intent intent = new Intent(getBaseContext(), VkManagerActivity.class);
                startActivityForResult(intent, REQUEST_VK_LOGIN);
            }
        }
    };

    private View.OnClickListener steamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                loginMethod = LoginMethod.VIA_STEAM;
                Intent intent = new Intent(getBaseContext(), SteamIdActivity.class);
                startActivityForResult(intent, REQUEST_STEAM_LOGIN);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the enter-code screen, a code applied or skipped, finishes the sign-in,
        // because the token was already saved, so the app proceeds to MainActivity.
        if (requestCode == 323) {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            finish();
        } else {
            // Any other non-OK result, including RESULT_CANCELED from a closed helper, shows the
            // internal error.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // loginStatus defaults to -1 and the string extras to null when a helper did not
                // set them. Each handler reads only what its provider sends: Facebook sends the
                // token, VK sends the token and email, and Steam sends steamId.
                int loginStatus = data.getIntExtra("loginStatus", -1);
                String token = data.getStringExtra("token");
                String email = data.getStringExtra("email");
                String steamId = data.getStringExtra("steamId");
                switch (requestCode) {
                    case REQUEST_FACEBOOK_LOGIN:
                        handleFacebookResult(loginStatus, token);
                        break;
                    case REQUEST_VK_LOGIN:
                        handleVkResult(loginStatus, token, email);
                        break;
                    case REQUEST_STEAM_LOGIN:
                        loginWithSteam(steamId);
                        break;
                }
            } else {
                UiUtils.showSnackbar(this, rootLayout, R.string.text_internal_error, R.color.color_red);
            }
        }
    }

    /**
     * The Steam id is stored as accountId before any check, so an email retry reuses it. A null id
     * shows the internal error and no request is made. The first request is sent with a null
     * email.
     */
    private void loginWithSteam(String steamId) {
        accountId = steamId;
        if (steamId == null) {
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        } else if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
        } else {
            UiUtils.showProgressDialog(progressDialog, false);
            steamCall = new DotteryApi(LoginActivity.this).signInViaSteam(accountId, null);
            steamCall.enqueue(signInCallback);
        }
    }

    private void handleFacebookResult(int loginStatus, String token) {
        accountId = token;
        // The ordinal from FacebookManagerActivity is mapped back to a LoginStatus. LOGGED signs
        // in with the token and no email, FAILURE shows a snackbar, and CANCELED falls into the
        // default branch and does nothing.
        LoginStatus status = LoginStatus.values()[loginStatus];
        switch (status) {
            case LOGGED:
                UiUtils.showProgressDialog(progressDialog, false);
                facebookCall = new DotteryApi(LoginActivity.this).signInViaFB(accountId, null);
                facebookCall.enqueue(signInCallback);
                break;
            case FAILURE:
                UiUtils.showSnackbar(LoginActivity.this, rootLayout, R.string.error_unable_to_sign_in_with_facebook, R.color.color_red);
                break;
            default:
                break;
        }
    }

    private void handleVkResult(int loginStatus, String token, String email) {
        accountId = token;
        LoginStatus status = LoginStatus.values()[loginStatus];
        switch (status) {
            case LOGGED:
                UiUtils.showProgressDialog(progressDialog, false);
                // Unlike the Facebook path, the first VK request already carries the email the VK
                // helper returned.
                vkCall = new DotteryApi(LoginActivity.this).signInViaVK(accountId, email);
                vkCall.enqueue(signInCallback);
                break;
            case FAILURE:
                UiUtils.showSnackbar(LoginActivity.this, rootLayout, R.string.error_unable_to_sign_in_with_vk, R.color.color_red);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by every provider and by email retries. The progress dialog is hidden first on both
     * the response and failure paths.
     */
    private Callback<SignInResponse> signInCallback = new Callback<SignInResponse>() {
        @Override
        public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                // The token is saved before navigating. When showEnterCodeIfNeeded starts
                // EnterCodeActivity, MainActivity is opened later from onActivityResult under
                // request 323 instead of here.
                PreferenceUtils.setStringProperty(getBaseContext(), R.string.token_key, response.body().accessToken);
                if (!showEnterCodeIfNeeded(response.body().leaderId)) {
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                    finish();
                }
            } else {
                // ApiError classifies the failed response. An EMAIL type opens EnterEmailDialog
                // with the server message as the field error, and the dialog's send goes to
                // emailSendListener. Every other type shows the message in a snackbar.
                ApiError apiError = new ApiError(response);
                switch (apiError.getErrorType()) {
                    case EMAIL:
                        EnterEmailDialog dialog = EnterEmailDialog.getInstance(apiError.getMessage());
                        dialog.setOnSendListener(emailSendListener);
                        dialog.show(getFragmentManager(), "EnterEmailDialog");
                        break;
                    default:
                        UiUtils.showSnackbar(getBaseContext(), rootLayout, apiError.getMessage(), R.color.color_red);
                }
            }
        }

        @Override
        public void onFailure(Call<SignInResponse> call, Throwable t) {
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
            Log.d("LoginActivity", "LoginError", t);
        }
    };

    /**
     * Repeats the sign-in for the provider in loginMethod, using the saved accountId plus the
     * typed email. A null loginMethod shows the internal error and makes no request.
     */
    private EnterEmailDialog.OnSendListener emailSendListener = new EnterEmailDialog.OnSendListener() {
        @Override
        public void onSend(String email) {
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
            } else {
                if (loginMethod == null) {
                    UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
                } else {
                    // The progress dialog is shown only when a request is made.
                    UiUtils.showProgressDialog(progressDialog, false);
                    switch (loginMethod) {
                        case VIA_FB:
                            facebookCall = new DotteryApi(getBaseContext()).signInViaFB(accountId, email);
                            facebookCall.enqueue(signInCallback);
                            break;
                        case VIA_VK:
                            vkCall = new DotteryApi(getBaseContext()).signInViaVK(accountId, email);
                            vkCall.enqueue(signInCallback);
                            break;
                        case VIA_STEAM:
                            steamCall = new DotteryApi(getBaseContext()).signInViaSteam(accountId, email);
                            steamCall.enqueue(signInCallback);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Starts EnterCodeActivity only when the response leaderId is 0 and the preference flag is
     * unset. The flag is set right after launching, so a later sign-in with leaderId 0 goes
     * straight to MainActivity. Returns true when the screen was started, which tells the caller
     * not to open MainActivity itself.
     */
    private boolean showEnterCodeIfNeeded(int newLeaderId) {
        boolean isEnterCodeShown = false;
        if (newLeaderId == 0 && !PreferenceUtils.getBooleanProperty(getBaseContext(), R.string.enter_code_after_registration_was_showed)) {
            Intent intent = new Intent(getBaseContext(), EnterCodeActivity.class);
            intent.putExtra("show_later_btn", true);
            startActivityForResult(intent, 323);
            PreferenceUtils.setBooleanProperty(getBaseContext(), R.string.enter_code_after_registration_was_showed, true);
            isEnterCodeShown = true;
        }
        return isEnterCodeShown;
    }

    /**
     * This is set on each provider button press and read only by emailSendListener to pick which
     * sign-in call to repeat.
     */
    private enum LoginMethod {VIA_VK, VIA_FB, VIA_STEAM;}
}
