/*
 * Screen for editing the user's steamId through the profile API. onCreate prefills the field from
 * the "steamId" extra and moves the cursor to its end. The apply button checks the connection and
 * a non-empty value, shows a progress dialog and sends editUserProfile. On success the activity
 * returns RESULT_OK with a "steamId" extra and finishes; on error or failure it hides the dialog
 * and shows a snackbar. The link text opens a page in a Custom Tab, and onStop cancels a pending
 * edit.
 */
package com.solrelix.dottery.android.ui.profile;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.UserProfileResponse;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;
import com.solrelix.dottery.android.ui.widget.TypefacedButton;
import com.solrelix.dottery.android.ui.widget.ValidatedEditText;

public class TradeUrlActivity extends AppCompatActivity {

    private LinearLayout rootLayout;
    private ValidatedEditText steamIdInput;
    private TypefacedButton applyButton;
    private TextView linkView;

    /**
     * Shown while editCall runs and hidden in both callback paths, so each request that reaches a
     * callback clears it.
     */
    private ProgressDialog progressDialog;

    /**
     * Replaced on each apply; onStop cancels only the latest request.
     */
    private Call<UserProfileResponse> editCall;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_url);

        String steamId = getIntent().getStringExtra("steamId");

        progressDialog = new ProcessProgressDialog(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.steam_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(closeClickListener);
        }

        bindViews();

        if (!TextUtils.isEmpty(steamId)) {
            steamIdInput.setText(steamId);
        }

        // Reads the field after the prefill, so the cursor moves to the end only when there is
        // text; a prefilled value of 8 characters puts it at 8.
        if (!TextUtils.isEmpty(steamIdInput.getText().toString())) {
            steamIdInput.setSelection(steamIdInput.getText().length());
        }

        applyButton.setOnClickListener(applyClickListener);
        linkView.setOnClickListener(linkClickListener);
    }

    @Override protected void onStop() {
        super.onStop();

        // A cancelled Retrofit call still reports through onFailure, which hides the progress
        // dialog and shows the generic error.
        if (editCall != null) {
            editCall.cancel();
        }
    }

    private void bindViews() {
        steamIdInput = (ValidatedEditText) findViewById(R.id.steam_edt);
        applyButton = (TypefacedButton) findViewById(R.id.steam_btn_apply);
        rootLayout = (LinearLayout) findViewById(R.id.steam_ll_root);
        linkView = (TextView) findViewById(R.id.steam_tv_link);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // The connection is checked before the empty-field check, so offline the network error
            // shows even when the field is empty.
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                return;
            }

            if (TextUtils.isEmpty(steamIdInput.getText().toString())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_empty_steam_id, R.color.color_red);
                return;
            }

            ScreenAnalytics.sendActionAnalytics(getApplication(), "Click", "Save new stream id", null);
            UiUtils.showProgressDialog(progressDialog, false);
            DotteryApi api = new DotteryApi(getBaseContext());
            // Sends the field text exactly as typed; the second argument is passed as null.
            editCall = api.editUserProfile(steamIdInput.getText().toString(), null);
            editCall.enqueue(editCallback);
        }
    };

    private Callback<UserProfileResponse> editCallback = new Callback<UserProfileResponse>() {
        @Override public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
            UiUtils.hideProgressDialog(progressDialog);
            if (response.isSuccessful()) {
                Intent data = new Intent();
                // The returned extra holds the steam_id_added string resource, not the entered
                // value.
                data.putExtra("steamId", getString(R.string.steam_id_added));
                setResult(RESULT_OK,data);
                finish();
            } else {
                // The activity stays open and the typed value is kept, so the user can apply
                // again.
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override public void onFailure(Call<UserProfileResponse> call, Throwable t) {
            UiUtils.hideProgressDialog(progressDialog);
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            try {
                openCustomTab(getString(R.string.text_link_to_steam));
            } catch (ActivityNotFoundException ex) {
                UiUtils.showSnackbar(TradeUrlActivity.this, rootLayout, R.string.error_no_browser, R.color.color_red);
            }
        }
    };

    private void openCustomTab(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.color_bg_black));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

}
