/*
 * Collects a missing-reward report and sends it through MissingInfoSender. start packs currency,
 * offer id, offer name and security token into extras; onCreate builds the title from the currency
 * and name, the photo button hands picking to PhotoHelper, whose result's URI string is appended
 * to imagesPath, and send reads the three text fields into a SupportRequest with the extras and a
 * copy of imagesPath. Success shows the server's text and closes the screen; failure re-enables
 * the send button and shows the error.
 */
package com.veldavex.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavex.sdk.ResourceIds.LayoutIds;
import com.veldavex.sdk.ResourceIds.StringIds;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.SupportRequest;
import com.veldavex.sdk.network.task.MissingInfoSender;
import com.veldavex.sdk.sdk.OfferWallManager;
import com.veldavex.sdk.util.PhotoHelper;

import java.util.ArrayList;

/**
 * Form for a reward that did not arrive after an offer was clicked: contact details, a description
 * and screenshots, sent to support with the click's security token.
 */
public class MissingActivity extends Activity {
    private static final String EXTRA_CURRENCY = "currency";
    private static final String EXTRA_OFFER_ID = "offer_id";
    private static final String EXTRA_OFFER_NAME = "offer_name";
    private static final String EXTRA_SEC_TOKEN = "sec_token";
    private static final int REQUEST_PICK_PHOTO = 1;

    private final ArrayList<String> imagesPath = new ArrayList<>();
    private TextView statusView;

    public static void start(Context context, String currency, long offerId, String offerName, String secToken) {
        Intent intent = new Intent(context, MissingActivity.class)
                .putExtra(EXTRA_CURRENCY, currency)
                .putExtra(EXTRA_OFFER_ID, offerId)
                .putExtra(EXTRA_OFFER_NAME, offerName)
                .putExtra(EXTRA_SEC_TOKEN, secToken);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ot_activity_missing);
        // The screenshots are read through the image loader when the request is sent.
        OfferWallManager.initImageLoader(this);
        statusView = (TextView) findViewById(ViewIds.ot_status);
        // A missing offer name becomes empty text rather than the word null; the joined string is
        // parsed as HTML, so markup in the formatted currency text or the name is rendered.
        String offerName = getIntent().getStringExtra(EXTRA_OFFER_NAME);
        ((TextView) findViewById(ViewIds.ot_missing_title)).setText(Html.fromHtml(
                getString(StringIds.ot_missing_currency, getIntent().getStringExtra(EXTRA_CURRENCY))
                        + " " + (offerName == null ? "" : offerName)));
        findViewById(ViewIds.ot_missing_photo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoHelper.getInstance().onTakePhoto(MissingActivity.this, REQUEST_PICK_PHOTO);
            }
        });
        findViewById(ViewIds.ot_missing_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one without a URI is ignored; each accepted pick appends, so the
        // same photo picked twice is sent twice, and the status shows the running count, such as 2
        // after two picks.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imagesPath.add(data.getData().toString());
            statusView.setText(getString(StringIds.ot_photos_attached, imagesPath.size()));
        }
    }

    private void send() {
        // Disabled first so a second tap cannot send the report twice; only onError enables it
        // again.
        findViewById(ViewIds.ot_missing_send_btn).setEnabled(false);
        // The offer id falls back to -1 when the extra is absent, and the photo list is copied so
        // picks made while the request runs leave it unchanged.
        SupportRequest request = new SupportRequest(text(ViewIds.ot_missing_email), text(ViewIds.ot_missing_description),
                getIntent().getStringExtra(EXTRA_SEC_TOKEN), getIntent().getStringExtra(EXTRA_OFFER_NAME),
                getIntent().getLongExtra(EXTRA_OFFER_ID, -1), text(ViewIds.ot_missing_username),
                new ArrayList<>(imagesPath));
        new MissingInfoSender().send(request, new MissingInfoSender.MissingInfoCallback() {
            @Override
            public void onSuccessful(String description) {
                Toast.makeText(MissingActivity.this, description, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(OTException e) {
                findViewById(ViewIds.ot_missing_send_btn).setEnabled(true);
                statusView.setText(e.getMessage());
            }
        });
    }

    /**
     * Trimmed, so a field holding only spaces gives an empty string; the view must be an EditText
     * or the cast throws.
     */
    private String text(int viewId) {
        return ((EditText) findViewById(viewId)).getText().toString().trim();
    }
}
